/*
 * Lays out and paints one series of a bar chart, for vertical or horizontal orientation, stacked
 * or plain. draw lets the superclass prepare its state, stores the projection area and computes
 * the default bar width; that call also sets size and zoomMultiplier, which most later geometry
 * reads. It then sends each point to drawPrimitive. drawPrimitive either paints a "NoData" strip
 * or places the shared shape through getBarBoundaries, paints it, and registers it for hot spots.
 * Geometry works in normalised axis units, where 0..1 is the visible range, and
 * lastTransformation, tempRectangle and tempValuesArray are reused across calls.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.NoDataPainter;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.NumberUtil;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.FormulaParser;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public class BarStrategy extends AbstractBarStrategy {

    private static final long serialVersionUID = -8729340600217114459L;

    /**
     * Created lazily on first use and then shared by every instance through the static field; the
     * -π/2 angle is what turns a laid-out vertical bar into a horizontal one in getBarBoundaries.
     */
    protected static Transformation get90DegRotation() {
        if (rotate90Deg == null) {
            rotate90Deg = new Transformation(-Math.PI / 2d);
        }
        return rotate90Deg;
    }

    private static Transformation rotate90Deg;

    /**
     * Cache shared by getBarTransformation and getTransformation; it is replaced only when the
     * required shift changes, so consecutive bars of the same series reuse one object.
     */
    private Transformation lastTransformation;

    protected Rectangle2D projectionArea;

    /**
     * Number of category slots on the category axis, set by getBarWidth(); getBarTransformation,
     * getTransformation and isBarInvisible reject values of zero or less.
     */
    protected int size;

    /**
     * Scratch rectangle shared by drawNoData and getShapeBounds, so a rectangle returned by
     * getShapeBounds is overwritten by the next layout.
     */
    private Rectangle2D tempRectangle;

    /**
     * Reused buffer of one point's numeric column values, passed to bar-width formulas; it is
     * reallocated only when the model's number of values per point changes.
     */
    private Double[] tempValuesArray;

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public void draw(final AbstractGraphics graphics, final Projector projector,
            final PlaneMapper mapper, final HotSpotMap map, final boolean paintNoData,
            final Style style, final int strategyIndex, final int dataModelIndex,
            final Object baseValue, final float seriesSpacing, final float barSpacing,
            final AbstractBarSeries series, final IndexedClipList clips,
            final ColorMapper colorMapper) {
        super.draw(graphics, projector, mapper, map, paintNoData, style, strategyIndex, dataModelIndex,
                baseValue, seriesSpacing, barSpacing, series, clips, colorMapper);
        // Stored so drawPrimitive can decide whether a painted bar falls inside the plot before
        // mapping hot spots.
        projectionArea = projector.getProjectionAreaReference();
        // Must run before the loop: besides returning the default width it sets size and
        // zoomMultiplier, which getBarWidth(index), the transformations and the visibility test
        // all read.
        barWidth = getBarWidth();
        for (int index = 0; index < model.getPointCount(); ++index) {
            // paintNoData is passed in the hot-spot flag position, so it is what drawNoData
            // receives as paintEnabled.
            drawPrimitive(graphics, index, projector, map, paintNoData, baseValue, series);
        }
    }

    protected void drawNoData(final AbstractGraphics graphics, final int index, final Projector projector,
            final boolean paintEnabled, final Object key, final Object value, final HotSpotMap map) {
        // The per-point width, which may come from BAR_WIDTH meta data, sets the thickness of the
        // strip; the later transformation still uses the default width field.
        final double barWidth = getBarWidth(index);
        if (paintEnabled) {
            final NoDataPainter painter = new NoDataPainter(orientation, map);

            final Object style = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE,
                    index);

            if (style != null) {
                final Style barStyle = ((AbstractStyles) style).getStyle();
                painter.setStyle(barStyle);
            }

            final Object metaData4 = SeriesHelper.getMetaData(metaModel, model, DataColumnType.HINT, index);
            if (metaData4 != null) {
                painter.setDescription((String) metaData4);
            }

            final Object metaData5 = SeriesHelper.getMetaData(metaModel, model, DataColumnType.LABEL, index);
            if (metaData5 != null) {
                painter.setText((String) metaData5);
            }

            if (tempRectangle == null) {
                tempRectangle = new Rectangle2D();
            }

            // A strip is drawn only when exactly one of key and value is missing; it spans the
            // whole normalised range 0..1 across the bar and sits at the position of the known
            // coordinate.
            if ((key == null) && (value != null)) {
                // Paint horizontal "NoData" line over bar
                final double y = yMapper.map(value);
                // Skips strips lying a full slot outside the visible range, using the same rule as
                // real bars.
                if (isBarInvisible(size, y)) {
                    return;
                }
                tempRectangle.setFrame(0d, y - barWidth / 2d, 1d, barWidth);
            } else if ((key != null) && (value == null)) {
                // Paint vertical "NoData" line over bar
                final double x = xMapper.map(key);
                if (isBarInvisible(size, x)) {
                    return;
                }
                tempRectangle.setFrame(x - barWidth / 2d, 0d, barWidth, 1d);
            } else {
                // Ignore if both options are null or notnull
                return;
            }

            // Moves the strip by the same series offset as a real bar, so it lines up over the
            // slot where this series' bar would be.
            getTransformation(orientation, this.barWidth).transformInplace(tempRectangle);
            painter.draw(graphics, tempRectangle, projector);
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public void drawPrimitive(final AbstractGraphics graphics, final int index, final Projector projector,
            final HotSpotMap map, final boolean mapHotSpots, final Object baseValue,
            final AbstractBarSeries series) {
        final Object key = model.getValueAt(DataColumnType.KEY, index);
        final Object value = model.getValueAt(DataColumnType.VALUE, index);
        // Either coordinate missing means there is no bar to lay out; drawNoData handles the case,
        // and it paints only when the flag is set.
        if ((key == null) || (value == null)) {
            drawNoData(graphics, index, projector, mapHotSpots, key, value, map);
            return;
        }
        final Rectangle2D bounds = getBarBoundaries(index, baseValue);
        // Null means the bar is outside the visible range, or the orientation is neither of the
        // two handled ones.
        if (bounds == null) {
            return;
        }
        // The check uses the bar length, height when vertical and width otherwise, so a bar equal
        // to its base is neither painted nor mapped.
        if (((orientation == Orientation.VERTICAL) && (bounds.height == 0d))
                || ((orientation != Orientation.VERTICAL) && (bounds.width == 0d))) {
            // Bar is not visible - doesn't make a sense to perform
            // all calculations but less important for painting
            return;
        }
        final Object style = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, index);
        // A per-point style wins over the strategy style; without one the strategy's own shared
        // style object is used.
        final Style barStyle = (style != null) ? ((AbstractStyles) style).getStyle() : this.style;
        // The colour mapper only tints points that have no style of their own. Because barStyle is
        // then the shared strategy style, its background is swapped only for this one paint and
        // restored right after; without the restore every later bar would keep this point's
        // colour.
        if ((colorMapper != null) && (style == null)) {
            final Color oldBackground = barStyle.getBackground();
            barStyle.setBackground(colorMapper.getColor(model.getValueAt(colorMapper.getValueType(), index)));
            this.shape.draw(index, graphics, projector, mapper, barStyle, series.getPaintMode());
            barStyle.setBackground(oldBackground);
        } else {
            this.shape.draw(index, graphics, projector, mapper, barStyle,
                    ((style != null) ? ((AbstractStyles) style).getPaintStyle().getPaintMode()
                            : series.getPaintMode()));
        }

        // The shape painted just now; its geometry was set by getBarBoundaries.
        final Primitive bar = this.shape.getShape();
        // Only bars that reach the projection area are registered, so hot spots and chart-object
        // lookups never point at clipped-away bars.
        if ((projectionArea != null) && bar.intersects(projectionArea)) {
            if (!(map instanceof NullHotSpotMap)) {
                map.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), bar);
            }
            final ChartObjectsMap map1 = series.getChart().container().getChartObjectsMap();
            map1.mapChartObject(series, SeriesPaintTags.DEFAULT, bar);
            // A focused point is registered twice: under the default tag and also under the focus
            // tag.
            if (StyleUtils.isFocused(index, barStyle)) {
                map1.mapChartObject(series, SeriesPaintTags.FOCUS, bar);
            }
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public double getBarBottom(final int index, final Object baseValue) {
        if ((index < 0) || (index >= model.getPointCount())) {
            throw new IllegalArgumentException("Index must be positive or zero.");
        }

        // Number base values must be finite and not ±Double.MAX_VALUE; any other non-null object
        // is accepted and left to the mappers.
        if (baseValue == null) {
            throw new IllegalArgumentException("Base value can't be null.");
        } else if (baseValue instanceof Number) {
            if (Double.isInfinite(((Number) baseValue).doubleValue()))
                throw new IllegalArgumentException(
                        "Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
            if (Double.isNaN(((Number) baseValue).doubleValue()))
                throw new IllegalArgumentException(
                        "Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
            if (Math.abs(((Number) baseValue).doubleValue()) == Double.MAX_VALUE)
                throw new IllegalArgumentException(
                        "Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
        }

        // Non-stacked models get getZeroValue back from getBottomBarTop, so the result is just the
        // mapped base value, e.g. 0.5 + 0.5 - 0.5 = 0.5 when zero maps to 0.5. In a stacked model
        // the mapped bottom value is moved by the same base-minus-zero shift.
        switch (orientation) {
            case VERTICAL:
                return getBottomBarTop(index, DataColumnType.VALUE, yMapper, baseValue) + yMapper.map(baseValue)
                        - getZeroValue(yMapper);
            case HORIZONTAL:
            // In horizontal orientation the bar length runs along x and is measured from the KEY
            // column, while VALUE gives the position on y.
            default:
                return getBottomBarTop(index, DataColumnType.KEY, xMapper, baseValue) + xMapper.map(baseValue)
                        - getZeroValue(xMapper);
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    protected Rectangle2D getBarBoundaries(final int index, final Object baseValue) {
        // Lays out the shared shape as a side effect; the result is a rectangle shared with other
        // methods, so it must be copied if it is kept.
        final double barWidth = getBarWidth(index);
        double mXpos = 0d;
        double mYpos = 0d;
        boolean invisible = false;
        if (orientation == Orientation.VERTICAL) {
            mXpos = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
            invisible = isBarInvisible(size, mXpos);
        } else if (orientation == Orientation.HORIZONTAL) {
            mYpos = yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
            invisible = isBarInvisible(size, mYpos);
        }
        // Only when avoidLayoutingInvisible is set do off-screen bars skip layout. Otherwise they
        // are still laid out so minMaxValues counts their extent, and null is returned only after
        // that.
        if (avoidLayoutingInvisible && invisible) {
            return null;
        }
        final Transformation barTransformation = getBarTransformation(size, barWidth);
        switch (orientation) {
            case HORIZONTAL:
                double left = getBarBottom(index, baseValue);
                double right = getBarTop(index);
                // Built as a vertical bar with a negated origin. After the series shift, the
                // quarter-turn rotation puts its length along x and centres it on mYpos. The
                // length right - left is negative for bars below the base.
                shape.setBounds(-(mYpos + barWidth / 2d), left, barWidth, (right - left));
                shape.transform(barTransformation);
                shape.transform(get90DegRotation());
                final Rectangle2D bounds1 = getShapeBounds();
                // Records the extent of the transformed bar in both columns, so the series' range
                // includes the bars themselves and not only the data points.
                minMaxValues.get(DataColumnType.KEY).setMinMax(bounds1.x);
                minMaxValues.get(DataColumnType.KEY).setMinMax(bounds1.x + bounds1.width);
                minMaxValues.get(DataColumnType.VALUE).setMinMax(bounds1.y);
                minMaxValues.get(DataColumnType.VALUE).setMinMax(bounds1.y + bounds1.height);
                if (invisible) {
                    return null;
                }
                return bounds1;
            case VERTICAL:
                double bottom = getBarBottom(index, baseValue);
                double top = getBarTop(index);
                shape.setBounds((mXpos - barWidth / 2d), bottom, barWidth, (top - bottom));
                shape.transform(barTransformation);
                final Rectangle2D bounds = getShapeBounds();
                minMaxValues.get(DataColumnType.KEY).setMinMax(bounds.x);
                minMaxValues.get(DataColumnType.KEY).setMinMax(bounds.x + bounds.width);
                minMaxValues.get(DataColumnType.VALUE).setMinMax(bounds.y);
                minMaxValues.get(DataColumnType.VALUE).setMinMax(bounds.y + bounds.height);
                if (invisible) {
                    return null;
                }
                return bounds;
            default:
                break;
        }
        return null;
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public double getBarPosition(final int index) {
        // Returns the bar centre along the category axis, including this series' offset inside the
        // slot.
        final double barWidth = getBarWidth(index);
        final Transformation barTransformation = getTransformation(orientation, barWidth);
        switch (orientation) {
            case VERTICAL:
                final double xPos = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
                final Point2D vPoint = new Point2D(xPos, 0d);
                // Only the translation of this transformation is non-zero, so the point is in
                // effect just moved by the shift; in horizontal orientation that shift is -yShift.
                barTransformation.transformWithoutTranslateInplace(vPoint);
                return vPoint.x + barTransformation.getXShift();
            case HORIZONTAL:
            default:
                final double yPos = yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
                final Point2D hPoint = new Point2D(0d, yPos);
                barTransformation.transformWithoutTranslateInplace(hPoint);
                return hPoint.y + barTransformation.getYShift();
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public double getBarTop(final int index) {
        if ((index < 0) || (index >= model.getPointCount())) {
            throw new IllegalArgumentException("Index must be positive or zero.");
        }
        switch (orientation) {
            case VERTICAL:
                // baseValue here is the field held by the strategy, not a parameter. As in
                // getBarBottom, the mapped data value is moved by base minus zero so top and
                // bottom share one baseline.
                return yMapper.map(model.getValueAt(DataColumnType.VALUE, index)) + yMapper.map(baseValue)
                        - getZeroValue(yMapper);
            case HORIZONTAL:
            default:
                return xMapper.map(model.getValueAt(DataColumnType.KEY, index)) + xMapper.map(baseValue)
                        - getZeroValue(xMapper);
        }
    }

    protected Transformation getBarTransformation(final int size, final double barWidth) {
        if (size <= 0) {
            throw new IllegalArgumentException("Bar count can't be negative or zero.");
        }
        if ((Double.isNaN(barWidth) || Double.isInfinite(barWidth)) || barWidth < 0d || (barWidth == Double.MAX_VALUE)) {
            throw new IllegalArgumentException("Bar width must be positive, finite number. Was " + barWidth);
        }
        // Clamping to the smallest zoom step keeps series offsets apart even when the computed
        // width is zero.
        final double barWidth1 = Math.max(NumberUtil.getSmallestZoomStep(), barWidth);
        // Centres the group of series in the slot and spreads the spacing evenly. Worked example
        // with two series, width 0.035, spacing 0.1, zoom 1 and size 10: series 0 gets -0.0175 -
        // 0.0025 = -0.02, and series 1 gets 0.0175 + 0.0025 = 0.02.
        final double xTranslate = ((-seriesCount + 1) * barWidth1 * 0.5d + seriesIndex * barWidth1 + seriesSpacing
                * this.zoomMultiplier / seriesCount / size * (seriesIndex - seriesCount * 0.5d + 0.5d));
        if ((lastTransformation == null) || (lastTransformation.getXShift() != xTranslate)
                || (lastTransformation.getYShift() != 0d)) {
            lastTransformation = new Transformation(1, 0, 0, 1, xTranslate, 0);
        }
        return lastTransformation;
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    protected double getBarWidth() {
        // Also sets the size and zoomMultiplier fields as a side effect. Worked example:
        // barSpacing 0.2, seriesSpacing 0.1, 10 slots, a view range of width 1 and two series give
        // 0.7 / 10 * 1 / 2 = 0.035.
        switch (orientation) {
            case VERTICAL:
                size = getLabelCount(xMapper);
                zoomMultiplier = getZoomMultiplier(xMapper);
                return Math.max(0d, 1d - barSpacing - seriesSpacing) / size * zoomMultiplier / seriesCount;

            case HORIZONTAL:
            default:
                size = getLabelCount(yMapper);
                zoomMultiplier = getZoomMultiplier(yMapper);
                return Math.max(0d, 1d - barSpacing - seriesSpacing) / size * zoomMultiplier / seriesCount;

        }
    }

    public double getBarWidth(final int index) {
        if ((index < 0) || (index >= model.getPointCount())) {
            throw new IllegalArgumentException("Bar index must be positive number. Was " + index + " of "
                    + model.getPointCount());
        }
        // Starts from the default width computed in draw, so draw must have run first.
        double metaWidth = barWidth;
        final Object width = SeriesHelper.getMetaData(metaModel, model, DataColumnType.BAR_WIDTH, index);
        if (width != null) {
            // A String is taken as a formula over the point's own values. Each dimension becomes a
            // Double, or null when the value is missing, not numeric or unreadable.
            if (width instanceof String) {
                final int dimensions = model.getValuesInPoint();

                if ((tempValuesArray == null) || (tempValuesArray.length != dimensions)) {
                    tempValuesArray = new Double[dimensions];
                }

                for (int i = 0; i < dimensions; i++) {
                    try {
                        final Object currentDimensionValue = model.getValueAt(DataColumnType.getByIndex(i), index);
                        if (currentDimensionValue == null) {
                            tempValuesArray[i] = null;
                        } else if (currentDimensionValue instanceof Double) {
                            tempValuesArray[i] = (Double) currentDimensionValue;
                        } else if (currentDimensionValue instanceof Number) {
                            tempValuesArray[i] = ((Number) currentDimensionValue).doubleValue();
                        } else {
                            tempValuesArray[i] = null;
                        }
                    } catch (final Exception e) {
                        tempValuesArray[i] = null;
                    }
                }

                try {
                    final FormulaParser evaluator = new FormulaParser(width.toString());
                    evaluator.setDataModel(model);
                    metaWidth = evaluator.eval(tempValuesArray);
                } catch (final Exception e) {
                    // If the formula fails, the stack trace is printed and the default width is
                    // kept; a formula result is used as it is, with no zoom scaling.
                    e.printStackTrace();
                }
            } else {
                // A numeric width is in axis units and is scaled by zoomMultiplier into normalised
                // units, e.g. 2 on a view range of width 4 gives 0.5.
                metaWidth = ((Number) width).doubleValue() * zoomMultiplier;
            }
        }
        return metaWidth;
    }

    protected double getBottomBarTop(final int index, final DataColumnType column,
            final AxisMapper axisMapper, final Object baseValue) {
        // Only a stacked model that has a bottom model starts its bars on the value below; every
        // other model starts at the mapped zero.
        if (!((model instanceof StackedDataModel) && (((StackedDataModel) model).getBottomModel() != null))) {
            return getZeroValue(axisMapper);
        }
        return axisMapper.map(((StackedDataModel) model).getBottomValueAt(column, index));
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public Shape2D getDefaultShape() {
        return Shapes.BAR_SHAPE.getShape();
    }

    protected int getLabelCount(final AxisMapper axisMapper) {
        // A countable axis gives one slot per label; any other axis gives one slot per data point.
        return (axisMapper instanceof CountableAxisMapper) ? ((CountableAxisMapper) axisMapper).getLabelCount()
                : model.getPointCount();
    }

    protected Rectangle2D getShapeBounds() {
        final Primitive shape = this.shape.getShape();
        // A rectangle shape is used directly, and any other shape contributes its bounding box;
        // either way the frame is copied into the shared scratch rectangle.
        final Rectangle2D thisBounds = (shape instanceof Rectangle2D) ? ((Rectangle2D) shape)
                : shape.getBounds2D();
        if (tempRectangle == null) {
            tempRectangle = new Rectangle2D(thisBounds);
        } else {
            tempRectangle.setFrame(thisBounds);
        }
        return tempRectangle;
    }

    protected Transformation getTransformation(final Orientation orientation, final double barWidth) {

        if (size <= 0) {
            throw new IllegalArgumentException("Bar count can't be negative or zero.");
        }
        if ((Double.isNaN(barWidth) || Double.isInfinite(barWidth)) || barWidth < 0d || (barWidth == Double.MAX_VALUE)) {
            throw new IllegalArgumentException("Bar width must be positive, finite number. Was " + barWidth);
        }
        // Adding translation2 to translation gives the same offset as getBarTransformation, but
        // the width is not clamped here.
        final double translation = ((-seriesCount + 1) * barWidth / 2d + seriesIndex * barWidth + seriesSpacing
                * this.zoomMultiplier / seriesCount / size * (seriesIndex - seriesCount / 2d));

        final double translation2 = (seriesSpacing * this.zoomMultiplier / seriesCount / size / 2d);

        final double yShift = translation + translation2;

        Transformation ret = null;
        // Vertical bars shift along x. Horizontal bars shift along y with the sign reversed,
        // matching the rotated layout in getBarBoundaries.
        if (orientation == Orientation.VERTICAL) {
            if ((lastTransformation == null) || (lastTransformation.getXShift() != yShift)
                    || (lastTransformation.getYShift() != 0d)) {
                ret = new Transformation(1, 0, 0, 1, yShift, 0);
                lastTransformation = ret;
            }
        } else {
            if ((lastTransformation == null) || (lastTransformation.getXShift() != 0d)
                    || (lastTransformation.getYShift() != -yShift)) {
                ret = new Transformation(1, 0, 0, 1, 0, -yShift);
                lastTransformation = ret;
            }
        }
        return lastTransformation;
    }

    /**
     * Only math and log mappers have a meaningful mapped zero; any other mapper counts as zero at
     * 0.
     */
    protected double getZeroValue(final AxisMapper axisMapper) {
        if (!((axisMapper instanceof MathAxisMapper) || (axisMapper instanceof LogAxisMapper))) {
            return 0d;
        }
        return axisMapper.map(0d);
    }

    /**
     * Converts a view range into the scale from axis units to the normalised 0..1 range, e.g. a
     * view of 2..6 gives 0.25.
     */
    protected double getZoomMultiplier(final AxisMapper axisMapper) {
        return 1d / (axisMapper.getViewRange().getMaximum().doubleValue() - axisMapper.getViewRange().getMinimum().doubleValue());
    }

    protected boolean isBarInvisible(final int size, final double val) {
        if (Double.isNaN(size) || Double.isInfinite(size) || size <= 0) {
            throw new IllegalArgumentException("Size value should be  > 0");
        }
        if (Double.isNaN(val) || Double.isInfinite(val)) {
            throw new IllegalArgumentException("val argument should be number");
        }
        // Invisible only when the position stays outside 0..1 even after moving it one whole slot,
        // zoomMultiplier / size, either way. With zoom 1 and 10 slots, -0.15 is invisible, but
        // -0.05 stays visible because -0.05 + 0.1 is not negative.
        if (1d * this.zoomMultiplier / size + val < 0d && val - 1d * this.zoomMultiplier / size < 0d) {
            return true;
        }
        if (1d * this.zoomMultiplier / size + val > 1d && val - 1d * this.zoomMultiplier / size > 1d) {
            return true;
        }
        return false;
    }
}
