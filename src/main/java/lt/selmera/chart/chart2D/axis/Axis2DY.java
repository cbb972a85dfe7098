/*
 * Lays out and paints a vertical axis of a 2D chart: the axis line, tick marks, tick labels and
 * titles, placed on the left or right of the plot. prepare measures the preferred width by running
 * collectTickLabels without ticks through a copy of the label layouter and adding the title
 * widths. drawTicksLabels then collects the visible labels into visibleLabels and paints the
 * pooled tick lines, drawLabels lays those labels out, and drawTitle positions titles using the
 * totalLabelWidth left by prepare. The tick pool, the scratch point and the label and width fields
 * are shared between calls, so prepare must run before drawing and drawTicksLabels before
 * drawLabels.
 */
package lt.selmera.chart.chart2D.axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.Insets;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.axis.layouters.MultiLevelLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AnalogAxisScale;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.RotatedLabelPainter;
import lt.selmera.chart.util.FormulaPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class Axis2DY extends Axis2D {

	private static final long serialVersionUID = -4400260662093981659L;

	/**
	 * Scratch point reused by every projection in this class; each project call overwrites it, so
	 * any value read from it must be copied to a local before the next projection.
	 */
	private Point2D tempPoint = new Point2D(0, 0);

	/**
	 * Reused line for the axis stroke in drawAxis, so no new shape is allocated on each repaint.
	 */
	private Line2D tempLineShape = new Line2D();

	/**
	 * Number of entries at the front of tickShapes that belong to the current pass; only these are
	 * painted, and later entries are kept for reuse.
	 */
	private int usedTickShapes;

	/**
	 * Pool of tick lines grown by getNextTickShape and never shrunk, so repaints with the same
	 * tick count allocate nothing new.
	 */
	private ArrayList<Line2D> tickShapes = new ArrayList<>(20);

	/**
	 * Label widths measured in prepare; totalLabelWidth keeps the label column width before
	 * offsets and ticks are added, and drawTitle and getTitleExtraWidth read it.
	 */
	protected double maxLabelWidth;
	protected double labelWidth;
	protected double totalLabelWidth;
	protected double preferredWidth;

	/**
	 * Labels collected by the last drawTicksLabels call; drawLabels does nothing while this is
	 * still null.
	 */
	protected AbstractAxisLabel[] visibleLabels;

	private Axis2DY stackBaseAxis;

	/**
	 * Half the preferred label height plus one, set in prepare and reported as top and bottom
	 * insets so the labels at the ends of the axis are not clipped.
	 */
	private double verticalInsets;

	public Axis2DY(AxisMapper mapper) {
		this(mapper, null, null);
	}

	/**
	 * The mouse listeners get the direction (0, 1), which limits dragging and zooming to the
	 * vertical value direction.
	 */
	public Axis2DY(AxisMapper mapper, MetaDataModel metaModel, DataModel dataModel) {
		super(mapper, Orientation.VERTICAL, metaModel, dataModel);
		range = mapper.getViewRange();
		mouseListener = new Axis2D.MouseListenerImpl(new Point2D(0, 1), axisOrientation);
		mouseMotionListener = new Axis2D.MouseMotionListenerImpl(new Point2D(0, 1), axisOrientation);
	}

	/**
	 * Fills the next pooled line with a horizontal tick at height y; the line only appears when
	 * the pooled count is later passed to paintOutlines. A left inside tick and a right outside
	 * tick both grow towards +x, and the two opposite cases grow towards -x. For example, LEFT
	 * with OUTSIDE, x 100, offset 2 and length 5 gives x1 98 and x2 92, because one extra pixel is
	 * added to the length. Alignments other than LEFT and RIGHT use no pool entry.
	 */
	private void addTick(AbstractGraphics bufferD, TickLayout layout, double offset, double length, double x, double y) {
		Line2D tick;
		if (axisAlign == Alignment.LEFT && layout == TickLayout.INSIDE || axisAlign == Alignment.RIGHT && layout == TickLayout.OUTSIDE) {
			tick = getNextTickShape();
			tick.x1 = x + offset;
			tick.y1 = y;
			tick.x2 = tick.x1 + length + 1;
			tick.y2 = y;
		} else if (axisAlign == Alignment.LEFT && layout == TickLayout.OUTSIDE || axisAlign == Alignment.RIGHT && layout == TickLayout.INSIDE) {
			tick = getNextTickShape();
			tick.x1 = x - offset;
			tick.y1 = y;
			tick.x2 = tick.x1 - length - 1;
			tick.y2 = y;
		} else {
			return;
		}
	}

	/**
	 * Adds labels for the marks of one scale level to ticks and returns how many marks fall inside
	 * the projected axis range. Marks are walked from the last index down, so projected y grows,
	 * and walking stops at the first mark below y0, the projected value 0.
	 */
	private int collectScaleTickLabels(AbstractGraphics bufferD, AxisScale scale, Font keyLabelFont, Font labelFont, Projector projector,
			int level, boolean drawTicks, Rectangle2D bounds, boolean createSubscales, boolean fontSizeReduce, List<AbstractAxisLabel> ticks) {
		int markCount = 0;
		double lastPoint = Double.NEGATIVE_INFINITY;
		AbstractAxisLabel label;
		Color labelColor;
		double y0 = ((Point2D) projector.project(tempPoint.set(0, 0), tempPoint)).y;
		double y1 = ((Point2D) projector.project(tempPoint.set(0, 1), tempPoint)).y;
		Locale locale = getChart().getLocale();
		TickLayout layout = tickSettings.getTickLayout();
		Font font = null;
		double lineX;

		// Ticks start at the edge of the bounds that faces the plot: the left edge for a right
		// axis and the right edge for a left axis.
		if (axisAlign == Alignment.RIGHT) {
			lineX = bounds.x;
		} else {
			lineX = bounds.x + bounds.width - 1;
		}

		boolean highlightMiddleTick = tickSettings.getHighlightMiddleSubtick();
		int subscaleTickCount = tickSettings.getSubscaleTickCount();

		double minTickSpacing = tickSettings.getMinTickSpacing();
		double offset = tickSettings.getTickOffset();
		double labelOffset = labelSettings.getLabelOffset();
		double rotation = labelSettings.getRotationAngle(level);
		labelColor = textStyle.getColor(AxisTextPaintTags.LABEL);

		double subscaleTickLength = tickSettings.getTickLength();
		float pos = labelSettings.getRelativeLabelPosition();
		int tickLength = getTickLength();

		// reduced levels get half-length ticks and no key label font
		if (fontSizeReduce) {
			subscaleTickLength *= 0.5;
			createSubscales = false;
		}

		// Halving or a small configured length could produce a tick shorter than one pixel, so the
		// length is raised to 1.
		if (subscaleTickLength < 1.0) {
			subscaleTickLength = 1.0;
		}

		// labels of a level that has subscales use the key label font
		if (createSubscales) {
			font = keyLabelFont;
		} else {
			font = labelFont;
		}
		bufferD.setFont(font);
		FontMetrics metrics = bufferD.getFontMetrics();

		// lastPoint starts at negative infinity so the first mark is never skipped for spacing.
		for (int i = scale.getMarkCount() - 1; i >= 0 ; i--) {
			double d = scale.mapMark(i);
			tempPoint.y = d;
			projector.project(tempPoint, tempPoint);
			// skip marks closer than the minimum tick spacing to the previous one
			if (!(Math.abs(tempPoint.y - lastPoint) < minTickSpacing)) {
				lastPoint = tempPoint.y;
				if (labelColor != null) {
					String markLabel = scale.getLabelAt(i, locale);
					if (markLabel != null) {
						label = createAxisLabel(markLabel, bounds, font, lastPoint, pos, tickLength, labelOffset, rotation, metrics, level, i, createSubscales, Orientation.VERTICAL);
						ticks.add(label);
					}
				}
				// Dismiss points out of visible area!
				if (lastPoint > y0) {
					return markCount;
				} else if (lastPoint < y1) {
					continue;
				} else {
					markCount++;
				}
				if (drawTicks) {
					double tickShift = subscaleTickLength;
					// With subscaleTickCount 10, mark indices 5, 15, 25 and so on satisfy i % 10
					// == 5 on levels 2 and deeper, and their ticks are drawn three times longer.
					if (highlightMiddleTick && level > 1) {
						// if this is middle tick and we should
						// highlight it, we'll make it bigger.
						if (i % subscaleTickCount == subscaleTickCount / 2) {
							tickShift = subscaleTickLength * 3;
						}
					}
					addTick(bufferD, layout, offset, Math.floor(tickShift), lineX, lastPoint);
				}
			}
		}
		return markCount;
	}

	/**
	 * Walks the scale and its subscales level by level, starting at level 1. Labels of every level
	 * go into one list until the marks get too dense, the layouter has no more levels, or a level
	 * shows fewer marks than the one before it. The last level that is kept is stored in
	 * finestVisibleScale.
	 */
	private AxisLabel[] collectTickLabels(AbstractGraphics bufferD, LinearLabelLayouter labelLayouter, Projector projector,
			Rectangle2D bounds, boolean drawTicks) {
		List<AbstractAxisLabel> objects = new ArrayList<>(50);

		int labelSize = 0;
		boolean createSubscales = true;
		boolean fontSizeReduce = false;

		int minTickSpacing = tickSettings.getMinTickSpacing();
		int subscaleTickCount = tickSettings.getSubscaleTickCount();

		Font labelFont = getFont(AxisTextPaintTags.LABEL);
		Font keyLabelFont = getFont(AxisTextPaintTags.KEY_LABEL);

		boolean multiLevel = labelLayouter instanceof MultiLevelLabelLayouter;
		boolean countable = mapper instanceof CountableAxisMapper;
		AxisScale scale;

		int stepCount;
		double y0 = ((Point2D) projector.project(tempPoint.set(0, 0), tempPoint)).y;
		double y1 = ((Point2D) projector.project(tempPoint.set(0, 1), tempPoint)).y;

		scale = mapper.getScale();

		for (int i = 1; scale != null; i++ ) {

			if (scale instanceof AnalogAxisScale) {
				((AnalogAxisScale) scale).setSubscaleTickCount(subscaleTickCount);
			}

			stepCount = scale.getMarkCount();
			// break loop if distance between slices is smaller that minTickSpacing
			if (!countable && (y0 - y1) / (stepCount + 1) <= minTickSpacing) {
				break;
			}

			// A level with more than 11 marks beyond the previous level's visible count is drawn
			// with reduced ticks.
			if (labelSize != 0 && stepCount > labelSize + 11) {
				fontSizeReduce = true;
			}

			// add subscale.
			if (createSubscales && scale.getSubScale() != null) {
				// Subscales stay enabled only if the subscale labels its first mark and its
				// spacing stays above the minimum. Once disabled, they are never enabled again for
				// the deeper levels.
				if (scale.getSubScale().getMarkCount() > 0 && scale.getSubScale().getLabelAt(0, getChart().getLocale()) == null) {
					createSubscales = false;
				} else if ((y0 - y1) / (scale.getSubScale().getMarkCount() + 1) <= minTickSpacing) {
					createSubscales = false;
				}
			} else {
				createSubscales = false;
			}

			int lastStepCount = labelSize;

			labelSize = collectScaleTickLabels(bufferD, scale, keyLabelFont, labelFont, projector, i, drawTicks, bounds,
					createSubscales, fontSizeReduce, objects);

			// After a level with more than 11 visible marks, the deeper levels use the plain label
			// font instead of the key label font.
			if (labelSize > 11) {
				keyLabelFont = labelFont;
			}

			// break, if no more levels available.
			if (i > labelLayouter.getMaxLevel() && !multiLevel) {
				break;
			}

			// assure, that ticks are not too many.
			if (lastStepCount > 0 && labelSize > 0 && lastStepCount > labelSize) {
				int newSize = objects.size() - labelSize;
				int size = objects.size();
				newSize = newSize < size ? newSize : size - 1;
				objects = objects.subList(0, newSize);
				break;
			}

			finestVisibleScale = scale;
			// set font size reduce directive and iterate to the next scale
			fontSizeReduce = labelSize > lastStepCount && (lastStepCount != 0 || labelSize > 1);
			scale = finestVisibleScale.getSubScale();
		}
		return objects.toArray(new AxisLabel[objects.size()]);
	}

	/**
	 * Draws tick lines for a multi-level layout after the layouter has placed the labels, because
	 * each tick's length depends on where its level's labels start. Only marks that have a label
	 * and valid layouter positions get a tick. The ticks are then painted from the pool.
	 */
	private void drawMultiLevelTicks(AbstractGraphics bufferD, MultiLevelLabelLayouter labelLayouter, Projector projector,
			Rectangle2D bounds) {
		AxisScale scale;
		double lastPoint;
		resetTickShapes();

		double minTickSpacing = tickSettings.getMinTickSpacing();
		double offset = tickSettings.getTickOffset();
		double labelOffset = labelSettings.getLabelOffset();

		TickLayout layout = tickSettings.getTickLayout();

		double availableLength;
		double x;

		// x is the edge of the bounds that faces the plot, mirroring the choice made in
		// collectScaleTickLabels.
		if (axisAlign == Alignment.LEFT) {
			x = bounds.x + bounds.width - 1;
		} else {
			x = bounds.x;
		}

		double y0 = ((Point2D) projector.project(tempPoint.set(0, 0), tempPoint)).y;
		double y1 = ((Point2D) projector.project(tempPoint.set(0, 1), tempPoint)).y;
		scale = mapper.getScale();
		Locale locale = getChart().getLocale();

		for (int level = 1; scale != null; level++) {
			// break loop if distance between slices is smaller that minTickSpacing
			if ((y0 - y1) / (scale.getMarkCount() + 1) <= minTickSpacing) {
				break;
			}

			for (int i = scale.getMarkCount() - 1; i >= 0; i-- ) {
				double point_y = scale.mapMark(i);
				tempPoint.y = point_y;
				projector.project(tempPoint, tempPoint);
				lastPoint = tempPoint.y;
				// Dismiss points out of visible area!
				if (lastPoint > y0) {
					break;
				}
				if (lastPoint < y1) {
					continue;
				}

				int topPos = labelLayouter.getTopPos(level);
				int bottomPos = labelLayouter.getBottomPos(level);
				String markLabel = scale.getLabelAt(i, locale);
				if (markLabel != null && topPos != -1 && bottomPos != -1) {
					double tickShift;
					// The tick only reaches up to the labels of its level,
					// so it does not cover their text.
					if (axisAlign == Alignment.RIGHT) {
						// Tick length is the gap up to the level's labels, less the tick and label
						// offsets. For example, RIGHT with topPos 120, bounds.x 100, offset 2 and
						// label offset 3 gives 15. A negative gap is clamped to 0.
						availableLength = topPos - bounds.x;
					} else {
						availableLength = x - bottomPos;
					}
					tickShift = Math.max(availableLength - offset - labelOffset, 0);
					addTick(bufferD, layout, offset, Math.floor(tickShift), x, lastPoint);
				}
			}
			scale = scale.getSubScale();
		}

		ShapePainter.paintOutlines(bufferD, AxisPaintTags.TICKS, tickShapes, usedTickShapes, style);
	}

	/**
	 * Returns the first unused pooled line, or appends a new one when every pooled line is in use.
	 * Either way the used count grows by one.
	 */
	private Line2D getNextTickShape() {
		if (tickShapes.size() > usedTickShapes) {
			return tickShapes.get(usedTickShapes++ );
		} else {
			Line2D newTick = new Line2D();
			tickShapes.add(newTick);
			usedTickShapes++ ;
			return newTick;
		}
	}

	/**
	 * Width a title adds beyond the label column. An inline title sits beside the labels, so only
	 * its excess counts. For example, a 40 pixel title next to 30 pixels of labels and an offset
	 * of 5 adds 5, and a narrower title adds 0.
	 */
	private double getTitleExtraWidth(AbstractGraphics bufferD, AxisTitle title) {
		TitleSettings titleSettings = title.getTitleSettings();
		double widthDiff = getTitleWidth(bufferD, title);
		if (titleSettings.getPosition() == TitlePosition.INLINE) {
			if (totalLabelWidth + labelSettings.getLabelOffset() >= 0) {
				widthDiff -= totalLabelWidth + labelSettings.getLabelOffset();
			}
			widthDiff = Math.max(0, widthDiff);
		}
		return widthDiff;
	}

	/**
	 * Width of one title: twice the title offset plus the width of the image in image mode, or of
	 * the rotated text bounds otherwise. A missing title string gives 0, except in image mode when
	 * a background image is set.
	 */
	private int getTitleWidth(AbstractGraphics bufferD, AxisTitle title) {
		String titleString = title.getTitle();
		TitleSettings titleSettings = title.getTitleSettings();
		RotatedLabelPainter painter = titleSettings.getTextPaintMode().getPainter();

		// visible only if label exists and has size
		int size = titleSettings.getOffset() * 2;

		if (paintStyle.getPaintMode(AxisPaintTags.TITLE) == PaintMode.IMAGE_PAINT) {
			Image image;
			if (getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() != null) {
				image = getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();
				if (image == null) {
					return size;
				}
			} else {
				if (titleString == null) {
					return 0;
				}
				image = FormulaPainter.getImage(titleString, titleSettings.getRotationAngle(),
						paintStyle.getForeground(AxisPaintTags.TITLE), getFont(AxisTextPaintTags.TITLE).getSize());
				if (image == null) {
					return size;
				}
			}
			size += image.getWidth(null);
			return size;
		}
		if (titleString == null || titleString.length() == 0) {
			return 0;
		}
		// The painter's rotation point is reset to the origin so the preferred bounds measure only
		// the rotated text and not its position.
		Graphics2DFallback.strategy.setHints(bufferD, paintStyle.getRenderingHints());
		painter = titleSettings.getTextPaintMode().getPainter();
		painter.setText(titleString);
		painter.setHorizontalAlignment(titleSettings.getHorizontalAlignment());
		painter.setVerticalAlignment(titleSettings.getVerticalAlignment());
		painter.setRotationAngle(titleSettings.getRotationAngle());
		Point2D rotationPoint = painter.getRotationPoint();
		rotationPoint = rotationPoint == null ? new Point2D() : rotationPoint;
		rotationPoint.set(0, 0);
		painter.setRotationPoint(rotationPoint);
		bufferD.setFont(getFont(AxisTextPaintTags.TITLE));
		Rectangle2D bounds2d = painter.getPreferredBounds(bufferD.getFontMetrics(getFont(AxisTextPaintTags.TITLE)));

		return (int) (size + bounds2d.width);
	}

	/**
	 * Gives titles without alignment a default: top vertical alignment for inline titles, centered
	 * otherwise, and centered horizontally. prepare calls this before any title is measured or
	 * drawn.
	 */
	private void prepareTitle(AbstractGraphics bufferD, AxisTitle title) {
		TitleSettings titleSettings = title.getTitleSettings();
		// pre-set alignment to default
		if (titleSettings.getVerticalAlignment() == null) {
			titleSettings.setVerticalAlignment(titleSettings.getPosition() == TitlePosition.INLINE ? Alignment.TOP : Alignment.CENTER);
		}
		if (titleSettings.getHorizontalAlignment() == null) {
			titleSettings.setHorizontalAlignment(Alignment.CENTER);
		}
	}

	private void resetTickShapes() {
		usedTickShapes = 0;
	}

	@Deprecated
	public static void setStackedYAxisMargin(Chart<Projector2D> chart, float margin) {
		if (chart instanceof Chart2D) {
			((Chart2D) chart).setStackedYAxisMargin(margin);
		}
	}

	@Override
	protected void drawAxis(AbstractGraphics bufferD) {

		Rectangle2D bounds = getBounds();
		Projector projector = getProjector();

		double y0 = ((Point2D) projector.project(tempPoint.set(0, 0), tempPoint)).y;
		double y2 = ((Point2D) projector.project(tempPoint.set(0, 1), tempPoint)).y;
		double x0 = getMappedValueCoord();
		double x1, x2;
		if (axisAlign == Alignment.LEFT) {
			x1 = x0 + bounds.width - 1;
			x2 = x0 + bounds.width - 1;
		} else {
			x1 = x0;
			x2 = x0;
		}
		tempLineShape.setLine(x1, y0, x2, y2);
		ShapePainter.paintOutline(bufferD, AxisPaintTags.AXIS, tempLineShape, style);
		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
		objectsMap.mapChartObject(this, AxisPaintTags.AXIS, bounds);
	}

	@Override
	public void drawLabels(AbstractGraphics bufferD, LinearLabelLayouter labelLayouter) {

		if (visibleLabels == null) {
			return;
		}
		Rectangle2D bounds = getBounds();
		// A right axis widens its label bounds by the axis width less the title width, plus the
		// tick length.
		if (axisAlign == Alignment.RIGHT) {
			bounds.width = bounds.width + (getWidth() - getTitleWidth(bufferD) + tickSettings.getTickLength());
		}
		if (labelLayouter != null) {
			labelLayouter.setVisibleRange(bounds.y, bounds.y + bounds.height);
			if (labelLayouter instanceof MultiLevelLabelLayouter) {
				MultiLevelLabelLayouter multiLabelLayouter = (MultiLevelLabelLayouter) labelLayouter;
				multiLabelLayouter.setAxisParams(axisOrientation, axisAlign);
				multiLabelLayouter.layout(visibleLabels);
				drawMultiLevelTicks(bufferD, multiLabelLayouter, getProjector(), bounds);
			} else {
				labelLayouter.layout(visibleLabels);
			}
		}
		drawLabels(bufferD, visibleLabels);
	}

	@Override
	protected void drawTicksLabels(AbstractGraphics bufferD, LinearLabelLayouter labelLayouter) {

		Projector2D projector = getProjector();
		Rectangle2D bounds = getBounds();

		resetTickShapes();

		visibleLabels = collectTickLabels(bufferD, labelLayouter, projector, bounds, true);

		ShapePainter.paintOutlines(bufferD, AxisPaintTags.TICKS, tickShapes, usedTickShapes, style);

	}

	@Override
	protected void drawTitle(AbstractGraphics bufferD, LinearLabelLayouter labelLayouter, AxisTitle title) {
		String titleString = title.getTitle();
		if (titleString == null || titleString.length() == 0) {
			return;
		}
		title.setParent(this);
		TitleSettings titleSettings = title.getTitleSettings();
		RotatedLabelPainter painter = titleSettings.getTextPaintMode().getPainter();
		painter.setText(titleString);
		painter.setHorizontalAlignment(titleSettings.getHorizontalAlignment());
		painter.setVerticalAlignment(titleSettings.getVerticalAlignment());
		painter.setRotationAngle(titleSettings.getRotationAngle());
		Point2D rotationPoint = painter.getRotationPoint();
		rotationPoint = rotationPoint == null ? new Point2D() : rotationPoint;
		rotationPoint.set(0, 0);
		painter.setRotationPoint(rotationPoint);

		int width = getTitleWidth(bufferD, title);
		int titleOffset = titleSettings.getOffset();
		int tickLength = getTickLength();
		// The label column width plus label offset and outside tick length is only used to place a
		// non-inline title on a right axis. For example, labels 40 wide, offset 3 and outside
		// ticks of 5 put the title 48 plus titleOffset pixels from the axis.
		double offset = totalLabelWidth + labelSettings.getLabelOffset();
		if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
			offset += tickLength;
		}
		if (offset < 0) {
			offset = 0;
		}

		Rectangle2D bounds = getBounds();
		bounds.width = width - titleOffset;
		Font titleFont = title.getFont(AxisTextPaintTags.TITLE);
		bufferD.setFont(titleFont);

		bufferD.setColor(title.textStyle.getColor(AxisTextPaintTags.TITLE));

		// set ruler position
		if (titleSettings.getPosition() == TitlePosition.INLINE) {
			double tickLengthInline = 0;
			if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
				tickLengthInline = getTickLength();
			}
			if (axisAlign == Alignment.RIGHT) {
				bounds.x = mappedValueCoord + tickLengthInline + titleOffset;
			} else {
				bounds.x = mappedValueCoord - tickLengthInline + getWidth() - width;
			}
		} else {
			if (axisAlign == Alignment.RIGHT) {
				bounds.x = mappedValueCoord + offset + titleOffset;
			} else {
				bounds.x = mappedValueCoord + titleOffset;
			}
		}

		Projector projector = getProjector();
		// Here the projection runs into pt2D1 and pt2D2, not the scratch point. Projecting (1, 1)
		// gives y1 at the top end of the axis.
		projector.project(pt2D1.set(0, 0), pt2D1);
		double y0 = pt2D1.y;
		projector.project(pt2D2.set(1, 1), pt2D2);
		double y1 = pt2D2.y;

		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
		boolean objectsMapping = !(objectsMap instanceof NullChartObjectsMap);

		PaintStyle paintStyle = (PaintStyle) title.getStyle(StyleType.PAINT);

		if (paintStyle.getPaintMode(AxisPaintTags.TITLE) == PaintMode.IMAGE_PAINT) {
			if (paintStyle.getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() == null) {
				if (titleString != null) {
					Image image = FormulaPainter.getImage(titleString, titleSettings.getRotationAngle(), this.paintStyle.getForeground(AxisPaintTags.TITLE), titleFont.getSize());
					if (image != null) {
						Rectangle2D titleBounds2d = new Rectangle2D(bounds);
						titleBounds2d.height = image.getHeight(null);

						if (titleSettings.getVerticalAlignment() == Alignment.TOP) {
							titleBounds2d.y = y1;
						} else if (titleSettings.getVerticalAlignment() == Alignment.BOTTOM) {
							titleBounds2d.y = y0 - titleBounds2d.height;
						} else { // CENTER
							titleBounds2d.y = titleBounds2d.y + bounds.height * 0.5 - titleBounds2d.height * 0.5;
						}

						Area titleArea = new Area(titleBounds2d);
						labelLayouter.setTitleArea(titleArea);
						// The visible label range starts below the image height, so labels do not
						// overlap an image title.
						labelLayouter.setVisibleRange(bounds.y + titleBounds2d.height, bounds.y + bounds.height);
						bufferD.drawImage(image, titleBounds2d.x, titleBounds2d.y, null);
						if (objectsMapping) {
							objectsMap.mapChartObject(title, AxisTextPaintTags.TITLE, titleBounds2d);
							objectsMap.mapChartObject(title, AxisPaintTags.TITLE, titleBounds2d);
						}
					} else {
						System.err.println("You don't have JMathTeX library to paint formulas.");
					}
				}
			} else {
				ShapePainter.paint(bufferD, AxisPaintTags.TITLE, paintStyle.getPaintMode(AxisPaintTags.TITLE), bounds, title.getFullStyle());
				if (objectsMapping) {
					objectsMap.mapChartObject(title, AxisPaintTags.TITLE, bounds);
				}
			}
		} else {
			if (titleString == null || painter == null) {
				return;
			}
			// The text is first fitted to the full height of the axis, then moved to the top or
			// bottom for those alignments; a centered title keeps the fitted y.
			bounds.y = y1;
			bounds.height = y0 - y1;
			rotationPoint = painter.getRotationPoint();
			rotationPoint = rotationPoint == null ? new Point2D() : rotationPoint;
			rotationPoint.set(bounds.x, bounds.y);
			painter.setRotationPoint(rotationPoint);
			bounds = painter.findBounds(bufferD, bounds);
			if (titleSettings.getVerticalAlignment() == Alignment.TOP) {
				bounds.y = y1;
			} else if (titleSettings.getVerticalAlignment() == Alignment.BOTTOM) {
				bounds.y = y0 - bounds.height;
			}

			FontMetrics fontMetrics = bufferD.getFontMetrics();
			Area fullArea = painter.getFullArea(fontMetrics);
			// The title's full area goes to the layouter so labels can be kept clear of it. Its
			// background is painted before the text.
			labelLayouter.setTitleArea(fullArea);
			ShapePainter.paint(bufferD, AxisTextPaintTags.TITLE, paintStyle.getPaintMode(AxisPaintTags.TITLE), fullArea, title.getFullStyle());
			rotationPoint.set(bounds.x, bounds.y);
			painter.setRotationPoint(rotationPoint);
			painter.paint(bufferD, bounds);
			if (objectsMapping) {
				objectsMap.mapChartObject(title, AxisPaintTags.TITLE, bounds);
				objectsMap.mapChartObject(title, AxisTextPaintTags.TITLE, bounds);
			}
		}
	}

	@Override
	protected Rectangle2D getActiveArea() {
		Projector projector = getProjector();
		projector.project(tempPoint.set(0, 1), tempPoint);
		double x1 = tempPoint.x;
		double y1 = tempPoint.y;
		projector.project(tempPoint.set(1, 0), tempPoint);
		double x2 = tempPoint.x;
		double y2 = tempPoint.y;
		Rectangle2D activeRect;
		if (axisAlign == Alignment.RIGHT) {
			activeRect = new Rectangle2D(x1, y1, x2 - x1 + getWidth(), y2 - y1);
		} else {
			activeRect = new Rectangle2D(x1 - getWidth(), y1, x2 - x1 + getWidth(), y2 - y1);
		}
		return activeRect;
	}

	@Override
	public Insets getPreferredInsets() {
		return new Insets((int) verticalInsets, labelSettings.getLabelOffset(), (int) verticalInsets, labelSettings.getLabelOffset());
	}

	public Axis2DY getStackAxis2DY() {
		return stackBaseAxis;
	}

	/**
	 * Width of the widest title; 0 when there are no titles.
	 */
	public int getTitleWidth(AbstractGraphics bufferD) {
		int width = 0;
		List<AxisTitle> titles = getTitles();
		int count = titles.size();
		for (int i = 0; i < count; i++ ) {
			width = Math.max(width, getTitleWidth(bufferD, titles.get(i)));
		}
		return width;
	}

	@Override
	public AbstractAxisLabel[] getVisibleLabels() {
		return visibleLabels;
	}

	public double getWidth() {
		return preferredWidth;
	}

	@Override
	protected Axis2D[] getZoomableAxes() {
		List<Axis2D> zoomable = new ArrayList<>();
		if (getChart() == null) {
			return new Axis2D[0];
		}
		Axis2D[] yAxes = ((Chart2D) getChart()).getYAxes();
		for (Axis2D axe : yAxes) {
			if (axe instanceof Axis2DY && axe.isZoomingEnabled()) {
				zoomable.add(axe);
			}
		}
		return zoomable.toArray(new Axis2D[zoomable.size()]);
	}

	@Override
	public void prepare(AbstractGraphics bufferD) {
		if (getChart() == null) {
			return;
		}
		Graphics2DFallback.strategy.setHints(bufferD, this.paintStyle.getRenderingHints());
		Rectangle2D bounds = getChart().getBounds();
		double preferredHeight = 0;
		SimpleProjector2D projector = new SimpleProjector2D();
		projector.setProjectionArea(bounds);

		Color labelColor = textStyle.getColor(AxisTextPaintTags.LABEL);

		if (labelColor != null) {
			LinearLabelLayouter labelLayouter = (LinearLabelLayouter) labelSettings.getLabelLayouter().clone();
			if (labelLayouter != null) {
				labelLayouter.setVisibleRange(bounds.y, bounds.y + bounds.height);
				if (labelLayouter instanceof MultiLevelLabelLayouter) {
					MultiLevelLabelLayouter multiLabelLayouter = (MultiLevelLabelLayouter) labelLayouter;
					multiLabelLayouter.setAxisParams(axisOrientation, axisAlign);
					multiLabelLayouter.prepare(collectTickLabels(bufferD, labelLayouter, projector, bounds, false));
					preferredWidth = multiLabelLayouter.getPreferredWidth();
					maxLabelWidth = multiLabelLayouter.getMaxLevelLabelSize();
				} else {
					labelLayouter.prepare(collectTickLabels(bufferD, labelLayouter, projector, bounds, false));
					maxLabelWidth = labelLayouter.getPreferredWidth();
					preferredWidth = maxLabelWidth;
				}
				totalLabelWidth = preferredWidth;
				preferredHeight = labelLayouter.getPreferredHeight();
				verticalInsets = Math.ceil(preferredHeight * 0.5) + 1;
			} else {
				maxLabelWidth = 0;
				preferredWidth = 0;
				totalLabelWidth = 0;
				verticalInsets = 0;
			}
			preferredWidth += labelSettings.getLabelOffset() * 2;
			if (preferredWidth < 0) {
				preferredWidth = 0;
			}
			if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
				preferredWidth += getTickLength();
			}
		} else {
			preferredWidth = 0;
			if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
				preferredWidth = getTickLength();
			}
		}

		List<AxisTitle> titles = getTitles();
		int count = titles.size();
		AxisTitle title;
		double maxHeight = 0;
		for (int i = 0; i < count; i++ ) {
			title = titles.get(i);
			prepareTitle(bufferD, title);
			maxHeight = Math.max(maxHeight, getTitleExtraWidth(bufferD, title));
		}
		preferredWidth += maxHeight;

	}

	public void setStackAxis2DY(Axis2DY stackAxis2dy) {
		this.stackBaseAxis = stackAxis2dy;
	}

	@Override
	public void setTitle(int index, AxisTitle title) {
		title.getTitleSettings().setRotationAngle(Math.toRadians(-90));
		super.setTitle(index, title);
	}

}
