/*
 * Draws a nested marker together with a text label box and an optional line joining the two.
 * setEntity supplies the label text and finds the owning Chart, and setLocation moves this marker
 * and the nested one. prepare then computes labelBounds from the projected location, the text
 * size, the offsets and the alignment mode, and draw paints in order: connection line, nested
 * marker, optional background, outline, then text. labelBounds, the lazily built cachedFullBounds
 * and several scratch geometry objects are shared state that is reused between calls.
 * applyConstraints runs this whole cycle once for each constraint.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * LabeledMarker is a composite of marker and label.
 */
public class LabeledMarker extends AbstractTextMarker {
  private static final long serialVersionUID = 7434295174726849810L;

  /**
   * When null, drawConnectionLine draws nothing, so the label is shown without a line to its
   * marker.
   */
  private Color connectionColor;

  /**
   * Label bounds, calculated at "prepare".
   */
  protected Rectangle2D labelBounds = new Rectangle2D();

  /**
   * X offset of label bounds from marker projected location.
   */
  protected int offsetX = 0;

  /**
   * Y offset of label bounds from marker projected location.
   */
  protected int offsetY = -6;

  /**
   * Nested marker.
   */
  protected Marker nestedMarker;

  /**
   * False means prepare uses only the sign of each offset to choose a side of the location. True,
   * which is set by setLabelAlignment and never cleared in this class, means prepare aligns the
   * box by the two alignment fields and then adds the offsets as plain shifts.
   */
  protected boolean useLabelAlignWithOffset = false;

  protected Alignment verticalLabelAlignment = Alignment.TOP;

  protected Alignment horizontalLabelAlignment = Alignment.CENTER;

  /**
   * The union of labelBounds and the nested marker's bounds, built on demand by getBounds.
   * setLocation and reset set it to null so that it is rebuilt.
   */
  private Rectangle2D cachedFullBounds;

  /**
   * Scratch objects reused on every draw. The points returned by getIntersectionPoint and
   * getLinesIntersectionPoint are these shared instances and are overwritten by the next call.
   */
  private Point2D tempPoint3;
  private Point2D tempPoint2D;
  private Rectangle2D tempRec;
  private Point2D tempPoint2;
  private Line2D tempLine;

  /**
   * Creates labeled marker with given nested marker.
   * @param marker marker
   * @param model meta data model
   */
  public LabeledMarker(Marker marker, MetaDataModel model) {
    this.nestedMarker = marker;
    // The text starts out null and is centred inside the label box until setTextAlignment changes
    // it; setEntity supplies the text.
    this.painter = new TextPainter(null, Alignment.CENTER, Alignment.CENTER);
    this.metaModel = model;
  }

  /**
   * Creates labeled marker with an empty nested marker.
   * @param model meta data model
   */
  public LabeledMarker(MetaDataModel model) {
    this(new NullMarker(), model);
  }

  /**
   * Treats the line through loc and the box centre as infinite and intersects it with each side of
   * the box. Among the sides it hits, it keeps the one with the smallest
   * Line2D.getPointDistanceToLine value from loc. It returns null only if every side is missed.
   * For box (0,0,40,20) and loc (20,-30), the left and right sides are parallel to the line and
   * give null. The top side gives (20,0) and the bottom side gives (20,20), and the top side is
   * kept.
   */
  private Point2D getIntersectionPoint(Point2D loc, Rectangle2D bounds) {
    if (tempPoint2 == null) {
      tempPoint2 = new Point2D(bounds.x + bounds.width / 2.0, bounds.y + bounds.height / 2.0);
    } else {
      tempPoint2.set(bounds.x + bounds.width / 2.0, bounds.y + bounds.height / 2.0);
    }
    Point2D center = tempPoint2;
    double distance = Double.MAX_VALUE;
    Point2D resultAreaPoint = null;
    if (tempPoint3 == null) {
      tempPoint3 = new Point2D();
    }
    // left side
    Point2D tmp =
        getLinesIntersectionPoint(loc.x, loc.y, center.x, center.y, bounds.x, bounds.y, bounds.x,
            bounds.y + bounds.height);
    if (tmp != null) {
      // The point must be copied, because tmp is tempPoint2D and the next
      // getLinesIntersectionPoint call overwrites it.
      tempPoint3.set(tmp);
      resultAreaPoint = tempPoint3;
      distance =
          Line2D.getPointDistanceToLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height,
              loc.x, loc.y);
    }
    // top side
    tmp =
        getLinesIntersectionPoint(loc.x, loc.y, center.x, center.y, bounds.x, bounds.y, bounds.x
            + bounds.width, bounds.y);
    if (tmp != null) {
      double d =
          Line2D.getPointDistanceToLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y,
              loc.x, loc.y);
      // A later side replaces the current one only when it is strictly nearer by DoubleComparator.
      // On a tie the side tested earlier wins, in the order left, top, right, bottom.
      if (!DoubleComparator.equals(Math.min(distance, d), distance)) {
        distance = d;
        tempPoint3.set(tmp);
        resultAreaPoint = tempPoint3;
      }
    }
    // right side
    tmp =
        getLinesIntersectionPoint(loc.x, loc.y, center.x, center.y, bounds.x + bounds.width,
            bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
    if (tmp != null) {
      double d =
          Line2D.getPointDistanceToLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width,
              bounds.y + bounds.height, loc.x, loc.y);
      if (!DoubleComparator.equals(Math.min(distance, d), distance)) {
        distance = d;
        tempPoint3.set(tmp);
        resultAreaPoint = tempPoint3;
      }
    }
    // bottom side
    tmp =
        getLinesIntersectionPoint(loc.x, loc.y, center.x, center.y, bounds.x, bounds.y
            + bounds.height, bounds.x + bounds.width, bounds.y + bounds.height);
    if (tmp != null) {
      double d =
          Line2D.getPointDistanceToLine(bounds.x, bounds.y + bounds.height, bounds.x + bounds.width,
              bounds.y + bounds.height, loc.x, loc.y);
      if (!DoubleComparator.equals(Math.min(distance, d), distance)) {
        distance = d;
        tempPoint3.set(tmp);
        resultAreaPoint = tempPoint3;
      }
    }

    return resultAreaPoint;
  }

  /**
   * Intersects the infinite line through (x1,y1) and (x2,y2) with the segment from (x3,y3) to
   * (x4,y4). The first line is not clamped, so the hit may lie beyond either of its end points.
   * The result is the shared tempPoint2D.
   */
  private Point2D getLinesIntersectionPoint(double x1, double y1, double x2, double y2, double x3,
                                            double y3, double x4, double y4) {
    //line1: x1, y1, x2, y2
    //line2: x3, y3, x4, y4
    double denominator = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
    // An exact zero means the lines are parallel or coincident, and no single point exists.
    if (denominator == 0) {
      return null;
    }
    double a = y1 - y3;
    double b = x1 - x3;
    double numerator1 = (x4 - x3) * a - (y4 - y3) * b;
    // ta is the position along the first line. Take loc (20,-30), centre (20,10) and top side
    // (0,0)-(40,0): denominator = 0*0 - 40*40 = -1600, numerator1 = 40*(-30) - 0*20 = -1200, so ta
    // = 0.75. That gives x = 20 and y = -30 + 0.75*40 = 0.
    double ta = numerator1 / denominator;
    double x = x1 + ta * (x2 - x1);
    double y = y1 + ta * (y2 - y1);
    // intersection must lie on the second segment
    if ((x3 <= x4 && (x < x3 || x > x4)) || (x4 <= x3 && (x < x4 || x > x3))
        || (y3 <= y4 && (y < y3 || y > y4)) || (y4 <= y3 && (y < y4 || y > y3))) {
      return null;
    }
    if (tempPoint2D == null) {
      tempPoint2D = new Point2D(x, y);
    } else {
      tempPoint2D.set(x, y);
    }
    return tempPoint2D;

  }

  /**
   * For each constraint: position the marker, compute the label box from zero offsets, hand the
   * box to label-aware constraints, then reset. Reset clears the text, the chart and the cached
   * bounds before the next constraint.
   */
  @Override
  public void applyConstraints(MarkerConstraints[] constraints, AbstractGraphics graphics,
                               Projector projector) {
    for (MarkerConstraints constraint : constraints) {
      constraint.applyTo(this, projector);
      // Any offset set earlier is discarded, so when alignment mode is off the label is centred on
      // the location.
      setOffset(0, 0); // reset offset
      prepare(graphics);
      if (constraint instanceof LabeledMarkerConstraints) {
        ((LabeledMarkerConstraints) constraint).setLabelBounds(getLabelBounds());
      }
      reset();
    }
  }

  @Override
  public void dispose() {
    // After this call labelBounds and nestedMarker are null, so the marker must not be prepared or
    // drawn again.
    super.dispose();
    labelBounds = null;
    nestedMarker = null;
    connectionColor = null;
  }

  @Override
  public void draw(AbstractGraphics graphics, SeriesPaintTags seriesPaintTags,
                   Style style) {
    if (!isVisible()) {
      return;
    }
    // The union of the label and the nested marker. When it misses the clip, nothing is painted
    // and nothing is mapped.
    Rectangle2D myShapeBounds = getBounds();
    Rectangle2D clipBounds = graphics.getClipBounds();
    if (clipBounds.intersects(myShapeBounds)) {
      drawConnectionLine(graphics);
      drawNestedMarker(graphics, seriesPaintTags, style);

      // The background is filled only when the style has a background. tempRec is a reused copy of
      // labelBounds.
      if (style.getPaintStyle().getBackground() != null) {
        if (tempRec == null) {
          tempRec =
              new Rectangle2D(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
        } else {
          tempRec.setFrame(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
        }
        ShapePainter
            .paintFill(graphics, MarkerTextPaintTags.DEFAULT, PaintMode.FILL_PAINT, tempRec, style);
      }

      // The outline rectangle is one smaller than labelBounds in width and height. The same
      // rectangle is registered through mapChartObject.
      Rectangle2D labelBorderShape =
          new Rectangle2D(labelBounds.x, labelBounds.y, labelBounds.width - 1,
                          labelBounds.height - 1);
      AbstractPaintTags paintTags;
      // In focus painting, the outline and the mapped region use FOCUS tags; otherwise they use
      // the marker text defaults.
      if (seriesPaintTags == SeriesPaintTags.FOCUS) {
        ShapePainter.paintOutline(graphics, SeriesPaintTags.FOCUS, labelBorderShape, style);
        paintTags = SeriesPaintTags.FOCUS;
      } else {
        ShapePainter.paintOutline(graphics, MarkerTextPaintTags.DEFAULT, labelBorderShape, style);
        paintTags = MarkerTextPaintTags.DEFAULT;
      }
      mapChartObject(paintTags, labelBorderShape);
      // The text is painted last, so it lies over the fill and the outline.
      drawMarkerText(graphics, style);
    }
  }

  /**
   * Needs a chart, which setEntity finds among the entity's ancestors and reset clears, and a
   * connection colour. The line runs from the point where the box edge meets the line to the
   * centre, to the marker location, and the previous colour is restored afterwards.
   */
  protected void drawConnectionLine(AbstractGraphics graphics) {
    if (chart == null || connectionColor == null) {
      return;
    }
    Point2D point = getIntersectionPoint(projectedLocation, labelBounds);
    if (point != null) {
      Color color = graphics.getColor();
      graphics.setColor(connectionColor);
      if (tempLine == null) {
        tempLine =
            new Line2D(point.x, point.y, projectedLocation.x, projectedLocation.y);
      } else {
        tempLine.setLine(point.x, point.y, projectedLocation.x, projectedLocation.y);
      }
      graphics.draw(tempLine);
      graphics.setColor(color);
    }
  }

  protected void drawMarkerText(AbstractGraphics graphics, Style style) {
    // The colour comes from the style passed in, but the font comes from this marker's textStyle.
    // Only the font is restored afterwards.
    Color color = style.getTextStyle().getColor(MarkerTextPaintTags.LABEL);
    Font font = textStyle.getFont(MarkerTextPaintTags.LABEL);
    Font saveFont = graphics.getFont();
    graphics.setColor(color);
    graphics.setFont(font);

    painter.paint(graphics, labelBounds);
    graphics.setFont(saveFont);
  }

  protected void drawNestedMarker(AbstractGraphics graphics, SeriesPaintTags seriesPaintTags,
                                  Style style) {
    // The nested marker records its regions into this marker's chart object map.
    nestedMarker.setChartObjectsMap(map);
    nestedMarker.draw(graphics, seriesPaintTags);
  }

  @Override
  public Rectangle2D getBounds() {
    // A nested bound of zero width and height is not merged, so it cannot stretch the union toward
    // its position.
    if (cachedFullBounds == null) {
      cachedFullBounds = new Rectangle2D(labelBounds);
      Rectangle2D bounds = nestedMarker.getBounds();
      if (!(bounds.width == 0 && bounds.height == 0)) {
        cachedFullBounds.add(bounds);
      }
    }
    return cachedFullBounds;
  }

  public Color getConnectionColor() {
    return connectionColor;
  }

  public Alignment getHorizontalLabelAlignment() {
    return horizontalLabelAlignment;
  }

  public Rectangle2D getLabelBounds() {
    return labelBounds;
  }

  public Marker getNestedMarker() {
    return nestedMarker;
  }

  public Alignment getVerticalLabelAlignment() {
    return verticalLabelAlignment;
  }

  /**
   * Measures the text with the textStyle font and places the box around projectedLocation. In
   * non-alignment mode the box starts centred and a non-zero offset moves it fully to one side,
   * with the offset as the gap. With x = 100, width 40 and offsetX = 5: 80 + 20 + 5 = 105. With
   * the default offsetY of -6, height 12 and y = 50: 44 - 6 - 6 = 32, so the bottom edge sits at
   * 44, 6 above the location.
   */
  @Override
  public void prepare(AbstractGraphics graphics) {
    FontMetrics metrics = graphics.getFontMetrics(textStyle.getFont());
    Dimension textSize = painter.getMinimumSize(metrics);

    if (useLabelAlignWithOffset) {
      // LEFT puts the box's right edge at the location and RIGHT puts its left edge there.
      switch (horizontalLabelAlignment) {
        case LEFT:
          labelBounds.x = projectedLocation.x - textSize.width;
          break;
        case RIGHT:
          labelBounds.x = projectedLocation.x;
          break;
        case CENTER:
        default:
          labelBounds.x = projectedLocation.x - textSize.width / 2;
          break;
      }
      labelBounds.x += offsetX;
    } else {
      labelBounds.x = projectedLocation.x - textSize.width / 2;
      if (offsetX < 0) {
        labelBounds.x += -textSize.width / 2 + offsetX;
      }
      if (offsetX > 0) {
        labelBounds.x += (textSize.width / 2 + offsetX);
      }
    }

    if (useLabelAlignWithOffset) {
      // TOP puts the box's bottom edge at the location, so the label sits above it, and BOTTOM
      // puts its top edge there.
      switch (verticalLabelAlignment) {
        case BOTTOM:
          labelBounds.y = projectedLocation.y;
          break;
        case CENTER:
          labelBounds.y = projectedLocation.y - textSize.height / 2;
          break;
        case TOP:
        default:
          labelBounds.y = projectedLocation.y - textSize.height;
          break;
      }
      labelBounds.y += offsetY;
    } else {
      labelBounds.y = projectedLocation.y - textSize.height / 2;
      if (offsetY < 0) {
        labelBounds.y += (-textSize.height / 2 + offsetY);
      }
      if (offsetY > 0) {
        labelBounds.y += (textSize.height / 2 + offsetY);
      }
    }

    labelBounds.width = textSize.width;
    labelBounds.height = textSize.height;
    // The nested marker is prepared after the label and independently of it.
    nestedMarker.prepare(graphics);
  }

  @Override
  public void reset() {
    // After this the text is null, no connection line is drawn until setEntity runs again, and
    // getBounds rebuilds its union.
    painter.setText(null);
    nestedMarker.reset();
    chart = null;
    cachedFullBounds = null;
  }

  public void setConnectionColor(Color connectionColor) {
    this.connectionColor = connectionColor;
  }

  /**
   * Sets chart entity element to marker.
   *
   * @param entity chart entity
   */
  @Override
  public void setEntity(ChartEntity entity) {
    // A null entity gives empty text and no chart. Otherwise the search walks the parent chain and
    // stops at the first Chart.
    setText(entity == null ? "" : entity.getShortDescription());

    ChartEntity e = entity;
    chart = null;
    while (e != null) {
      if (e instanceof Chart) {
        chart = (Chart) e;
        break;
      }
      e = e.getParentEntity();
    }
    nestedMarker.setEntity(entity);
  }

  public void setLabelAlignment(Alignment horizontalAlignment, Alignment verticalAlignment) {
    this.horizontalLabelAlignment = horizontalAlignment;
    this.verticalLabelAlignment = verticalAlignment;
    this.useLabelAlignWithOffset = true;
  }

  @Override
  public void setLocation(Projector projector, GeneralPoint point) {
    super.setLocation(projector, point);
    // Both markers share one location. The cached union is dropped because the nested marker's
    // bounds may have moved.
    nestedMarker.setLocation(projector, point);
    cachedFullBounds = null;
  }

  /**
   * Sets marker label offset relative to its location.
   *
   * @param x X offset
   * @param y Y offset
   */
  public void setOffset(int x, int y) {
    // These values take effect at the next prepare. applyConstraints overwrites them with zero.
    this.offsetX = x;
    this.offsetY = y;
  }

  protected void setText(String text) {
    painter.setText(text);
  }

  @Override
  public void setTextAlignment(Alignment horizontalAlignment, Alignment verticalAlignment) {
    painter.setHorizontalAlignment(horizontalAlignment);
    painter.setVerticalAlignment(verticalAlignment);
  }
}
