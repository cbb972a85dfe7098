/*
 * Lays out and draws multi-line text either upright or rotated about a pivot point, using the line
 * array kept by the superclass. findBounds places the preferred rectangle inside given bounds by
 * alignment and moves the pivot to that rectangle's corner. paint then draws centered, clipped
 * lines when there is no pivot or the angle is 0, and otherwise rotates the graphics about the
 * pivot. The unrotated text size is cached in fullSize and cleared by setText and findBounds. sin
 * and cos are refreshed by setRotationAngle and feed the rotated outline built by getFullArea and
 * getFullAreaBounds.
 */
package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Paints simple text label with no word-wrap and rotation in specified in
 * bound.
 */
public class LabelTextPainter
  extends RotatedLabelPainter {

  private static final long serialVersionUID = -4860011639942898917L;

  /**
   * Result of rotation the bound rect.
   */
  private Dimension fullSize;

  /**
   * Angle of rotation
   */
  private double rotAngle = 0;

  /**
   * Relative position along to the rotation point (default - top/left corner)
   */
  private float relativeLabelPosition = 0f;

  /**
   * Cached sin and cos of rotAngle. The initial values match angle 0 and must be refreshed through
   * initSinCos whenever the angle changes.
   */
  private double cos = 1;

  private double sin = 0;

  /**
   * Reused between getFullArea calls and cleared each time instead of being reallocated.
   */
  private Polygon2D tempPolygon;

  private Point2D rotationPoint;

  /**
   * Constructs new instance of this TextPainter with no text specified.
   */
  public LabelTextPainter() {
    super();
    setText("");
  }

  /**
   * Creates new instance of this TextPainter.
   *
   * @param txt text
   */
  public LabelTextPainter(final String txt) {
    super();
    setText(txt);
  }

  private void initSinCos() {
    sin = StrictMath.sin(rotAngle);
    cos = StrictMath.cos(rotAngle);
  }

  private void paintPlain(final AbstractGraphics g, final Rectangle2D bounds) {
    final double top = bounds.y;
    final double left = bounds.x;
    final double bottom = bounds.y + bounds.height - 1;
    FontMetrics fs = g.getFontMetrics();
    final int h = fs.getHeight();
    String line;
    double x, y;
    for (int i = 0, n = text.length; i < n; i++) {
      line = text[i];
      if (line == null) {
        continue;
      }
      y = top + h * (i + 1) - 1;
      if (y > bottom) {
        break;
      }
      int sw = fs.stringWidth(line);
      if (sw != 0) {
        x = left + (bounds.width - sw) / 2d;
        g.drawString(line, x, top + fs.getAscent() + fs.getLeading() +
          h * i);
      }
    }
  }

  private void paintRotated(final AbstractGraphics g, final Rectangle2D bounds) {
    // Nothing is drawn if the pivot lies outside the bounds.
    if (!bounds.contains(rotationPoint)) {
      return;
    }
    String line;
    double x, y, x0, y0;

    FontMetrics fontMetrics = g.getFontMetrics();
    Rectangle2D rect = getPreferredBounds(fontMetrics);
    Dimension fSize = getFullSize(fontMetrics);

    Dimension fullSize = fSize;

    if (rotAngle == 0) {
      x = rect.x;
      y = rect.y;
    } else if (rotAngle > 0) {
      // For a positive angle the pivot is shifted right by the rounded-down projected height, so
      // the rotated text stays on the pivot's side of the box.
      x = rotationPoint.x + ((int) (fullSize.height * Math.abs(sin) + 1) - 1);
      y = rotationPoint.y;
      g.rotate(rotAngle, x, y);
    } else {
      x = rotationPoint.x;
      y = rotationPoint.y + ((int) (fullSize.width * Math.abs(sin) + 1) - 1);
      g.rotate(rotAngle, x, y);
    }

    for (int i = 0, n = text.length; i < n; i++) {
      line = text[i];
      if (line == null) {
        continue;
      }

      x0 = x;
      y0 = y + fontMetrics.getAscent() + fontMetrics.getLeading() +
        fontMetrics.getHeight() * i;
      g.drawString(line, (int) x0, (int) y0);
    }

    // Rotating back by the same angle about the same point restores the graphics transform for
    // later drawing.
    g.rotate(-rotAngle, x, y);
  }

  /**
   * Finds into the specified bounds. This method should be invoked before
   * call of paint method.
   *
   * @param g      to use for drawing.
   * @param bounds to findInto.
   */
  @Override
  public Rectangle2D findBounds(AbstractGraphics g, Rectangle2D bounds) {
    // A pivot must exist before getPreferredBounds is called below, since that method returns null
    // without one.
    if (this.rotationPoint == null) {
      this.rotationPoint = new Point2D(bounds.x, bounds.y);
    }
    // Clearing the cache makes the size follow the current font.
    this.fullSize = null;
    final Rectangle2D rect = getPreferredBounds(g.getFontMetrics(g.getFont()));
    double x, y;
    switch (this.hAlignment) {
      case BOTTOM:
      case LEFT:
        x = bounds.x;
        rect.x = x;
        break;
      case TOP:
      case RIGHT:
        x = bounds.x - rect.width + bounds.width;
        rect.x = x;
        break;
      case CENTER:
        // For example, bounds at x 0 and 100 wide with a 31-wide label give 0 − 16 + 50 − 1 = 33.
        x = bounds.x - Math.ceil(rect.width / 2f) +
          Math.floor(bounds.width / 2f) - 1;
        rect.x = x;
        break;
    }
    switch (this.vAlignment) {
      case BOTTOM:
      case LEFT:
        y = bounds.y + bounds.height - rect.height;
        rect.y = y;
        break;
      case TOP:
      case RIGHT:
        y = bounds.y;
        rect.y = y;
        break;
      case CENTER:
        y = bounds.y - rect.height / 2f +
          bounds.height / 2f;
        rect.y = y;
        break;
    }
    // The pivot moves to the placed rectangle's corner, so the following paint rotates about it.
    this.rotationPoint = new Point2D(rect.x, rect.y);
    return rect;
  }

  @Override
  public Area getFullArea(FontMetrics fm) {
    double rot = getRotationAngle();
    if (rotationPoint == null) rotationPoint = new Point2D(0, 0);
    if (tempPolygon == null) {
      tempPolygon = new Polygon2D();
    } else tempPolygon.clear();
    Polygon2D path = tempPolygon;
    Point2D p = getRotationPoint();
    double x = p.x - 1;
    double y = p.y - 1;
    Dimension fullSize = getFullSize(fm);

    // The box is grown by one pixel on each side (origin −1, size +2). Its projections onto the
    // axes, truncated to int, give the four corners. At +π/2, cos is about 0 and sin is 1, so the
    // points form a box fh wide and fw tall.
    double fh = (fullSize.height + 2);
    double fw = (fullSize.width + 2);
    int dx1 = (int) Math.abs(cos * fw);
    int dx2 = (int) Math.abs(sin * fw);
    int dy2 = (int) Math.abs(cos * fh);
    int dy1 = (int) Math.abs(sin * fh);
    if (rot < 0) {
      double x1 = x + dx1; double y1 = y;
      path.addPoint(x1, y1);
      path.addPoint(x, y + dx2);
      y1 = y + dy2;
      path.addPoint(x + dy1, dx2 + y1);
      path.addPoint(x1 + dy1, y1);
    } else {
      double x1 = x; double y1 = y + dy2;
      path.addPoint(x1, y1);
      path.addPoint(x + dx1, y1 + dx2);
      x1 = x + dy1;
      path.addPoint(dx1 + x1, y + dx2);
      path.addPoint(x1, y);
    }
    path.close();
    return new Area(path);
  }

  @Override
  public Rectangle2D getFullAreaBounds(FontMetrics fm, Rectangle2D b) {
    double rot = getRotationAngle();
    if (rotationPoint == null) rotationPoint = new Point2D(0, 0);
    double x1, y1, x2, y2, x3, y3, x4, y4;
    Point2D p = getRotationPoint();
    double x = p.x - 1;
    double y = p.y - 1;
    Dimension fullSize = getFullSize(fm);

    double fh = (fullSize.height + 2);
    double fw = (fullSize.width + 2);
    int dx1 = (int) Math.abs(cos * fw);
    int dx2 = (int) Math.abs(sin * fw);

    int dy2 = (int) Math.abs(cos * fh);
    int dy1 = (int) Math.abs(sin * fh);

    // corners of the rotated label box
    if (rot < 0) {
      x1 = x + dx1;
      y1 = y;
      x2 = x;
      y2 = y + dx2;
      x3 = dy1 + x;
      y4 = dy2 + y;
      x4 = dx1 + x3;
      y3 = dx2 + y4;
    } else {
      x1 = x;
      y1 = y + dy2;
      x2 = x + dx1;
      y2 = y1 + dx2;
      x4 = x + dy1;
      y4 = y;
      x3 = dx1 + x4;
      y3 = dx2 + y;
    }
    // The axis-aligned envelope of the four rotated corners. The result is written into b when one
    // is supplied, and a new rectangle is made otherwise.
    double min_x = Math.min(x1, x2);
    min_x = Math.min(min_x, x3);
    min_x = Math.min(min_x, x4);

    double min_y = Math.min(y1, y2);
    min_y = Math.min(min_y, y3);
    min_y = Math.min(min_y, y4);

    double max_x = Math.max(x1, x2);
    max_x = Math.max(max_x, x3);
    max_x = Math.max(max_x, x4);

    double max_y = Math.max(y1, y2);
    max_y = Math.max(max_y, y3);
    max_y = Math.max(max_y, y4);

    if (b == null) {
      b = new Rectangle2D();
    }
    b.setFrame(min_x, min_y, max_x - min_x, max_y - min_y);
    return b;
  }

  /**
   * Returns full size of marker text.
   *
   * @param fm Font Metrics
   * @return full size of label
   */
  @Override
  protected Dimension getFullSize(FontMetrics fm) {
    if (fullSize == null) {
      // Height is line height times line count; width is the widest line.
      int height = fm.getHeight() * this.text.length;
      int width = 0;

      for (String t : this.text) {
        width = Math.max(width, fm.stringWidth(t));
      }
      this.fullSize = new Dimension(width, height);
    }
    // A copy is returned so callers cannot alter the cached size.
    return new Dimension(fullSize);
  }

  /**
   * Gets preferred bounds for label. These bounds shows precetive bounds of
   * rotated label.
   *
   * @return copy of the preferred bounds
   */
  @Override
  public Rectangle2D getPreferredBounds(FontMetrics fm) {
    if (this.rotationPoint == null) {
      return null;
    }
    Rectangle2D rect;

    Dimension fullSize = getFullSize(fm);

    // The rotated box spans w·|cos| + h·|sin| across and w·|sin| + h·|cos| down, each rounded up.
    // At angle 0 this is simply the text size placed at the pivot.
    int dx1 = (int) Math.ceil(fullSize.width * Math.abs(cos));
    int dx2 = (int) Math.ceil(fullSize.height * Math.abs(sin));

    int dy2 = (int) Math.ceil(fullSize.width * Math.abs(sin));
    int dy1 = (int) Math.ceil(fullSize.height * Math.abs(cos));

    double x = 0;
    // The box starts left of the pivot by the projected height for non-negative angles and by the
    // projected width for negative ones.
    if (rotAngle >= 0) {
      x = this.rotationPoint.x - dx2;
    } else {
      x = this.rotationPoint.x - dx1;
    }
    rect = new Rectangle2D(x, rotationPoint.y, dx1 + dx2,
      dy1 + dy2);
    return rect;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public float getRelativePosition() {
    return this.relativeLabelPosition;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public double getRotationAngle() {
    return this.rotAngle;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Point2D getRotationPoint() {
    return this.rotationPoint;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void paint(final AbstractGraphics g, final Rectangle2D bounds) {
    // Without a pivot or with a zero angle, the text is drawn upright and centered in the bounds.
    if (rotationPoint == null || rotAngle == 0) {
      paintPlain(g, bounds);
    } else {
      paintRotated(g, bounds);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRelativePosition(float pos) {
    this.relativeLabelPosition = pos;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRotationAngle(double angle) {
    // The angle is clamped to [−π/2, π/2], so 2.0 becomes π/2, and sin and cos are then recomputed
    // to match.
    angle = Math.min(angle, Math.PI / 2);
    angle = Math.max(angle, -Math.PI / 2);
    rotAngle = angle;
    initSinCos();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRotationPoint(Point2D point) {
    // The painter keeps its own Point2D: one is created on the first call and later calls only
    // update it.
    if (this.rotationPoint == null) {
      rotationPoint = new Point2D(point);
    } else {
      rotationPoint.set(point);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setText(final String text) {
    super.setText(text);
    // New text invalidates the cached size.
    fullSize = null;
  }

}
