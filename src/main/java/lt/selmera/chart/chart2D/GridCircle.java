/*
 * Draws a radar-chart background as a filled disc with concentric outlined rings, one for each
 * scale mark except the centre. drawGrid projects the polar centre and a point at radius 0.4 to
 * screen space. getCircle turns each centre/edge pair into an Ellipse2D whose radius is their
 * screen distance. When the chart container's objects map is not a NullChartObjectsMap, each
 * painted shape is also registered against this grid under GridPaintTags.DEFAULT.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractGrid;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.tags.GridPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Primitive;

/**
 * Radar grid made of concentric circles, one per scale mark.
 */
public class GridCircle extends AbstractGrid {

  private static final long serialVersionUID = -2314691841219453406L;

  public GridCircle(PlaneMapper planeMap, AxisMapper axisMapX, AxisMapper axisMapY) {
    super(planeMap, axisMapX, axisMapY);
  }

  /**
   * Builds a circle centred on start that passes through end: the Euclidean distance is the
   * radius, and the bounding square is twice that wide. For start (100,100) and end (160,180),
   * dx=-60 and dy=-80, so the radius is 100 and the ellipse sits at (0,0) sized 200 by 200.
   */
  private Primitive getCircle(GeneralPoint start, GeneralPoint end) {
    double dx = start.getX() - end.getX();
    double dy = start.getY() - end.getY();
    double halfSize = Math.sqrt(dx * dx + dy * dy);
    double size = halfSize * 2;
    return new Ellipse2D(start.getX() - halfSize, start.getY() - halfSize, size, size);
  }

  public void draw(AbstractGraphics g) {
    // Draws only along the X mapper and its xDepth; drawGrid does not use the vertical flag or the
    // margin.
    drawGrid(getXMapper(), xDepth, false, g, getProjector(), null);
  }

  protected void drawGrid(AxisMapper mapper, int depth, boolean vertical, AbstractGraphics g, Projector projector,
      GeneralPoint margin) {
    ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
    boolean isRegistrationRequired = !(objectsMap instanceof NullChartObjectsMap);

    // The mapper must be an AbstractRadarMapper, else this cast throws ClassCastException.
    AbstractRadarMapper axisMap = (AbstractRadarMapper) mapper;
    
    for (int i = 0; i < depth; i++) {
      // The scale is read again on each pass, and a null scale ends drawing at once.
      AxisScale scale = mapper.getScale();
      if (scale == null) {
        break;
      }

      Point2D p1p = new Point2D();
      Point2D p1pp = new Point2D();
      PolarPoint pointA = new PolarPoint();

      // center of the grid and a point on its outer radius (0.4)
      projector.project(pointA, p1p);
      pointA.set(0.4, 0);
      projector.project(pointA, p1pp);

      Primitive shape;

      shape = getCircle(p1p, p1pp);
      ShapePainter.paintFill(g, GridPaintTags.DEFAULT, getPaintMode(), shape, paintStyle.getStyleSheet());

      if (isRegistrationRequired) {
        objectsMap.mapChartObject(this, GridPaintTags.DEFAULT, shape);
      }

      // j runs from markCount - 1 down to 1, so the outermost ring is drawn first. Radius is
      // j*0.4/(markCount-1). For example, 5 marks give 0.4, 0.3, 0.2, 0.1; no ring is drawn at the
      // centre, and a single mark draws none.
      for (int j = scale.getMarkCount() - 1; j > 0; j--) {
        pointA.set(j * 0.4 / (scale.getMarkCount() - 1), 0);
        projector.project(pointA, p1pp);
        shape = getCircle(p1p, p1pp);
        ShapePainter.paintOutline(g, GridPaintTags.DEFAULT, shape, paintStyle.getStyleSheet());
        
        if (isRegistrationRequired) {
          objectsMap.mapChartObject(this, GridPaintTags.DEFAULT, shape);
        }
      }
    }
  }
}
