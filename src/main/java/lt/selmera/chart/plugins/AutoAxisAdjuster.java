package lt.selmera.chart.plugins;

import java.util.Date;
import java.util.List;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractChartMarker;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.HorizontalMarkerLine;
import lt.selmera.chart.chart2D.HorizontalMarkerRange;
import lt.selmera.chart.chart2D.MarkerRange;
import lt.selmera.chart.chart2D.VerticalMarkerLine;
import lt.selmera.chart.chart2D.VerticalMarkerRange;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.mapper.RadarMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ParseUtil;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Plugin that automatically adjusts the ranges of the given axis mappers.
 * On adjustment it iterates over the chart series and marker ranges using the
 * mappers and sets each mapper's range to the found minimum and maximum values,
 * extended by a margin.
 */

public class AutoAxisAdjuster extends AbstractChartPlugin<AbstractChart<?, ?>> {

  private static final long serialVersionUID = -8815581457421141889L;

  private AxisMapper xAxisMapper = null;
  private AxisMapper yAxisMapper = null;
  private AxisMapper zAxisMapper = null;
  
  
  /**
   * Extents collected during the last adjustment, before the margin is added.
   */
  protected MinMaxValues xAxisValues = new MinMaxValues();
  protected MinMaxValues yAxisValues = new MinMaxValues();
  protected MinMaxValues zAxisValues = new MinMaxValues();
  
  private double xMargin = 0.1;
  private double yMargin = 0.1;
  private double zMargin = 0.1;
  
  /**
   * Explicit limits. Null means the limit is taken from the data or the view range.
   */
  private Object maxXValue = null;
  private Object maxYValue = null;
  private Object maxZValue = null;
  
  private Object minXValue = null;
  private Object minYValue = null;
  private Object minZValue = null;
  

  private ChartObject[] objectList = null;
  
  /**
   * Starts as true, so the first adjustChart() after construction adjusts the axes even before
   * activate() is called.
   */
  private boolean isReadjustNeded = true;
  private boolean isActive = false;

  /**
   * @return the readjustNeeded
   */
  public boolean isReadjustNeeded() {
    return isReadjustNeded;
  }

  /**
   * Sets the plugin to automatically adjust the given axis mappers for a 2D chart.
   * 
   * @param xAxisMapper The x axis mapper.
   * @param yAxisMapper The y axis mapper.
   */
  public AutoAxisAdjuster(AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
    this(xAxisMapper, yAxisMapper, null);
  }

  /**
   * Sets the plugin to automatically adjust the given axis mappers for a 3D chart.
   * 
   * @param aMapper X axis mapper.
   * @param aYMapper Y axis mapper.
   * @param zMapper Z axis mapper.
   */
  public AutoAxisAdjuster(AxisMapper aMapper, AxisMapper aYMapper, AxisMapper zMapper) {
    
    // Passing a null object list means all objects of the chart are considered.
    this(null, aMapper, aYMapper, zMapper);
  }

  /**
   * Sets the plugin to automatically adjust the given axis mappers for a 2D chart,
   * taking into account only the given chart objects.
   * 
   * @param aObjectList List of chart object to be take into account when adjusting.
   * @param aXMapper X axis mapper.
   * @param aYMapper Y axis mapper.
   */

  public AutoAxisAdjuster(ChartObject[] aObjectList, AxisMapper aXMapper, AxisMapper aYMapper) {
    this(aObjectList, aXMapper, aYMapper, null);
  }

  /**
   * Sets the plugin to automatically adjust the given axis mappers for a 3D chart,
   * taking into account only the given chart objects. Label and date list mappers
   * on the x and y axes are not adjusted.
   * 
   * @param aObjectList List of chart object to be take into account when adjusting.
   * @param aXMapper X axis mapper.
   * @param aYMapper Y axis mapper.
   * @param aZMapper Z axis mapper.
   */
  public AutoAxisAdjuster(ChartObject[] aObjectList, AxisMapper aXMapper, AxisMapper aYMapper, AxisMapper aZMapper) {
    this.xAxisMapper = aXMapper;
    this.yAxisMapper = aYMapper;
    this.zAxisMapper = aZMapper;
    this.objectList = aObjectList;
    
    // Label and date list mappers on the x and y axes are dropped here, so adjust() skips those
    // axes entirely; the z mapper is kept whatever its type.
    if (aXMapper instanceof LabelAxisMapper || aXMapper instanceof DateListAxisMapper) {
      xAxisMapper = null;
    }
    
    if (aYMapper instanceof LabelAxisMapper || aYMapper instanceof DateListAxisMapper) {
      yAxisMapper = null;
    }
  }

  private void adjust(DataColumnType aDataColumnType, AxisMapper aAxisMapper, Object aMinValue, Object aMaxValue, MinMaxValues aMinMaxValues,
          double aMargin) {
    if (aAxisMapper != null) {
      // Every object is checked on each pass, and the mapper is updated once after all of them
      // have been seen.
      for (ChartObject object : getChartObjects()) {
        if (object instanceof AbstractChartSeries) {
          AbstractChartSeries series = (AbstractChartSeries) object;
          AxisMapper xMapper = series.getXMapper();
          AxisMapper yMapper = series.getYMapper();
          AxisMapper zMapper = series.getZMapper();
          // A NullAxisMapper takes values from every series, not only from series bound to it.
          if (aAxisMapper == xMapper || aAxisMapper == yMapper || aAxisMapper == zMapper || aAxisMapper instanceof NullAxisMapper) {
            aMinMaxValues.setMinMax(series.getMaxValue(aDataColumnType));
            aMinMaxValues.setMinMax(series.getMinValue(aDataColumnType));
          }
        } else if (object instanceof MarkerRange) {
          // Marker ranges only widen the extent when their own axis mapper is the one being
          // adjusted.
          adjustToMarker(aAxisMapper, aMinMaxValues, (AbstractChartMarker) object);
        }
      }
      setMapper(aAxisMapper, aMinMaxValues, aMinValue, aMaxValue, aMargin);
    }
  }

  private void adjustToMarker(AxisMapper aAxisMapper, MinMaxValues aMinMaxValues, AbstractChartMarker aMarker) {

    Object dMax, dMin;
    double dMaxV, dMinV;
    // The projection area sets the pixel scale that turns the marker's stroke width into mapped
    // units.
    Rectangle2D projectionAreaReference = ((AbstractChart<?, ?>) getChart()).projector().getProjectionAreaReference();
    float lineWidth = 0;
    // -- Size of the projection area along the marker's axis
    float areaSize;
    Stroke stroke = aMarker.getPaintStyle().getStroke();
    // Only a BasicStroke has a known width; for any other stroke the marker is not widened.
    if (stroke instanceof BasicStroke) {
      lineWidth = ((BasicStroke) stroke).getLineWidth() * .5f;
    }

    if (aMarker instanceof VerticalMarkerLine) {

      VerticalMarkerLine lMarker = (VerticalMarkerLine) aMarker;

      if (lMarker.getAxisMapper() != aAxisMapper) {
        return;
      }
      dMin = lMarker.getLevel();
      dMax = dMin;
      areaSize = (float) projectionAreaReference.getWidth();

    } else if (aMarker instanceof VerticalMarkerRange) {

      VerticalMarkerRange range = (VerticalMarkerRange) aMarker;

      if (range.getAxisMapper() != aAxisMapper) {
        return;
      }
      dMax = range.getMax();

      dMin = range.getMin();

      areaSize = (float) projectionAreaReference.getWidth();

    } else if (aMarker instanceof HorizontalMarkerLine) {

      HorizontalMarkerLine marker = (HorizontalMarkerLine) aMarker;

      if (marker.getAxisMapper() != aAxisMapper) {
        return;
      }
      dMin = marker.getLevel();
      dMax = dMin;

      areaSize = (float) projectionAreaReference.getHeight();

    } else if (aMarker instanceof HorizontalMarkerRange) {

      HorizontalMarkerRange range = (HorizontalMarkerRange) aMarker;

      if (range.getAxisMapper() != aAxisMapper) {
        return;
      }
      dMax = range.getMax();
      dMin = range.getMin();

      areaSize = (float) projectionAreaReference.getHeight();

    } else {
      // -- Other marker types are not supported.
      return;
    }
    // Work in mapped space: widen the marker by half its stroke width, as a fraction of the
    // projection area, then map back. With a 4 px stroke and a 400 px wide area, 2 / 400 = 0.005
    // is added to the mapped maximum, so the whole line stays inside the range.
    dMaxV = aAxisMapper.map(dMax);
    dMaxV += lineWidth / areaSize;
    // -- Convert back to base
    aMinMaxValues.setMinMax(aAxisMapper.mapBack(dMaxV));

    dMinV = aAxisMapper.map(dMin);
    dMinV -= lineWidth / areaSize;
    aMinMaxValues.setMinMax(aAxisMapper.mapBack(dMinV));

  }

  private ChartObject[] getChartObjects() {
    // An object list given to the constructor always takes priority. Otherwise the objects of a 2D
    // or 3D chart are used, and any other chart type gives no objects.
    ChartObject[] aObjectList = objectList;
    if (aObjectList == null) {
      aObjectList = new ChartObject[0];
      if (getChart() instanceof Chart2D) {
        aObjectList = ((Chart2D) getChart()).getObjects();
      } else if (getChart() instanceof Chart3D) {
        aObjectList = ((Chart3D) getChart()).getObjects();
      }
    }
    return aObjectList;
  }



  /**
   * True if any AutoAxisAdjuster among the chart's plugins is currently active.
   */
  public static boolean isEnabledForChart(Chart<?> _chart) {
    if (_chart instanceof AbstractChart<?, ?>) {
      AbstractChart<?, ?> _abstractchart = (AbstractChart<?, ?>) _chart;
      List<?> _plugins = _abstractchart.getPlugins();
      int _len = _plugins.size();
      for (int _i = 0; _i < _len; _i++) {
        ChartPlugin _plugin = (ChartPlugin) _plugins.get(_i);
        if (_plugin instanceof AutoAxisAdjuster && ((AutoAxisAdjuster) _plugin).isActive) {
          return true;
        }
      }
    }
    return false;
  }
  
  private Object[] recalculateRange(AxisMapper mapper, MinMaxValues minMaxValues, Object min, Object max,
      double margin) {

    Object maxO = max;
    Object minO = min;
    double dMin;
    double dMax;
    
    // Order of precedence for each end: the explicit limit, then the collected data extent, then
    // the mapper's current view range. If that lookup throws, the default of 0 (or 1 for the
    // maximum) is kept.
    if (min == null) {
      dMin = 0;
      try {
        if ((minO = minMaxValues.getMin()) != null)
          dMin = mapper.map(minO);
        else
          dMin = mapper.getViewRange().getMinimum().doubleValue();
      } catch (Exception ex) {
      }
    } else {
      dMin = mapper.map(min);
    }

    if (max == null) {
      dMax = 1;      
      try {
        if ((maxO = minMaxValues.getMax()) != null)
          dMax = mapper.map(maxO);
        else 
          dMax = mapper.getViewRange().getMaximum().doubleValue();
      } catch (Exception ex) {

      }
    } else {
      dMax = mapper.map(max);
    }
    
    // The span is measured before either end is widened, so both sides get the same margin. With
    // 0..10 and a margin of 0.1, dh is 10 and the range becomes -1..11.
    double dh = dMax - dMin;

    // -- The margin is only added to limits that have a known value
    if (maxO != null) {
      dMax = dMax + (margin * dh);
    } 

    if (minO != null) {
      dMin = dMin - (margin * dh);
    }

    return new Object[] { mapper.mapBack(dMin), mapper.mapBack(dMax) };
  }

  private void setMapper(AxisMapper aMapper, MinMaxValues aMinMaxValues, Object aMin, Object aMax, double aMargin) {
    Object _minMax[];
    if (aMapper != null) {
      _minMax = recalculateRange(aMapper, aMinMaxValues, aMin, aMax, aMargin);
      // An empty or single-valued extent gives min equal to max. The mapper is then left as it was
      // rather than being given a zero or inverted range.
      if (!ParseUtil.isSmaller(_minMax[0], _minMax[1])) {
        return;
      }

      // Mapper types other than these four are never resized.
      if (aMapper instanceof MathAxisMapper) {
        MathAxisMapper mathAxisMapper = (MathAxisMapper) aMapper;
        mathAxisMapper.setRange(((Number) _minMax[0]).doubleValue(), ((Number) _minMax[1]).doubleValue());
      } else if (aMapper instanceof DateAxisMapper) {
        DateAxisMapper axisMapper = (DateAxisMapper) aMapper;
        axisMapper.setDateRange((Date) _minMax[0], (Date) _minMax[1]);
      } else if (aMapper instanceof LogAxisMapper) {
        LogAxisMapper axisMapper = (LogAxisMapper) aMapper;
        axisMapper.setRange(((Number) _minMax[0]).doubleValue(), ((Number) _minMax[1]).doubleValue());
      } else if (aMapper instanceof RadarMapper) {
        RadarMapper axisMapper = (RadarMapper) aMapper;
        axisMapper.setRange(((Number) _minMax[0]).doubleValue(), ((Number) _minMax[1]).doubleValue());
      }
    }
  }

  private void validateValue(Object aValue) {
    // A NaN or infinite Double is rejected. Null passes and clears the limit for that dimension.
    if (aValue instanceof Double) {
      Double _d = (Double) aValue;
      if (Double.isNaN(_d) || Double.isInfinite(_d)) {
        throw new IllegalArgumentException("Argument must be a Number");
      }
    }
    if (!(aValue instanceof Number) && !(aValue instanceof Date) && aValue != null) {
      throw new IllegalArgumentException("Argument must be a Number or Date");
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see lt.selmera.chart.engine.ChartPlugin#activate()
   */
  @Override
  public void activate() {
    isReadjustNeded = true;
    isActive = true;
  }

  /**
   * Adjusts all axes.
   */
  protected void adjustAll() {
    // The extents are cleared before collecting, so values from an earlier pass, or the seeds set
    // by init(), do not stay in the new range.
    xAxisValues.resetMinMax();
    yAxisValues.resetMinMax();
    zAxisValues.resetMinMax();
    // KEY values drive the x axis, VALUE values the y axis and EXTENT values the z axis.
    adjust(DataColumnType.KEY, xAxisMapper, minXValue, maxXValue, xAxisValues, xMargin);
    adjust(DataColumnType.VALUE, yAxisMapper, minYValue, maxYValue, yAxisValues, yMargin);
    adjust(DataColumnType.EXTENT, zAxisMapper, minZValue, maxZValue, zAxisValues, zMargin);
  }

  /*
   * (non-Javadoc)
   * 
   * @see lt.selmera.chart.engine.ChartPlugin#adjustChart()
   */
  @Override
  public void adjustChart() {
    // The adjustment runs once per activation. The flag is cleared first, and only activate() sets
    // it again.
    if (isReadjustNeded) {
      isReadjustNeded = false;
      adjustAll();
    }
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see lt.selmera.chart.engine.ChartPlugin#deactivate()
   */
  @Override
  public void deactivate() {
    isReadjustNeded = false;
    isActive = false;
  }

  /**
   * Gets the margin for a given dimension.
   * 
   * @param aDataColumnType the dimension for which the margin has to be found.
   * @return a Double object representing the margin for the specified dimension.
   */
  public Object getMargin(DataColumnType aDataColumnType) {
    double dMargin = 0;
    switch (aDataColumnType) {
      case EXTENT:
        dMargin = zMargin;
        break;
      case KEY:
        dMargin = xMargin;
        break;
      case VALUE:
        dMargin = yMargin;
        break;
      // Dimensions other than the three handled ones have no margin.
      default:
        return null;
    }
    return dMargin;
  }

  /**
   * Gets the maximum value for a given dimension.
   * 
   * @param aDataColumnType the dimension for which the value will be found.
   * @return the maximum value set for the specified dimension, or null.
   */
  public Object getMaxValue(DataColumnType aDataColumnType) {
    switch (aDataColumnType) {
      case EXTENT:
        return maxZValue;
      case KEY:
        return maxXValue;
      case VALUE:
        return maxYValue;
      default:
        return null;
    }
  }

  /**
   * Gets the minimum value for a given dimension.
   * 
   * @param aDataColumnType the dimension for which the value will be found.
   * @return the minimum value set for the specified dimension, or null.
   */
  public Object getMinValue(DataColumnType aDataColumnType) {
    switch (aDataColumnType) {
      case EXTENT:
        return minZValue;
      case KEY:
        return minXValue;
      case VALUE:
        return minYValue;
      default:
        return null;
    }
  }

  /**
   * Seeds each extent with the values at the ends of the mapper's mapped range, 0.0 and 1.0.
   */
  public void init() {
    if (xAxisMapper != null) {
      xAxisValues.setMin(xAxisMapper.mapBack(0.0));
      xAxisValues.setMax(xAxisMapper.mapBack(1.0));
    }
    if (yAxisMapper != null) {
      yAxisValues.setMin(yAxisMapper.mapBack(0.0));
      yAxisValues.setMax(yAxisMapper.mapBack(1.0));
    }
    if (zAxisMapper != null) {
      zAxisValues.setMin(zAxisMapper.mapBack(0.0));
      zAxisValues.setMax(zAxisMapper.mapBack(1.0));
    }
  }

  /**
   * Sets the margin for a given dimension.
   * 
   * @param aDataColumnType the dimension for which the value will be set.
   * @param aValue a fraction of the range between the minimum and maximum values,
   *        limited to the interval from 0 to 0.5.
   */
  public void setMargin(DataColumnType aDataColumnType, double aValue) {
    validateValue(aValue);
    
    
    // The margin is clamped to 0..0.5, so 0.7 becomes 0.5 and -0.2 becomes 0.
    aValue = aValue < 0 ? 0 : aValue > 0.5 ? 0.5 : aValue;
    switch (aDataColumnType) {
      case EXTENT:
        zMargin = aValue;
        break;
      case VALUE:
        yMargin = aValue;
        break;
      case KEY:
        xMargin = aValue;
    }
  }

  /**
   * Sets the max value for a given dimension.
   * 
   * @param aDataColumnType the dimension for which the value will be set.
   * @param aValue a Number or Date value that represents the maximum allowed value in a given dimension.
   */
  public void setMaxValue(DataColumnType aDataColumnType, Object aValue) {
    validateValue(aValue);
    // Dimensions other than EXTENT, VALUE and KEY are ignored without an error.
    switch (aDataColumnType) {
      case EXTENT:
        maxZValue = aValue;
        break;
      case VALUE:
        maxYValue = aValue;
        break;
      case KEY:
        maxXValue = aValue;
    }    
  }

  /**
   * Sets the min value for a given dimension.
   * 
   * @param aDataColumnType the dimension for which the value will be set.
   * @param aValue a Number or Date value that represents the minimum allowed value in a given dimension.
   */
  public void setMinValue(DataColumnType aDataColumnType, Object aValue) {
    validateValue(aValue);
    switch (aDataColumnType) {
      case EXTENT:
        minZValue = aValue;
        break;
      case VALUE:
        minYValue = aValue;
        break;
      case KEY:
        minXValue = aValue;
    }    

  }
}
