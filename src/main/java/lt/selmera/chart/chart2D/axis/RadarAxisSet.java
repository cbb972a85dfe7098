/*
 * Draws the rays of a radar chart and owns one Axis2DRadar per mapper axis; the constructor
 * creates them and sets each index to the axis position. draw projects the centre and then, for
 * each axis from last to first, the point at radius 0.4. It strokes the ray between them and then
 * lets the matching axis draw its labels and title. setChart forwards the chart to every axis,
 * which draw relies on because each axis reads its chart while painting.
 */
package lt.selmera.chart.chart2D.axis;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.engine.PolarProjector;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;

/**
 * Set of radar axes, one ray from the center per axis.
 */
public class RadarAxisSet extends AbstractChartObject<AxisPaintTags> {

  private static final long serialVersionUID = -2465210162073990419L;
  protected int gridDepth = 1;
  protected boolean showLabels = true;

  private ArrayList<Axis2DRadar> axes = new ArrayList<Axis2DRadar>();
  private final AbstractRadarMapper mapper;

  public RadarAxisSet(AbstractRadarMapper radarMapper) {
    style.setTag("axis");
    mapper = radarMapper;

    // The axis list is fixed here. draw indexes it by the mapper's current axis count, so that
    // count must not exceed the list size.
    int sz = mapper.getAxisCount();

    for (int i = 0; i < sz; i++) {
      Axis2DRadar axis = new Axis2DRadar(mapper, null, null, null);
      axis.setIndex(i);
      axes.add(axis);
    }

    setShowAxisLabels(true);
  }

  public void draw(AbstractGraphics g) {
    ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
    boolean isRegistrationRequired = !(objectsMap instanceof NullChartObjectsMap);

    PolarProjector projector = (PolarProjector) getChart().projector();
    int axisCount = mapper.getAxisCount();

    Point2D center = new Point2D();
    PolarPoint polar = new PolarPoint();
    projector.project(polar, center);
    
    // The centre is copied out before center is reused as the output point for each ray end.
    double x1 = center.x;
    double y1 = center.y;
    double x2, y2;

    Line2D shape = new Line2D();
    for (int i = axisCount - 1; i >= 0; i--) {
      double init = mapper.getInitAxisPosition();
      // ray from the center to the grid radius (0.4)
      polar.set(0.4, init + i * Math.PI * 2 / mapper.getAxisCount());
      
      projector.project(polar, center);
      
      x2 = center.x;
      y2 = center.y;

      shape.setLine(x1, y1, x2, y2);
      ShapePainter.paintOutline(g, AxisPaintTags.AXIS, shape, style);
      
      Axis2DRadar axis = axes.get(i);
      axis.setBounds(getChart().getBounds());
      axis.draw(g);

      if (isRegistrationRequired) {
        objectsMap.mapChartObject(this, AxisPaintTags.AXIS, calculateSelection(shape));
      }
    }
  }

  /**
   * Returns the field itself, so changes made to the list affect later drawing.
   */
  public List<Axis2DRadar> getAxes() {
    return axes;
  }

  public AbstractRadarMapper getMapper() {
    return mapper;
  }

  public String[] getTitles() {
    int sz = axes.size();
    String[] list = new String[sz];
    for (int i = 0; i < sz; i++) {
      list[i] = axes.get(i).getTitle();
    }
    return list;
  }

  /**
   * @see lt.selmera.chart.engine.AbstractChartObject#setChart(lt.selmera.chart.engine.Chart)
   */
  public void setChart(Chart value) {
    super.setChart(value);
    int sz = axes.size();

    for (int i = 0; i < sz; i++) {
      axes.get(i).setChart(value);
    }
  }

  public void setGridDepth(int gridDepth) {
    this.gridDepth = gridDepth;
  }

  /**
   * @param value
   */
  public void setShowAxisLabels(boolean value) {
    showLabels = value;

    // All axes are switched off first, then only axis 0 is switched on when labels are wanted. At
    // most one ray carries mark labels, and an empty set shows none.
    int sz = axes.size();
    for (int i = 0; i < sz; i++) {
      axes.get(i).setShowLabels(false);
    }

    if (showLabels && axes.size() > 0) {
      axes.get(0).setShowLabels(true);
    }
  }

  public void setTitle(int axis, String title) {
    // Indexes at or above the axis count are ignored.
    if (axes.size() > axis) {
      axes.get(axis).setTitle(title);
    }
  }

  /**
   * Builds a thin closed band around the line for hit testing: the points shifted by (-1,-1) in
   * order, then shifted by (+1,+1) in reverse order. A line from (0,0) to (10,0) gives (-1,-1),
   * (9,-1), (11,1) and (1,1).
   */
  protected static Polygon2D calculateSelection(Line2D shape) {
    Polygon2D newShape = new Polygon2D();
    List<Point2D> points = shape.get2DPoints();
    int size = points.size();

    for (int i = 0; i < size; i++) {
      Point2D point2D = points.get(i);
      newShape.addPoint(point2D.x - 1.0, point2D.y - 1.0);
    }

    for (int i = size - 1; i >= 0; i--) {
      Point2D point2D = points.get(i);
      newShape.addPoint(point2D.x + 1.0, point2D.y + 1.0);
    }
    newShape.close();

    return newShape;
  }
}
