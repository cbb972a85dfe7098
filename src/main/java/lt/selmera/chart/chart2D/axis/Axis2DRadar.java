/*
 * Renders one axis of a radar chart: optional mark labels along its ray, and a title placed beyond
 * the grid at the ray's angle. drawAxis is empty, because RadarAxisSet paints the rays before
 * calling draw on each axis. The index field ties this axis to its position in the RadarMapper;
 * drawLabels uses it to map mark values and drawTitle uses it to compute the angle. setTitle
 * forces centred alignment, so the title box is centred on that projected point.
 */
package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.RadarMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.RotatedLabelPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.FormulaPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Axis for radar style.
 * 
 */
public class Axis2DRadar extends Axis2D {

  private static final long serialVersionUID = -5831883885368019734L;
  /**
   * Position of this axis among the radar mapper's axes. It sets both the angle of the title and
   * the axis along which mark values are mapped.
   */
  private int index;
  /**
   * Off by default. RadarAxisSet turns it on for its first axis only, so marks are labelled along
   * a single ray.
   */
  private boolean showLabels = false;

  /**
   * @param mapper
   * @param orientation
   */
  public Axis2DRadar(AxisMapper mapper, Orientation orientation) {
    super(mapper, orientation);
    initSettings();
  }

  /**
   * @param mapper
   * @param orientation
   * @param labelSettings
   * @param titleSettings
   */
  public Axis2DRadar(AxisMapper mapper, Orientation orientation, MetaDataModel labelSettings, DataModel titleSettings) {
    super(mapper, orientation, labelSettings, titleSettings);
    initSettings();
  }

  private void initSettings() {
    arrowSettings.setDrawArrow(false);
  }

  /**
   * Left empty because the ray for this axis is painted by RadarAxisSet.draw.
   */
  @Override
  protected void drawAxis(AbstractGraphics g) {
  }

  @Override
  protected void drawLabels(AbstractGraphics g, LinearLabelLayouter daLayouter) {
    ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
    Point2D p = new Point2D();

    // Font and colour are saved first and restored after the loop, so label styling does not carry
    // over into later painting.
    if (showLabels) {
      Color oldColor = g.getColor();
      Font oldFont = g.getFont();
      TextPainter layout = labelSettings.getTextPaintMode().getPainter();
      g.setFont(getFont(AxisTextPaintTags.LABEL));
      AxisScale scale = mapper.getScale();

      FontMetrics fm = g.getFontMetrics();

      Rectangle2D boundary = new Rectangle2D();
      for (int i = 0, markCount = scale.getMarkCount(); i < markCount; i++) {
        RadarMapper argMap = (RadarMapper) mapper;

        // Each mark value from the scale is mapped along axis index by the RadarMapper and then
        // projected to the screen point p. The mapper must be a RadarMapper or the cast throws.
        getChart().projector().project(argMap.mapAxis(index, scale.mapMark(i), null), p);

        String label = scale.getLabelAt(i, getChart().getLocale());
        layout.setText(label);

        int width = fm.stringWidth(label);
        int height = fm.getAscent();

        // The box starts a quarter of the font height to the right of p and moves up by half the
        // ascent less the descent, using integer division. With height 16, ascent 12 and descent
        // 3, x is p.x + 4 and y is p.y - 3.
        boundary.setFrame(p.x + fm.getHeight() / 4, p.y + height / 2 - fm.getAscent() + fm.getDescent(), width, height);

        // The painter computes the final text bounds from this box, and those bounds are then used
        // for the fill, the outline, the text and the object mapping.
        Rectangle2D bounds = layout.findBounds(g, boundary);

        ShapePainter.paintFill(g, AxisPaintTags.LABEL, getPaintStyle().getPaintMode(AxisPaintTags.LABEL), bounds, style);
        ShapePainter.paintOutline(g, AxisPaintTags.LABEL, bounds, style);

        Color color = textStyle.getColor(AxisTextPaintTags.LABEL);
        if (color != null) {
          g.setColor(color);
        }

        layout.paint(g, bounds);

        objectsMap.mapChartObject(this, AxisPaintTags.LABEL, bounds);
        objectsMap.mapChartObject(this, AxisTextPaintTags.LABEL, bounds);
      }

      g.setFont(oldFont);
      g.setColor(oldColor);
    }
  }

  protected void drawTicksLabels(AbstractGraphics g, LinearLabelLayouter daLayouter) {
  }

  @Override
  protected void drawTitle(AbstractGraphics g, LinearLabelLayouter daLayouter, AxisTitle t) {
    String title = t.getTitle();
    if (title == null || title.length() == 0) {
      return;
    }

    t.setParent(this);
    TitleSettings ts = t.getTitleSettings();
    RotatedLabelPainter titleLayout = ts.getTextPaintMode().getPainter();
    titleLayout.setText(title);
    titleLayout.setHorizontalAlignment(ts.getHorizontalAlignment());
    titleLayout.setVerticalAlignment(ts.getVerticalAlignment());
    titleLayout.setRotationAngle(ts.getRotationAngle());
    Point2D rotationPoint = titleLayout.getRotationPoint();
    if (rotationPoint == null) {
      rotationPoint = new Point2D();
    }
    rotationPoint.set(0, 0);
    titleLayout.setRotationPoint(rotationPoint);

    Font titleFont = t.getFont(AxisTextPaintTags.TITLE);

    g.setFont(t.getFont(AxisTextPaintTags.TITLE));
    g.setColor(t.textStyle.getColor(AxisTextPaintTags.TITLE));

    Projector projector = getProjector();
    RadarMapper rm = (RadarMapper) mapper;
    Point2D point = new Point2D();
    // Uses the same angle formula as the rays in RadarAxisSet.draw, so the title lines up with its
    // axis. With 5 axes and an initial position of 0, index 2 gives 4π/5.
    final double angle = index * (2 * Math.PI) / rm.getAxisCount() + rm.getInitAxisPosition();
    // title sits slightly outside the grid radius (0.4)
    projector.project(new PolarPoint(angle, 0.4 * 1.1), point);

    double x = point.getX(), y = point.getY();
    Rectangle2D rect = new Rectangle2D(x, y, 0, 0);
    ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
    boolean isRegistrationRequired = !(objectsMap instanceof NullChartObjectsMap);

    // Outside image mode the title is text. Its full area is handed to the layouter, the
    // background is painted over that area, and the text is drawn in the found bounds.
    if (paintStyle.getPaintMode(AxisPaintTags.TITLE) != PaintMode.IMAGE_PAINT) {
      if (title != null && titleLayout != null) {
        Rectangle2D r = titleLayout.findBounds(g, rect);
        Area bounds = titleLayout.getFullArea(g.getFontMetrics());
        daLayouter.setTitleArea(bounds);

        ShapePainter.paint(g, AxisPaintTags.TITLE, getPaintStyle().getPaintMode(AxisPaintTags.TITLE), bounds,
            style);
        titleLayout.paint(g, r);

        if (isRegistrationRequired) {
          objectsMap.mapChartObject(this, AxisPaintTags.TITLE, r);
          objectsMap.mapChartObject(this, AxisTextPaintTags.TITLE, r);
        }
      }
    } else {
      // In image mode a background image, when set, replaces the text. The rectangle takes the
      // image's size at the projected point and is registered against the title object t rather
      // than this axis.
      if (paintStyle.getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() != null) {
        Image img = paintStyle.getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();
        rect.width = img.getWidth(null);
        rect.height = img.getHeight(null);
        ShapePainter.paint(g, AxisPaintTags.TITLE, paintStyle.getPaintMode(AxisPaintTags.TITLE), rect, style);

        if (isRegistrationRequired) {
          objectsMap.mapChartObject(t, AxisPaintTags.TITLE, rect);
        }
      } else {
        if (title != null) {
          // With no background image set, the title is rendered as a formula image by
          // FormulaPainter, sized from the title font.
          Image img = FormulaPainter.getImage(title, 0, paintStyle.getForeground(AxisPaintTags.TITLE), titleFont
              .getSize());
          if (img != null) {
            Rectangle2D r = new Rectangle2D(rect);

            r.width = img.getWidth(null);
            r.height = img.getHeight(null);
            // Because rect has zero width, this moves the image left by half its width and centres
            // it on the point; a 40-pixel image at x 200 starts at 180.
            r.x += rect.width * 0.5 - r.width * 0.5;
            daLayouter.setTitleArea(new Area(r));

            daLayouter.setVisibleRange(
                rect.y + r.height,
                rect.y + rect.height);

            g.drawImage(img, r.x, r.y, null);

            if (isRegistrationRequired) {
              objectsMap.mapChartObject(t, AxisPaintTags.TITLE, r);
              objectsMap.mapChartObject(t, AxisTextPaintTags.TITLE, r);
            }
          } else {
            // A null formula image is only reported on standard error, and nothing is painted or
            // registered.
            System.err.println("You don't have JMathTeX library to paint formulas.");
          }
        }
      }
    }
  }

  protected Axis2D[] getZoomableAxes() {
    return null;
  }

  public AbstractAxisLabel[] getVisibleLabels() {
    return null;
  }

  /**
   * @return the index
   */
  public int getIndex() {
    return index;
  }

  public Projector2D getProjector() {
    // Each call clones the chart projector, and the clone must be a Projector2D or the cast
    // throws.
    return (Projector2D) getChart().projector().clone();
  }

  @Override
  public void setTitle(int axis, AxisTitle t) {
    TitleSettings ts = t.getTitleSettings();
    // Both alignments are forced to centre before delegating, so drawTitle centres the title on
    // the point projected beyond its ray.
    ts.setVerticalAlignment(Alignment.CENTER);
    ts.setHorizontalAlignment(Alignment.CENTER);

    super.setTitle(axis, t);
  }

  /**
   * @return the showLabels
   */
  public boolean isShowLabels() {
    return showLabels;
  }

  /**
   * @param index the index to set
   */
  public void setIndex(int index) {
    this.index = index;
  }

  /**
   * @param showLabels the showLabels to set
   */
  public void setShowLabels(boolean showLabels) {
    this.showLabels = showLabels;
  }

  @Override
  protected Rectangle2D getActiveArea() {
    return null;
  }

  /**
   * @see lt.selmera.chart.engine.AbstractChartObject#prepare(lt.selmera.chart.engine.AbstractGraphics)
   */
  @Override
  public void prepare(AbstractGraphics g) {
    if (getChart() == null) {
      return;
    }
    Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());
  }

}
