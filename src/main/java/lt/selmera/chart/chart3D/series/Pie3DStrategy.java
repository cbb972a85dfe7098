/*
 * Draws a pie series as a 3D disc of slices, then lays out and paints their labels and connector
 * lines. The draw method is the entry point: on first use it binds the series model, metadata,
 * style and mapper, then either paints an empty placeholder disc or runs the full path. The full
 * path shrinks the projection area to leave room for labels, fixes label styles and sizes the
 * slice list to the model. It then calls drawPieSegments, which paints the slices and fills
 * pieLabelList, and then layoutLabel, which positions and paints those labels. The two methods
 * share pieSegmentList, pieLabelList, labelMargin and centrePie, so slices must be drawn before
 * labels are laid out.
 */
package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.chart2D.series.PieStrategy;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Extends the 2D pie strategy, reusing its angles, radii, model and label text while adding slice
 * height, projection and label placement in depth.
 */
public class Pie3DStrategy<ChartProjector extends Projector> extends PieStrategy<ChartProjector> implements Serializable {

    private static final long serialVersionUID = -8343714577102251198L;

    /**
     * Pie centre in the coordinates passed to the mapper and projector; drawEmpty builds the disc
     * in the x-z plane at this y.
     */
    private Point3D centrePie = new Point3D(0.5, 0.5, 0.5);
    /**
     * Share of the projection area height reserved for labels, set in draw as labelArea /
     * rect.height, e.g. 72 / 400 = 0.18, and handed to every slice label entry.
     */
    private double labelMargin = 0;
    /**
     * Default slice thickness, used for any point without PIE_HEIGHT metadata; setPieHeight
     * accepts zero but not negative values.
     */
    private double pieHeight = 0.1;
    /**
     * One slice object per model point, indexed by model index, reused across draws while the
     * point count stays the same.
     */
    private ArrayList<Pie3DChartSlice> pieSegmentList = new ArrayList<Pie3DChartSlice>();
    /**
     * Label entries for numeric points only, in model order, so an index here is not a model index
     * once a point is skipped.
     */
    private ArrayList<Pie3DSliceLabelEntry> pieLabelList = new ArrayList<Pie3DSliceLabelEntry>();

    /**
     * Reserves label room six label-font heights deep on each side of the drawing area (see draw).
     */
    public Pie3DStrategy() {
        initMinMaxValues();
        labelAreaMultiplier = 6;
    }

    /**
     * Paints the no-data placeholder: the series NULL background image centred on the pie, or else
     * a flat disc with a centred title.
     */
    private void drawEmpty(AbstractGraphics g, ChartProjector p, Style s, Pie3DSeries series) {
        Point2D center = new Point2D();
        mapper.map(centrePie.x, centrePie.y, center);
        p.project(center, center);

        if (series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL) != null
                && series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL).getBackgroundImage() != null) {
            Image i = series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL).getBackgroundImage();
            double width = i.getWidth(null);
            double height = i.getHeight(null);

            // The image keeps its own size and is centred on the projected point, e.g. a 100x40
            // image at (200,150) fills (150,130,100,40).
            ShapePainter.paintFill(g, SeriesPaintTags.NULL, PaintMode.IMAGE_PAINT, new Rectangle2D(center.getX() - width / 2, center.getY() - height / 2,
                    width, height), s);
        } else {
            Point3D centre3 = new Point3D();
            p.project(centrePie, centre3);
            // Same shrink as a populated pie, so the placeholder matches the size a real pie would
            // have.
            double radius = overallRadius - calculateShrink();

            Polygon3D outline = new Polygon3D();
            Polygon3D fill = new Polygon3D();
            Point3D pt = new Point3D();

            // Samples the rim every 2 degrees, including both ends when overallAngle is even, e.g.
            // start 0 and overall 360 give 181 points.
            for (double i = startAngle; i <= startAngle + overallAngle; i += 2) {
                pt.x = centrePie.getX() + (radius * StrictMath.cos(Math.toRadians(i)));
                pt.z = centrePie.getZ() + (radius * StrictMath.sin(Math.toRadians(i)));
                // Height stays fixed, so the placeholder is a flat disc with no side wall.
                pt.y = centrePie.getY();
                p.project(pt, pt);
                outline.addPoint(pt);
                fill.addPoint(pt);
                // Each rim point is followed by the centre, so the fill is a fan of thin
                // triangles, while the outline gets only rim points.
                fill.addPoint(centre3);
            }

            // Falls back to a solid fill when no series paint mode has been set yet.
            final PaintMode noDataPaintMode = paintMode == null ? PaintMode.FILL_PAINT : paintMode;
            ShapePainter.paintFill(g, SeriesPaintTags.NULL, noDataPaintMode, fill, s);
            ShapePainter.paintOutline(g, SeriesPaintTags.NULL, outline, s, 0);

            // Title comes from style key "empty"/"title", defaulting to "<no data>"; an empty
            // string suppresses the text.
            String label = s.getObject("empty", "title") == null ? "<no data>" : (String) s.getObject("empty", "title");

            if (label != null && label.length() > 0) {
                Color background = g.getColor();
                Font font = g.getFont();
                Font f1 = series.getTextStyle().getFont(SeriesPaintTags.NULL);
                Font f2 = f1;
                // Above scale level 1 the measuring font grows to 95% of the scaled size; the
                // width is measured with f2, then drawing switches back to f1.
                if (((Chart3D) series.getChart()).getScaleLevel() > 1.0) {
                    f2 = f1.deriveFont((float) ((Chart3D) series.getChart()).getScaleLevel() * f1.getSize() * 0.95f);
                }

                g.setColor(series.getTextStyle().getColor(SeriesPaintTags.NULL) == null ? Color.lightGray : series.getTextStyle().getColor(SeriesPaintTags.NULL));
                g.setFont(f2);
                FontMetrics m = g.getFontMetrics();
                int length = m.stringWidth(label);
                g.setFont(f1);
                ((Graphics3D) g).drawString(label, centre3.x - length / 2.0, centre3.y + (m.getAscent() - m.getDescent()) / 2.0, centre3.z);
                // Restores the caller's font and colour so later painting is unaffected.
                g.setFont(font);
                g.setColor(background);
            }
        }
    }

    /**
     * Draws an unrotated label; the label rectangle's y is used as depth, while getZPosition gives
     * the vertical position of its bottom edge.
     */
    private void drawLabelSimple(final Graphics3D g, Pie3DSliceLabelEntry labelEntry, final PaintStyle<SeriesPaintTags> paintStyle, final TextStyle<SeriesPaintTags> textStyle,
                                 Style style, Pie3DSeries series, final ChartObjectsMap com) {

        // A single id ties the drawn text to the chart object mapped at the end.
        int labelId = com.generateNextId();
        g.drawString(labelEntry.getText(), labelEntry.getLabelPosition().x, labelEntry.getZPosition() - labelEntry.getFontMetrics().getDescent(),
                labelEntry.getLabelPosition().y, labelId);
        Rectangle2D labelRect = labelEntry.getLabelPosition();
        double height = labelEntry.getZPosition();

        // The backdrop is only painted when a label background exists; fixStyles makes labels
        // without one fully transparent.
        if (paintStyle.getBackground(SeriesPaintTags.LABEL) != null) {
            Polygon3D p = new Polygon3D();
            p.addPoint(new Point3D(labelRect.x, height, labelRect.y));
            p.addPoint(new Point3D(labelRect.x, height - labelRect.height, labelRect.y));
            p.addPoint(new Point3D(labelRect.x + labelRect.width, height, labelRect.y));
            p.addPoint(new Point3D(labelRect.x + labelRect.width, height - labelRect.height, labelRect.y));

            ShapePainter.paintFill(g, SeriesPaintTags.LABEL, PaintMode.FILL_PAINT, p, style);
        }
        if (paintStyle.getForeground(SeriesPaintTags.LABEL) != null) {
            Polygon3D p = new Polygon3D();
            p.addPoint(new Point3D(labelRect.x, height, labelRect.y));
            p.addPoint(new Point3D(labelRect.x, height - labelRect.height, labelRect.y));
            p.addPoint(new Point3D(labelRect.x + labelRect.width, height - labelRect.height, labelRect.y));
            p.addPoint(new Point3D(labelRect.x + labelRect.width, height, labelRect.y));
            p.close();

            ShapePainter.paintOutline(g, SeriesPaintTags.LABEL, p, style);
        }

        // Hit area is the same rectangle in chart coordinates, shifted by the chart origin, and
        // registered under the label's id.
        Polygon2D p = new Polygon2D();
        p.addPoint(new Point2D(labelRect.x + series.getChart().getX(), series.getChart().getY() + height));
        p.addPoint(new Point2D(labelRect.x + series.getChart().getX(), series.getChart().getY() + height - labelRect.height));
        p.addPoint(new Point2D(labelRect.x + series.getChart().getX() + labelRect.width, series.getChart().getY() + height - labelRect.height));
        p.addPoint(new Point2D(labelRect.x + series.getChart().getX() + labelRect.width, height + series.getChart().getY()));
        p.close();

        com.mapChartObject(labelEntry.getSliceLabelEntity(series, p.getBounds2D(), paintStyle, textStyle), SeriesPaintTags.LABEL, p, labelId);
    }

    /**
     * Draws a label turned by getRotate radians; here the label x and z position are treated as
     * the centre of the box.
     */
    private void drawLabelWithRotation(final Graphics3D g, Pie3DSliceLabelEntry labelEntry, final PaintStyle<SeriesPaintTags> paintStyle, final TextStyle<SeriesPaintTags> textStyle,
                                       Style style, Pie3DSeries series, final ChartObjectsMap com) {

        int labelId = com.generateNextId();

        g.drawString(labelEntry.getText(), labelEntry.getLabelPosition().x, labelEntry.getZPosition() - labelEntry.getFontMetrics().getDescent(),
                labelEntry.getLabelPosition().y, labelEntry.getLabelPosition().width, labelEntry.getLabelPosition().height, labelEntry.getRotate(), labelId);
        double height = labelEntry.getZPosition();
        double xOffset = series.getChart().getX();
        double zOffset = series.getChart().getY();

        Rectangle2D labelRect = labelEntry.getLabelPosition();
        double labelX = labelRect.x;
        double labelY = labelRect.y;
        double width = labelRect.width;
        double w2 = width / 2;
        double h2 = labelRect.height / 2;
        double sin = Math.sin(labelEntry.getRotate());
        double cos = Math.cos(labelEntry.getRotate());

        // Corners come from rotating the half-width and half-height offsets; at rotation 0 with
        // w2=20, h2=5 they are a=(x-20,h+5), b=(x-20,h-5), c=(x+20,h-5), d=(x+20,h+5).
        double aX = labelX - (w2 * cos) - h2 * sin;
        double aZ = height - (w2 * sin) + h2 * cos;
        double bX = labelX - (w2 * cos) + h2 * sin;
        double bZ = height - (w2 * sin) - h2 * cos;

        double cX = labelX + (w2 * cos) + h2 * sin;
        double cZ = height + (w2 * sin) - h2 * cos;
        double dX = labelX + (w2 * cos) - h2 * sin;
        double dZ = height + (w2 * sin) + h2 * cos;

        if (paintStyle.getBackground(SeriesPaintTags.LABEL) != null) {
            // The fill uses corner order a, b, d, c, while the outline uses a, b, c, d and is
            // closed.
            Polygon3D p = new Polygon3D();
            p.addPoint(new Point3D(aX, aZ, labelY));
            p.addPoint(new Point3D(bX, bZ, labelY));
            p.addPoint(new Point3D(dX, dZ, labelY));
            p.addPoint(new Point3D(cX, cZ, labelY));

            ShapePainter.paintFill(g, SeriesPaintTags.LABEL, PaintMode.FILL_PAINT, p, style);
        }

        if (paintStyle.getForeground(SeriesPaintTags.LABEL) != null) {
            Polygon3D p = new Polygon3D();
            p.addPoint(new Point3D(aX, aZ, labelY));
            p.addPoint(new Point3D(bX, bZ, labelY));
            p.addPoint(new Point3D(cX, cZ, labelY));
            p.addPoint(new Point3D(dX, dZ, labelY));
            p.close();

            ShapePainter.paintOutline(g, SeriesPaintTags.LABEL, p, style);
        }

        // Hit polygon uses the rotated corners moved by the chart origin, so selection follows the
        // tilted box.
        Polygon2D p = new Polygon2D();
        p.addPoint(new Point2D(aX + xOffset, aZ + zOffset));
        p.addPoint(new Point2D(bX + xOffset, bZ + zOffset));
        p.addPoint(new Point2D(cX + xOffset, cZ + zOffset));
        p.addPoint(new Point2D(dX + xOffset, dZ + zOffset));
        p.close();

        com.mapChartObject(labelEntry.getSliceLabelEntity(series, p.getBounds2D(), paintStyle, textStyle), SeriesPaintTags.LABEL, p, labelId);
    }

    /**
     * Paints each numeric point as a slice, placing slices one after another from startAngle. It
     * collects one label entry per slice and registers hotspots and chart objects.
     */
    private void drawPieSegments(AbstractGraphics g, ChartProjector p, Style style, HotSpotMap sspm, Pie3DSeries series) {
        ChartObjectsMap com = series.getChart().container().getChartObjectsMap();
        // Mapping work runs if either map is real; the hotspot polygon is only produced when the
        // hotspot map is not the null map.
        boolean performHotspot = !(sspm instanceof NullHotSpotMap) || !(com instanceof NullChartObjectsMap);
        boolean producePolygon = !(sspm instanceof NullHotSpotMap);
        double start = startAngle;
        MinMaxValues vals = minMaxValues.get(DataColumnType.VALUE);
        // Labels are rebuilt on every draw, so the list always matches the slices just painted.
        pieLabelList.clear();
        int len = model.getPointCount();
        for (int i = 0; i < len; i++) {
            Object tmp = model.getValueAt(DataColumnType.VALUE, i);
            // Null or non-numeric values are skipped entirely: no slice, no label and no advance
            // of the start angle.
            if (tmp != null && tmp instanceof Number) {
                Object modelStyle = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
                Object explodeo = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i);
                Object heighto = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_HEIGHT, i);
                PaintMode pMode = series.getPaintMode();
                Style st = null;
                if (modelStyle != null) {
                    st = ((AbstractStyles) modelStyle).getStyle();
                    pMode = st.getPaintStyle().getPaintMode();
                    // Copies the series style's focus state for point i onto the point's own style
                    // so that the slice shows the same highlight.
                    StyleUtils.setFocused(i, st, StyleUtils.isFocused(i, this.style));
                } else {
                    st = style;
                }

                Pie3DChartSlice slice = pieSegmentList.get(i);
                // Height metadata must be a Double; without it the slice uses pieHeight.
                slice.setHeight(heighto != null ? (Double) heighto : pieHeight);
                slice.setSliceRadius(overallRadius - shrinkRadius);
                // Inner radius shrinks by the same ratio as the outer one, e.g. radius 100, shrink
                // 20, inner 30 gives factor 0.8 and inner 24.
                double factor = (overallRadius - shrinkRadius) / (overallRadius);
                slice.setInnerRadius(innerRadius * factor);
                slice.setStartAngle(start);
                slice.setOverallAngle(overallAngle);
                slice.setValue(((Number) tmp).doubleValue());
                vals.setMinMax(slice.getValue());
                // The total of all values is passed to each slice, from which the slice works out
                // its percentage.
                slice.setEntireValue(sumAllValues());
                slice.setCenterPoint(centrePie);
                // Without explode metadata the slice keeps whatever explode radius it already
                // holds.
                if (explodeo != null) {
                    slice.setExplodeRadius((Double) explodeo);
                }
                // One id links the painted slice, its hotspot and its chart object.
                int selectionId = com.generateNextId();
                slice.setSelectionID(selectionId);
                List<Primitive> fill = slice.draw(g, i, st, p, pMode);
                // The label font is scaled by the full scale level here, unlike the 95% used for
                // the empty title.
                Font outerLabelFont = st.getFont(SeriesPaintTags.LABEL.getTag());
                if (((Chart3D) series.getChart()).getScaleLevel() > 1.0) {
                    outerLabelFont = outerLabelFont.deriveFont((float) ((Chart3D) series.getChart()).getScaleLevel() * outerLabelFont.getSize());
                }
                pieLabelList.add(slice.getSliceLabelEntry(getLabelText(slice.getValue(), slice.getPercentage(), (String) model.getValueAt(DataColumnType.KEY, i)), slice.getSliceRadius(),
                        slice.getExplodeRadius(), slice.getInnerRadius(), slice.getStartAngle(), slice.getOuterAngle(), centrePie, g.getFontMetrics(outerLabelFont), labelMargin, slice.getHeight(), slice.getOutlines(), (Image) model.getValueAt(DataColumnType.LABEL_IMAGE, i)));

                // The next slice starts where this one ends, so slices tile the swept angle in
                // model order.
                start = slice.getEndAngle();

                // Only the first primitive returned by the slice is used for hit testing and chart
                // object mapping.
                if (performHotspot && (fill != null) && (fill.size() > 0)) {
                    IndexedChartElementEntity dcse = new IndexedChartElementEntity(series, metaModel, model, i);
                    if (producePolygon) {
                        sspm.mapEntity(dcse, fill.get(0), selectionId);
                    }

                    com.mapChartObject(slice.getSliceEntity(series, new Rectangle2D(fill.get(0).getBounds2D()), st.getPaintStyle()), SeriesPaintTags.DEFAULT, fill.get(0), selectionId);
                    // Legend entries are indexed by model index, so entry i points at the entity
                    // of point i.
                    if (entries != null) {
                        entries[i].setReferencedEntity(dcse);
                    }
                }
            }
        }
    }

    /**
     * Positions labels with the style's "labelLayouter" and paints each label with its connector;
     * without a layouter nothing is drawn.
     */
    private void layoutLabel(AbstractGraphics g, ChartProjector p, HotSpotMap sspm, Style style, ChartObjectsMap com, Pie3DSeries series) {
        Style st = style;
        Object ta = style.getObject("labelLayouter");
        if (ta == null) {
            return;
        }
        AbstractPie3DLabelsLayouter layouter = (AbstractPie3DLabelsLayouter) ta;
        // Rotated drawing is used only for the inside layouter with ROTATED alignment; every other
        // case draws labels unrotated.
        boolean styleLabelRotated = layouter instanceof Pie3DLabelsInsideLayouter && layouter.getPieLabelAlignment() == Pie3DLabelAlignment.ROTATED;
        // The layouter updates the entries in pieLabelList; the loop below reads the results.
        layouter.layout(pieLabelList, p);

        int modelIndex = -1;
        for (int i = 0; i < pieLabelList.size(); i++) {
            Pie3DSliceLabelEntry entry = pieLabelList.get(i);
            // Each label belongs to the next numeric point in model order.
            do {
                modelIndex++;
            } while (!(model.getValueAt(DataColumnType.VALUE, modelIndex) instanceof Number));
            Object a = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, modelIndex);
            // Both colours stay null for points without their own style.
            Color hotspotLabelColor = null;
            Color insideLabelFailColor = null;
            if (a != null) {
                st = ((AbstractStyles) a).getStyle();
                hotspotLabelColor = ((AbstractStyles) a).getTextStyle().getColor(SeriesPaintTags.LABEL);
                insideLabelFailColor = ((AbstractStyles) a).getTextStyle().getColor(SeriesPaintTags.ALTERNATIVE_COLOR);
                if (hotspotLabelColor == null) {
                    hotspotLabelColor = ((AbstractStyles) a).getTextStyle().getColor();
                }
            }
            PaintStyle<SeriesPaintTags> paintStyle = st.getPaintStyle();
            TextStyle<SeriesPaintTags> textStyle = st.getTextStyle();
            // A connector is painted segment by segment; its points, moved by the chart origin,
            // form a polyline that calculateSelection turns into a clickable area.
            if (entry.getLine() != null) {
                Line3D line = new Line3D();
                int lineId = com.generateNextId();
                line.setSelectionId(lineId);
                List<Point3D> lines = entry.getLine().get3DPoints();
                Polygon2D ls = new Polygon2D();
                for (int j = 0; j < lines.size() - 1; j++) {
                    ls.addPoint(new Point2D(lines.get(j).getX() + series.getChart().getX(), lines.get(j).getY() + series.getChart().getY()));
                    line.setLine(lines.get(j), lines.get(j + 1));
                    ShapePainter.paintOutline(g, SeriesPaintTags.CONNECTOR, line, st);
                }
                ls.addPoint(new Point2D(lines.get(lines.size() - 1).getX() + series.getChart().getX(), lines.get(lines.size() - 1).getY() + series.getChart().getY()));

                Polygon2D ps = ShapePainter.calculateSelection(ls);
                com.mapChartObject(entry.getSliceLabelConnectorEntity(series, ps.getBounds2D(), paintStyle), SeriesPaintTags.CONNECTOR, ps, lineId);
            }

            // The alternative colour is only used when the auto layouter moved the label outside
            // the slice and the point style defines one.
            if (!(layouter instanceof Pie3DLabelsAutoLayouter) || !entry.isOutsideLabel() || insideLabelFailColor == null) {
                g.setColor(hotspotLabelColor);
            } else {
                g.setColor(insideLabelFailColor);
            }
            ((Graphics3D) g).setFont(textStyle.getFont(SeriesPaintTags.LABEL));

            if (styleLabelRotated) {
                drawLabelWithRotation((Graphics3D) g, entry, paintStyle, textStyle, st, series, com);
            } else {
                drawLabelSimple((Graphics3D) g, entry, paintStyle, textStyle, st, series, com);
            }
            // Resets to the series style so the next point without its own style does not inherit
            // this one.
            st = style;
        }
    }

    /**
     * Gives label areas a transparent composite (alpha 0) when no label background is set, for the
     * series style and for each point's own style.
     */
    @Override
    protected void fixStyles() {
        super.fixStyles();
        if (this.style.getBackground("label") == null) {
            this.style.setComposite(SeriesPaintTags.LABEL.getTag(), AlphaComposite.getInstance(3, 0.0f));
        }

        int l = model.castToArray().getPointCount();
        for (int i = 0; i < l; i++) {
            Object modelStyle = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
            if (modelStyle != null) {
                Style st = ((AbstractStyles) modelStyle).getStyle();
                if (st.getBackground("label") == null) {
                    st.setComposite(SeriesPaintTags.LABEL.getTag(), AlphaComposite.getInstance(3, 0.0f));
                }
            }
        }
    }

    @Override
    public Point3D getCenterPoint() {
        return centrePie;
    }

    public double getPieHeight() {
        return pieHeight;
    }

    public void setPieHeight(double height) {
        if (Double.isNaN(height) || Double.isInfinite(height)) {
            throw new IllegalArgumentException("The value can't be NaN or Infinite.");
        }

        if (height < 0) {
            throw new IllegalArgumentException("The value must be positive");
        }

        pieHeight = height;
    }

    @Override
    public void setCenterPoint(GeneralPoint point) {
        if (point == null) {
            throw new IllegalArgumentException("The center point can't be null");
        }

        centrePie = (Point3D) point;
    }

    /**
     * Returns the point at the given radius halfway through a slice, as computed by the slice
     * itself; an index outside the slice list makes ArrayList throw.
     */
    @Override
    public Point2D getSliceHalfPoint(int sliceNumber, double radius) {
        if (Double.isNaN(radius) || Double.isInfinite(radius)) {
            throw new IllegalArgumentException("The radius can't be NaN or Infinite.");
        }
        Point2D halfPoint = null;
        Pie3DChartSlice cp = pieSegmentList.get(sliceNumber);
        if (cp != null) {
            halfPoint = cp.calculateHalfSlicePoint(radius);
        }
        return halfPoint;
    }

    /**
     * Releases references through dispose before the superclass finalizer runs.
     */
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Clears the model, metadata and style references; because model becomes null, the next draw
     * binds them again from its series.
     */
    public void dispose() {
        values = null;
        percentages = null;
        pieLabelList.clear();
        metaModel = null;
        model = null;
        style = null;
    }

    /**
     * Binding happens only while model is null, so later calls keep the first series' model, style
     * and mapper until dispose.
     */
    public void draw(AbstractGraphics g, ChartProjector p, PlaneMapper transf, HotSpotMap sspm, Style style, Pie3DSeries series) {
        ChartObjectsMap com = series.getChart().container().getChartObjectsMap();

        if (this.model == null) {
            this.model = series.getDataModel().castToArray();
            this.metaModel = series.getMetaDataModel();
            this.style = style;
            this.mapper = transf;
        }

        // Models with no points take the placeholder path and skip the slice list, styles and
        // labels.
        if (this.model == null || this.model.getPointCount() == 0) {
            drawEmpty(g, p, style, series);
        } else {
            this.projector = p;
            this.paintMode = series.getPaintMode();
            Object labelLayouter = style.getObject("labelLayouter");
            int labelArea = 0;
            // Label room is reserved only for a layouter that places labels outside; inside labels
            // need no margin.
            if (!(labelLayouter instanceof Pie3DLabelsInsideLayouter) && (labelLayouter != null)) {
                labelArea = g.getFontMetrics(style.getFont("label")).getHeight() * labelAreaMultiplier;
            }

            Rectangle2D rect = p.getProjectionAreaReference();
            Rectangle2D drawingArea = new Rectangle2D(rect.x, rect.y, rect.width, rect.height);
            // A negative grow shrinks every side by labelArea, e.g. 72 pixels each way for a
            // 12-pixel font.
            drawingArea.grow(-labelArea, -labelArea);
            labelMargin = labelArea / rect.height;

            // The projector keeps this reduced area, so the slices and labels drawn below use it.
            p.setProjectionArea(drawingArea);

            fixStyles();
            validateExplodeData();
            // Slices are rebuilt only when the point count changes; otherwise existing slice
            // objects keep their state.
            if (pieSegmentList.size() != this.model.getPointCount()) {
                pieSegmentList.clear();
                for (int i = 0; i < this.model.getPointCount(); i++) {
                    pieSegmentList.add(new Pie3DChartSlice((Chart3D) series.getChart()));
                }
            }

            updateLegendStyle();

            // Shrink is only recomputed when explodeAndShrink is on; otherwise the current
            // shrinkRadius is used.
            if (explodeAndShrink) {
                shrinkRadius = calculateShrink();
            }
            // Slices must be drawn first, since they fill pieLabelList, which layoutLabel then
            // reads.
            drawPieSegments(g, p, style, sspm, series);
            layoutLabel(g, p, sspm, style, com, series);
        }
    }

}
