/*
 * Draws a radar-chart background shaped as regular polygons, with one vertex on each radar axis at
 * the same angles RadarAxisSet uses for its rays. drawGrid first fills an outer polygon at radius
 * 0.4. It then outlines smaller polygons at evenly spaced radii, down to one step from the centre.
 * Shapes are registered in the chart's objects map unless that map is a NullChartObjectsMap.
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
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Primitive;

/**
 * Radar grid made of regular polygons with one vertex on each axis.
 */
public class GridRegularPolygon extends AbstractGrid {

  private static final long serialVersionUID = -387522122651441151L;

  public GridRegularPolygon(PlaneMapper planeMap, AxisMapper axisMapX, AxisMapper axisMapY) {
    super(planeMap, axisMapX, axisMapY);
  }

  public void draw(AbstractGraphics g) {
    drawGrid(getXMapper(), xDepth, false, g, getProjector(), null);
  }

  protected void drawGrid(AxisMapper mapper, int depth, boolean vertical, AbstractGraphics g, Projector projector,
      GeneralPoint margin) {
    ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
    boolean isRegistrationRequired = !(objectsMap instanceof NullChartObjectsMap);

    // The mapper must be an AbstractRadarMapper or this cast throws; it supplies the axis count
    // and the initial axis angle.
    AbstractRadarMapper axisMap = (AbstractRadarMapper) mapper;
    AxisScale scale = mapper.getScale();
    Polygon2D polygon = new Polygon2D();
    Point2D p1p = new Point2D();
    PolarPoint pointA = new PolarPoint();

    // outer polygon at the full grid radius (0.4)
    for (int i = 0, size = axisMap.getAxisCount(); i < size; i++) {
      // Vertex i lies at initAxisPosition + i*2π/axisCount. With 4 axes and an initial position of
      // 0, the angles are 0, π/2, π and 3π/2.
      double angle = axisMap.getInitAxisPosition() + i * Math.PI * 2 / axisMap.getAxisCount();
      pointA.set(0.4, angle);
      projector.project(pointA, p1p);
      polygon.addPoint(p1p);
    }
    polygon.close();

    Primitive shape;

    shape = polygon;        
    ShapePainter.paintFill(g, GridPaintTags.DEFAULT, getPaintMode(), shape, paintStyle.getStyleSheet());
    
    if (isRegistrationRequired) {
      objectsMap.mapChartObject(this, GridPaintTags.DEFAULT, shape);
    }
    
    double radius;
    double angleStep;
    double angle;
    Polygon2D inner = null;

    // The scale must not be null here, and its mark count sets the ring spacing. For example, 5
    // marks give a step of 0.1, so rings sit at 0.4, 0.3, 0.2 and 0.1. With one mark the step is
    // infinite, but the loop below then does not run.
    radius = 0.4 / (scale.getMarkCount() - 1);
    angleStep = Math.PI * 2 / axisMap.getAxisCount();

    for (int circleIndex = scale.getMarkCount() - 1; circleIndex > 0; circleIndex--) {

      // registered shapes must stay intact, so reuse only when nothing is registered
      if (inner == null || isRegistrationRequired) {
        inner = new Polygon2D();
      } else {
        inner.clear();
      }

      for (int rayIndex = 0, rays = axisMap.getAxisCount(); rayIndex < rays; rayIndex++) {
        angle = axisMap.getInitAxisPosition() + rayIndex * angleStep;
        pointA.set(radius * circleIndex, angle);
        projector.project(pointA, p1p);
        inner.addPoint(p1p);
      }
      inner.close();

      shape = inner;
      ShapePainter.paintOutline(g, GridPaintTags.DEFAULT, shape, paintStyle.getStyleSheet());
      
      if (isRegistrationRequired) {
        objectsMap.mapChartObject(this, GridPaintTags.DEFAULT, shape);
      }
    }
  }
}
