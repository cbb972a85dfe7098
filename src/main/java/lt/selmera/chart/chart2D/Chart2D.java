package lt.selmera.chart.chart2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Insets;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.breakline.ChartBreakLine;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.exception.InvalidParameterException;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Two-dimensional chart which holds series, grids and axes and lays out
 * the X axes (top and bottom) and Y axes (left and right) around the plot area.
 */
public class Chart2D extends MultiSeriesChartBase<ChartPaintTags, Projector2D>
{
	private static final long serialVersionUID = 3981980190493695157L;

	private Axis2DXManager bottomXAxisManager;
	private Axis2DYManager leftYAxisManager;
	private double marginAfterBottomAxis;
	private double marginAfterLeftAxis;
	private double marginAfterRightAxis;
	private double marginAfterTopAxis;
	private double minBottomAxisHeight;
	private double minLeftAxisWidth;
	private double minRightAxisWidth;
	private double minTopAxisHeight;
	private Axis2DYManager rightYAxisManager;
	private Axis2DXManager topXAxisManager;

	/**
	 * The margin between stacked Y axis
	 */
	private float yAxisStackMargin = 0.0f;
	
	/**
	 * The margin between stacked X axis
	 */
	private float xAxisStackMargin = 0.0f;

	/**
	 * Should be true by default.
	 */
	private boolean _dirty = true;

	/**
	 * Break line container. Supports only BarSeries and LineSeries
	 */
	private ChartBreakLine breakLine = null;

	/*
	 * Contains mappings between first mapper and two second mappers.
	 * Used for BarSeries
	 */
	private Hashtable<AxisMapper, AxisMapper[]> barKeys = new Hashtable<AxisMapper, AxisMapper[]>();

	protected final Projector projector;

	/**
     * Creates new chart with default projector ({@link SimpleProjector2D}).
     */
	public Chart2D() 
	{
		this (new SimpleProjector2D());
	}

    /**
     * Create new chart with specified projector.
     * 
     * @param p Projector, which is projecting 2D coordinates to the screen.
     */
	public Chart2D(Projector2D p) 
	{
		super();
		style.setTag("chart2D");
		projector = p;

	}
	/**
	 * Remember, that double fields can have small error in calculation, that's why
	 * small constant 1e-10 is used for error minimization
	 * 
	 * @param axis list of axis
	 * @param proportion list of proportions
	 * @return Double array of calculated proportions
	 */
	private double[] calculateProportions (ArrayList<?> axis, final double proportion[])
	{
		// Turns per-axis shares into cumulative end points. It returns null when proportion is
		// null, the axis list is empty, or the length is neither size nor size-1. A full-length
		// array must sum to 1 within 1e-10. A size-1 array gets the remainder appended as the last
		// share. Example: 3 axes with {0.2, 0.3} become {0.2, 0.3, 0.5}, then {0.2, 0.5, 1.0}.
		double sum = 0;
		double ratios[] = null;
		if (proportion != null
				&& !axis.isEmpty()
				&& proportion.length >= axis.size()-1
				&& proportion.length <= axis.size())
		{
			for (int i = 0; i < proportion.length; i++)
				sum += proportion[i];

			if (proportion.length == axis.size())
			{
				if (Math.abs(1-sum) > 1e-10)
					return null;

				ratios = new double[proportion.length];
				System.arraycopy(proportion, 0, ratios, 0, ratios.length);
			}
			else if (proportion.length == axis.size()-1)
			{
				ratios = new double[axis.size()];
				System.arraycopy(proportion, 0, ratios, 0, ratios.length-1);
				ratios[ratios.length-1] = 1-sum;
			}

			if (ratios != null)
			{
				// This running sum makes ratios[i] the end of axis i, which is what the manager
				// layout methods read.
				for (int i = 1; i < ratios.length; i++)
					ratios[i] += ratios[i-1];
			}
		}
		return ratios;
	}

	/**
	 * Clone BarSeries into 2 series with different AxisMappers. MathAxisMapper must be specified for 
	 * both Y axis and breakLine is created between them. Supported only for BarSeries and LineSeries
	 * 
	 * @param srcBarSeries
	 * @param fromMapper
	 * @param toMapper
	 */
	private void cloneBarSeries(BarSeries srcBarSeries, MathAxisMapper fromMapper, MathAxisMapper toMapper)
	{
		// Both clones share the source's data model and metadata model objects.
		ArrayDataModel arrayDataModel = srcBarSeries.getDataModel().castToArray();
		MetaDataModel metaDataModel = srcBarSeries.getMetaDataModel();

		// All bar series with the same X mapper share one key pair: the X mapper for the lower
		// clones and a single LabelAxisMapper for the upper ones. getGroupKey therefore groups
		// lower and upper bars separately.
		if (barKeys.get(srcBarSeries.getXMapper()) == null)
		{
		    AxisMapper[] mappers = new AxisMapper[2];
		    mappers[0] = srcBarSeries.getXMapper();
		    mappers[1] = new LabelAxisMapper();
		    barKeys.put(srcBarSeries.getXMapper(), mappers);
		}

		BarSeries barSeries1 = new BarSeries(arrayDataModel, metaDataModel, srcBarSeries.getXMapper(), fromMapper) {
                private static final long serialVersionUID=-1373224040248646919L;
                @Override
                public AxisMapper getGroupKey() {                  
                    return barKeys.get(getXMapper())[0];
                }
            };
		barSeries1.copy(srcBarSeries);

		BarSeries barSeries2 = new BarSeries(arrayDataModel, metaDataModel, srcBarSeries.getXMapper(), toMapper) {
                private static final long serialVersionUID=-7255586107246411128L;
                @Override
                public AxisMapper getGroupKey() {                  
                    return barKeys.get(getXMapper())[1];
                }
            };
		barSeries2.copy(srcBarSeries);

		addObject(barSeries1);
		addObject(barSeries2);
	}

	/**
	 * Clone LineSeries into 2 series with different AxisMappers. MathAxisMapper must be specified for 
	 * both Y axis and breakLine is created between them. Supported only for BarSeries and LineSeries
	 * 
	 * @param srcLineSeries
	 * @param fromMapper
	 * @param toMapper
	 */
	private void cloneLineSeries(LineSeries srcLineSeries, MathAxisMapper fromMapper, MathAxisMapper toMapper)
	{
		// Both clones share the source's data model and metadata model objects.
		ArrayDataModel arrayDataModel = srcLineSeries.getDataModel().castToArray();
		MetaDataModel metaDataModel = srcLineSeries.getMetaDataModel();
		LineSeries lineSeries1 = new LineSeries(arrayDataModel, metaDataModel, srcLineSeries.getXMapper(), fromMapper);
		lineSeries1.copy(srcLineSeries);

		LineSeries lineSeries2 = new LineSeries(arrayDataModel, metaDataModel, srcLineSeries.getXMapper(), toMapper);
		lineSeries2.copy(srcLineSeries);

		addObject(lineSeries1);
		addObject(lineSeries2);
	}
	/**
	 * Half of the larger font height of the label and key label fonts of the axis.
	 * 
	 * @param axis
	 * @param g
	 * @return half of the tick label height
	 */
	private static int getTickHeight (Axis axis, AbstractGraphics g)
	{
		// Integer division: label heights of 15 and 12 give 7.
		Font keyLabelFont = axis.getTextStyle().getFont(AxisTextPaintTags.KEY_LABEL);
		Font labelFont = axis.getTextStyle().getFont(AxisTextPaintTags.LABEL);
		if ( g.getFontMetrics(labelFont).getHeight() > g.getFontMetrics(keyLabelFont).getHeight() )
			return g.getFontMetrics(labelFont).getHeight()/2;
		return g.getFontMetrics(keyLabelFont).getHeight()/2;
	}

	/**
	 * <p>
	 * This functions checks margins for axes, add new space if it was too small and
	 * initialize Projector.</p>
	 * 
	 * @param g reference to graphics object
	 * @param bounds real edges of chart
	 * @param offsets offsets for edges of chart
	 * @param rect projection rectangle. It can reduce, if axes, which was changed it.
	 */
	private void prepareChartAxes (AbstractGraphics g, Rectangle2D bounds,
			Insets offsets, Rectangle2D rect)
	{
		// vIncHeight and vIncHeightTop hold the extra pixels an X axis manager must grow by when a
		// minimum height fraction exceeds its preferred height. They are applied at the end, after
		// the height trim.
		int vIncHeight = 0;
		int vIncHeightTop = 0;
		int hIncHeight = 0;

		if (bottomXAxisManager != null)
		{
			bottomXAxisManager.layout (g);
			// Example: minBottomAxisHeight 0.1, bounds height 400 and preferred height 30 give
			// reqBounds 40 and vIncHeight 10, and the plot shrinks by 39. The -1 lets the axis
			// band and the plot share one pixel row, matching the +1/-1 in the managers'
			// setBounds.
			int reqBounds = (int) (minBottomAxisHeight * bounds.height);
			if (bottomXAxisManager.getPreferredHeight() >= reqBounds)
				hIncHeight = bottomXAxisManager.getPreferredHeight()-1;
			else
			{
				vIncHeight = reqBounds - bottomXAxisManager.getPreferredHeight();
				hIncHeight = reqBounds - 1;
			}
			rect.height -= hIncHeight;
			Insets in = bottomXAxisManager.getPreferredInsets ();
			offsets.left = Math.max (offsets.left, in.left);
			offsets.right = Math.max (offsets.right, in.right);
		}
		if (topXAxisManager != null)
		{
			topXAxisManager.layout (g);
			int reqBounds = (int) (minTopAxisHeight * bounds.height);
			if (topXAxisManager.getPreferredHeight() >= reqBounds)
				hIncHeight = topXAxisManager.getPreferredHeight()-1;
			else
			{
				vIncHeightTop = reqBounds - topXAxisManager.getPreferredHeight();
				hIncHeight = reqBounds - 1;
			}
			// hIncHeight is reused here; the bottom value was already subtracted from rect.
			rect.y += hIncHeight;
			rect.height -= hIncHeight;
			Insets in = topXAxisManager.getPreferredInsets ();
			offsets.left = Math.max (offsets.left, in.left);
			offsets.right = Math.max (offsets.right, in.right);
		}
		if (rightYAxisManager != null)
		{
			rightYAxisManager.layout (g);
			double hInc = Math.max (rightYAxisManager.getPreferredWidth(), bounds.width*minRightAxisWidth) - 1;
			rect.width -= hInc;
			Insets in = rightYAxisManager.getPreferredInsets();
			offsets.top = Math.max (offsets.top, in.top);
			offsets.bottom = Math.max (offsets.bottom, in.bottom);
		}
		if (leftYAxisManager != null)
		{
			leftYAxisManager.layout (g);
			double hInc = Math.max (leftYAxisManager.getPreferredWidth(), bounds.width*minLeftAxisWidth) - 1;
			rect.x += hInc;
			rect.width -= hInc;
			Insets in = leftYAxisManager.getPreferredInsets();
			offsets.top = Math.max (offsets.top, in.top);
			offsets.bottom = Math.max (offsets.bottom, in.bottom);
		}

		// Each side keeps the larger of the space the axes reserved and the insets their labels
		// need. rect is then rebuilt from these offsets.
		offsets.top = (int) Math.max (rect.y-bounds.y, offsets.top);
		offsets.left = (int) Math.max (rect.x-bounds.x, offsets.left);
		offsets.right = (int) Math.max (bounds.x+bounds.width-rect.x-rect.width, offsets.right);
		offsets.bottom = (int) Math.max ((bounds.y+bounds.height)-rect.y-rect.height, offsets.bottom);

		rect.x = bounds.x + offsets.left;
		rect.y = bounds.y + offsets.top;
		rect.width = bounds.width - offsets.left - offsets.right;
		rect.height = bounds.height - offsets.top - offsets.bottom;

		// The plot height is trimmed to a multiple of the total Y stack slot count, and the
		// removed pixels go to an X axis band. getGruopSize is at least 1 per manager, so with
		// both Y sides present the trim always runs. Example: height 301 with left and right
		// counts of 1 gives sizeToExtend 2 and mod 1, so the height becomes 300 and the bottom
		// band gets +1.
		int sizeToExtend = 0;

		if (rightYAxisManager != null)
			sizeToExtend += rightYAxisManager.getGruopSize();
		if (leftYAxisManager != null)
			sizeToExtend += leftYAxisManager.getGruopSize();
		if (sizeToExtend > 1)
		{
			double mod = rect.height % sizeToExtend;
			rect.height -= mod;
			if (bottomXAxisManager != null)
				bottomXAxisManager.addHeight ((int )mod, false);
			else if (topXAxisManager != null)
				topXAxisManager.addHeight ((int )mod, true);
		}
		// Applied after the trim so both the remainder and the minimum-height padding reach the
		// managers' sizes and insets.
		if (bottomXAxisManager != null)
			bottomXAxisManager.addHeight (vIncHeight, false);
		if (topXAxisManager != null)
			topXAxisManager.addHeight (vIncHeightTop, true);

		// The projector must be set before the managers' setBounds, which clone it to map
		// positions.
		projector.setProjectionArea(rect);
		projector.prepare ();
	}

	/**
	 * This function adds new bottom axis to chart
	 * 
	 * @param newAxis2D
	 * 		The {@link Axis2DX} object to be added to chart
	 * 
	 * @deprecated Use {@link Chart2D#addXAxis(Axis2DX, Alignment)}
	 * @see lt.selmera.chart.chart2D.Chart2D#addXAxis(Axis2DX, Alignment) addXAxis(Axis2DX newAxis, Alignment alignment)
	 */
	@Deprecated
	public void addBottomXAxis (Axis2DX newAxis2D)
	{
		addXAxis (newAxis2D, Alignment.BOTTOM);
	}

	/**
	 * This function adds new left axis to chart.
	 * 
	 * @param newAxis2D
	 * 		The {@link Axis2DY} object to be added at the left
	 * 
	 * @deprecated Use {@link Chart2D#addYAxis(Axis2DY, Alignment)}
	 * @see lt.selmera.chart.chart2D.Chart2D#addYAxis(Axis2DY, Alignment) addYAxis(Axis2DY newAxis, Alignment alignment);
	 */
	@Deprecated
	public void addLeftYAxis (Axis2DY newAxis2D)
	{
		addYAxis (newAxis2D, Alignment.LEFT);
	}

	/**
	 * This function adds new right axis to chart.
	 * 
	 * @param newAxis2D
	 * 		The {@link Axis2DY} object to be added at the right
	 * 
	 * @deprecated Use {@link Chart2D#addYAxis(Axis2DY, Alignment)}
	 * @see lt.selmera.chart.chart2D.Chart2D#addYAxis(Axis2DY, Alignment) addYAxis(Axis2DY newAxis, Alignment alignment);
	 */
	@Deprecated
	public void addRightYAxis (Axis2DY newAxis2D)
	{
		addYAxis (newAxis2D, Alignment.RIGHT);
	}

	/**
	 * This function adds new top axis to chart.
	 * 
	 * @param newAxis2D
	 * @deprecated Use {@link Chart2D#addXAxis(Axis2DX, Alignment)}
	 * 
	 * @see lt.selmera.chart.chart2D.Chart2D#addXAxis(Axis2DX, Alignment) addXAxis(Axis2DX newAxis, Alignment alignment);
	 */
	@Deprecated
	public void addTopXAxis (Axis2DX newAxis2D)
	{
		addXAxis (newAxis2D, Alignment.TOP);
	}

	/**
	 * This function adds new Axis2DX object to chart. 
	 * 
	 * @param newAxis
	 * 		The {@link Axis2DX} object to be added to chart
	 * 
	 * @param align
	 *  	the Alignment.TOP or Alignment.BOTTOM value at the chart
	 */
	public void addXAxis (Axis2DX newAxis, Alignment align)
	{
		newAxis.setAxisAlign(align);
		Axis2DXManager manager = null;
		// Any alignment other than TOP, including null, goes to the bottom manager.
		if (align == Alignment.TOP)
		{
			if (topXAxisManager == null)
				topXAxisManager = new Axis2DXManager();
			manager = topXAxisManager;
		}
		else
		{
			if (bottomXAxisManager == null)
				bottomXAxisManager = new Axis2DXManager();
			manager = bottomXAxisManager;
		}

		// registerAxis skips an axis that is already registered.
		manager.registerAxis (newAxis);
		addObject(newAxis);
		invalidate();
	}

	/**
	 * This function adds new Axis2DY object to chart. 
	 * 
	 * @param newAxis
	 * 		The {@link Axis2DY} object to be added to chart
	 * 
	 * @param align
	 *  	the Alignment.LEFT or Alignment.RIGHT value at the chart
	 */
	public void addYAxis (Axis2DY newAxis, Alignment align)
	{
		newAxis.setAxisAlign(align);
		Axis2DYManager manager = null;

		// Any alignment other than RIGHT, including null, goes to the left manager.
		if (align == Alignment.RIGHT)
		{
			if (rightYAxisManager == null)
				rightYAxisManager = new Axis2DYManager ();
			manager = rightYAxisManager;
		}
		else
		{
			if (leftYAxisManager == null)
				leftYAxisManager = new Axis2DYManager();
			manager = leftYAxisManager;
		}

		manager.registerAxis (newAxis);
		addObject(newAxis);
		invalidate();
	}

	@Override
	public void dispose ()
	{
		if (bottomXAxisManager != null)
		{
			bottomXAxisManager.cleanup();
			bottomXAxisManager = null;
		}
		if (topXAxisManager != null)
		{
			topXAxisManager.cleanup();
			topXAxisManager = null;
		}
		if (leftYAxisManager != null)
		{
			leftYAxisManager.cleanup();
			leftYAxisManager = null;
		}
		if (rightYAxisManager != null)
		{
			rightYAxisManager.cleanup();
			rightYAxisManager = null;
		}

		super.dispose();

		// Cleared so that finalize does not dispose a second time.
		_dirty = false;
	}

	@Override
	protected void finalize() throws Throwable
	{
		if (_dirty) dispose();

		super.finalize();
	}

	/**
	 * Get breakLine 
	 * @return ChartBreakLine instance of this chart
	 */
	public ChartBreakLine getBreakLine() 
	{
	    return breakLine;
	}

	/**
	 * returns space after each chart
	 * 
	 * @param align
	 * 		TOP, BOTOM, LEFT or RIGHT
	 * @return
	 * 		margin after specified axis
	 */
	public double getChartAreaMargin (Alignment align)
	{
		if (align == Alignment.RIGHT)
			return marginAfterRightAxis;
		if (align == Alignment.LEFT)
			return marginAfterLeftAxis;
		if (align == Alignment.TOP)
			return marginAfterTopAxis;
		if (align == Alignment.BOTTOM)
			return marginAfterBottomAxis;	
		// Any other alignment yields 0.
		return 0;
	}

	/**
	 * returns procent of minimal field size for specified field
	 * 
	 * @param align
	 * 		TOP, BOTOM, LEFT or RIGHT
	 * @return
	 * 		procent of minimal field size for specified field
	 */
	public double getMinAxisWidth (Alignment align)
	{
		if (align == Alignment.RIGHT)
			return minRightAxisWidth;
		if (align == Alignment.LEFT)
			return minLeftAxisWidth;
		if (align == Alignment.TOP)
			return minTopAxisHeight;
		if (align == Alignment.BOTTOM)
			return minBottomAxisHeight;	
		return 0;
	}
	/**
	 * This functions returns instance of Projector2D, which is used by chart to project
	 * axis values to screen.
	 */
	public Projector2D getProjector () 
	{
		// Both constructors store a Projector2D, so this cast holds.
		return (Projector2D) projector;
	}

	/**
	 * Get the margin between X axes
	 * 
	 * @return the float value between 0 and 1 of margin between X axes
	 */
	public float getStackedXAxisMargin ()
	{
		return xAxisStackMargin;
	}

	/**
	 * Get the margin between Y axes
	 * 
	 * @return the float value between 0 and 1 of margin between Y axes
	 */
	public float getStackedYAxisMargin ()
	{
		return yAxisStackMargin;
	}

	/**
	 * Returns all added to the chart X axes
	 * 
	 * @return array filled with X axes
	 */
	public Axis2D[] getXAxes()
	{
		// topNumber counts the bottom axes. The array lists bottom axes first, then top.
		int topNumber = bottomXAxisManager == null ? 0 : bottomXAxisManager.axis2DX.size();
		int bottomNumber = topXAxisManager == null ? 0 : topXAxisManager.axis2DX.size();
		int length = topNumber + bottomNumber;

		Axis2D[] axes = new Axis2D[length];

		for(int i = 0; i < topNumber; i++)
		{
			axes[i] = bottomXAxisManager.axis2DX.get(i);  
		}
		for(int i = topNumber; i < length; i++)
		{
			axes[i] = topXAxisManager.axis2DX.get(i - topNumber);  
		}

		return axes;
	}
	/**
	 * Returns all added to the chart Y axes
	 * 
	 * @return array filled with Y axes
	 */
	public Axis2D[] getYAxes()
	{
		// Left axes come first in the array, then right.
		int leftLength = leftYAxisManager == null ? 0 : leftYAxisManager.axis2DY.size();
		int rightLength = rightYAxisManager == null ? 0 : rightYAxisManager.axis2DY.size();
		int length = leftLength + rightLength;

		Axis2D[] axes = new Axis2D[length];

		for(int i = 0; i < leftLength; i++)
		{
			axes[i] = leftYAxisManager.axis2DY.get(i);  
		}
		for(int i = leftLength; i < length; i++)
		{
			axes[i] = rightYAxisManager.axis2DY.get(i - leftLength);  
		}

		return axes;
	}

	/**
	 * Layout chart (resize it to suit viewport in component and prepare axes)
	 * 
	 * @param g instance of AbstractGraphics
	 */
	@Override
	protected void layout (AbstractGraphics g)
	{
		Rectangle2D pBounds = getBounds();
		Insets pOffsets = new Insets(0, 0, 0, 0);
		Rectangle2D projRec = new Rectangle2D(pBounds);

		// prepareChartAxes runs every manager's layout and sets the projector; the setBounds calls
		// below depend on both.
		prepareChartAxes(g, pBounds, pOffsets, projRec);

		if (bottomXAxisManager != null)
			bottomXAxisManager.setBounds (g, projRec, pBounds, false);
		if (topXAxisManager != null)
			topXAxisManager.setBounds (g, projRec, pBounds, true);
		if (rightYAxisManager != null)
			rightYAxisManager.setBounds (g, projRec, pBounds, true);
		if (leftYAxisManager != null)
			leftYAxisManager.setBounds (g, projRec, pBounds, false);

		layoutObjects(g);
	}

	/**
	 * paint the chart
	 */
	@Override
	protected void paintChart (AbstractGraphics g)
	{
		g.startScene (this);
		super.paintChart(g);
		g.endScene (this);
	}

	/**
	 * This function have same result, as {@link Chart2D#getProjector()}. This is the depriciated function.
	 */
	@Override
	@Deprecated
	public Projector2D projector ()
	{
		return getProjector();
	}

	/**
	 * This function removes the specified bottom axis. 
	 * 
	 * @param oldAxis 
	 * @deprecated Use {@link Chart2D#removeXAxis(Axis2DX, Alignment)}
	 * 
	 * @see lt.selmera.chart.chart2D.Chart2D#removeXAxis(Axis2DX, Alignment) 
	 */ 
	@Deprecated
	public void removeBottomXAxis (Axis oldAxis)
	{
		removeXAxis((Axis2DX)oldAxis, Alignment.BOTTOM);
	}

	/**
	 * This function removes the specified left axis. 
	 * 
	 * @param oldAxis 
	 *
	 * @deprecated Use {@link Chart2D#removeYAxis(Axis2DY, Alignment)}
	 * @see lt.selmera.chart.chart2D.Chart2D#removeYAxis(Axis2DY, Alignment) 
	 */
	@Deprecated
	public void removeLeftYAxis (Axis oldAxis)
	{
		removeYAxis((Axis2DY)oldAxis, Alignment.LEFT);
	}

	/**
	 * This function removes the specified right axis. 
	 * 
	 * @param oldAxis 
	 * @deprecated Use {@link Chart2D#removeYAxis(Axis2DY, Alignment)}
	 * 
	 * @see lt.selmera.chart.chart2D.Chart2D#removeYAxis(Axis2DY, Alignment) 
	 */
	@Deprecated
	public void removeRightYAxis (Axis oldAxis)
	{
		removeYAxis((Axis2DY)oldAxis, Alignment.RIGHT);
	}

	/**
	 * This function removes the specified top axis. 
	 * 
	 * @param oldAxis 
	 * @deprecated Use {@link Chart2D#removeXAxis(Axis2DX, Alignment)}
	 * 
	 * @see lt.selmera.chart.chart2D.Chart2D#removeXAxis(Axis2DX, Alignment) 
	 */
	@Deprecated
	public void removeTopXAxis (Axis oldAxis)
	{
		removeXAxis((Axis2DX)oldAxis, Alignment.TOP);
	}
	
	/**
	 * This function remove specified bottom or top axis axis
	 * 
	 * @param oldAxis 
	 * 		The {@link Axis2DX} object to be removed from chart
	 * 
	 * @param align
	 *  	the Alignment.TOP or Alignment.BOTTOM value at the chart
	 */
	public void removeXAxis (Axis2DX oldAxis, Alignment align)
	{
		Axis2DXManager axis2DXManager = null;
		if (align == Alignment.TOP)
		{
			if (topXAxisManager != null)
			{
				topXAxisManager.unregisterAxis(oldAxis); 
			}
		}
		else
		{
			axis2DXManager = bottomXAxisManager; 
			if (axis2DXManager != null)
			{
				bottomXAxisManager.unregisterAxis(oldAxis);
			}
		}
		invalidate();
	}

	/**
	 * This function remove specified left or right axis 
	 * 
	 * @param oldAxis 
	 * 		The {@link Axis2DY} object to be removed from chart
	 * 
	 * @param align
	 *  	the Alignment.RIGHT or Alignment.LEFT value at the chart
	 */
	public void removeYAxis (Axis2DY oldAxis, Alignment align)
	{
		Axis2DYManager manager = null;

		if (align == Alignment.RIGHT)
		{
			manager = rightYAxisManager;
		}
		else
		{
			manager = leftYAxisManager;
		}
		if (manager != null)
			manager.unregisterAxis(oldAxis);
		invalidate();
	}

	/**
	 * This function replaces the bottom X axes with the specified axis.
	 * 
	 * @param newAxis2D
	 * @deprecated Use {@link Chart2D#setXAxis(Axis2DX, Alignment)}
	 * @see lt.selmera.chart.chart2D.Chart2D#setXAxis(Axis2DX, Alignment)
	 */
	@Deprecated
	public void setBottomXAxis (Axis2DX newAxis2D)
	{
		setXAxis (newAxis2D, Alignment.BOTTOM);
	}

	/**
	 * Set the break line in chart. Only BarSeries and LineSeries are supported now.
	 * A Grid must be added to chart. Exactly one Y axis must be added to chart;
	 * it is replaced by two stacked axes. The axis mapper must be a MathAxisMapper.
	 * 
	 *  @param breakLine ChartBreakLine instance to add
	 */
	public void setBreakLine(ChartBreakLine breakLine)  throws InvalidParameterException
	{
	    // A null break line clears the field. Otherwise the field is stored only after the checks
	    // below pass.
	    if (breakLine == null)
	    {
		this.breakLine = null;
		return;
	    }

	    if (!breakLine.isWithinAxisRange())
		return;

	    breakLine.setChart(this);

	    List<AbstractChartSeries> series = new ArrayList<AbstractChartSeries>();

	    ChartObject objs[] = getObjects();
	    Grid grid = null;
	    Axis2DY axis = null;
	    	    
	    for (ChartObject co: objs)
	    {
		if (co instanceof Grid)
		    grid = (Grid)co;
		// Any series other than BarSeries or LineSeries aborts here, before anything is removed
		// from the chart.
		if (co instanceof AbstractChartSeries)
		{
		    if (co instanceof BarSeries || co instanceof LineSeries)
		    {
			series.add((AbstractChartSeries)co); 
		    }
		    else
		    {
			throw new InvalidParameterException("ChartBreakLine supported only for BarSeries and LineSeries");
		    }
		}
		    
	    }
	    if (grid == null)
	    {
		throw new InvalidParameterException("Grid must be added to chart before creating ChartBreakLine");
	    }

	    if (series.isEmpty())
	    {
		throw new InvalidParameterException("BarSeries must be added to chart before creating ChartBreakLine");
	    }

	    Axis2D[] yAxes = getYAxes();
	    // Exactly one Y axis in total, counting both sides, is required.
	    if (yAxes == null || yAxes.length != 1)
	    {
		throw new InvalidParameterException("One y axis must be added before creating ChartBreakLine");
	    }
	    
	    boolean res = false;
	    axis = breakLine.getAxis();

	    if (yAxes != null)
	    {
		for ( Axis2D a : yAxes)
		{
		    if (axis.equals(a))
		    {
			res = true;
			break;
		    }
		}
	    }
	    if (!res)
	    {
		throw new InvalidParameterException("Breakline axis is not setted to chart");
	    }

	    MathAxisMapper mapper = null;
	    if ( (axis.getMapper() instanceof MathAxisMapper))
	    {
		mapper = (MathAxisMapper)axis.getMapper();
	    }
	    else
	    {
		throw new InvalidParameterException("Only MathAxisMapper is supported");
	    }  

	    this.breakLine = breakLine;

	    // Alignment is read before removal so the replacement axes go on the same side.
	    Alignment align = axis.getAxisAlign();

	    removeObject(grid);
	    
	    int size = series.size(); 
	    for (int i = 0; i < size; i++)
		removeObject(series.get(i));

	    
	    // removeYAxis only unregisters the axis from its manager, so the axis is also removed as a
	    // chart object.
	    removeObject(axis);
	    removeYAxis(axis, align);

	    // The lower axis covers minimum..from and the upper one covers to..maximum. The mapper's
	    // range bounds must be Double for these casts.
	    MathAxisMapper axisMapper1 = new MathAxisMapper( ((Double)mapper.getRange().getMinimum()).doubleValue(), this.breakLine.getFrom());
	    MathAxisMapper axisMapper2 = new MathAxisMapper(this.breakLine.getTo(), ((Double)mapper.getRange().getMaximum()).doubleValue());

            LabelAxisMapper labelAxisMapper = new LabelAxisMapper();
            
	    Axis2DY axis1 = new Axis2DY(axisMapper1);
	    axis1.copy(axis);

	    Axis2DY axis2 = new Axis2DY(axisMapper2);
	    axis2.copy(axis);
	    
	    // The title moves to its own axis, with a LabelAxisMapper, invisible ticks and zero label
	    // offset. It forms a separate group beside the split pair.
	    Axis2DY axisLabel = null;
	    if ( axis.getTitle() != null )
	    {
		axisLabel = new Axis2DY(labelAxisMapper);
		
		axisLabel.setTitle(axis.getTitle());
		axisLabel.getTextStyle().setColor(AxisTextPaintTags.TITLE,
			axis.getTextStyle().getColor(AxisTextPaintTags.TITLE));
		axisLabel.getTextStyle().setFont(AxisTextPaintTags.TITLE,
			axis.getTextStyle().getFont(AxisTextPaintTags.TITLE));
		
		axisLabel.getPaintStyle().setBackground(AxisPaintTags.TITLE, axis.getPaintStyle().getBackground(AxisPaintTags.TITLE));
		axisLabel.getPaintStyle().setForeground(AxisPaintTags.TITLE, axis.getPaintStyle().getForeground(AxisPaintTags.TITLE));
		
		axisLabel.getPaintStyle().setForeground(null);
		axisLabel.getPaintStyle().setBackground(axis.getPaintStyle().getBackground());
		
		axisLabel.getLabelSettings().setLabelOffset(0);
		axisLabel.getTickSettings().setTickLayout(TickLayout.INVISIBLE);

	    }

	    Grid grid1 = new Grid(grid.getXMapper(), axisMapper1);
	    Grid grid2 = new Grid(grid.getXMapper(), axisMapper2);
	    
	    addYAxis(axis1, align);
	    addYAxis(axis2, align);
	    if (axisLabel != null)
		addYAxis(axisLabel, align);
			
	    addObject(grid1);
	    addObject(grid2);

	    grid2.copy(grid);
	    grid1.copy(grid);

	    // Each original series is replaced by two clones, one for each half-range mapper.
	    for (int i = 0; i < size; i++)
	    {
		AbstractChartSeries abs = series.get(i);
		if (abs instanceof BarSeries)
		{
		    cloneBarSeries((BarSeries) abs, axisMapper1, axisMapper2);
		}
		else if (abs instanceof LineSeries)
		{
		    cloneLineSeries((LineSeries) abs, axisMapper1, axisMapper2);		    
		}
	    }
	    
	    // Stacking axis2 onto axis1 makes axis2 the group root. In Axis2DYManager.layout it comes
	    // first and gets the upper range. The pair forms the size-2 group that sets the break
	    // position.
	    axis2.setStackAxis2DY(axis1);
	    
	    addObject(this.breakLine);
	    
	}

	/** set space after each chart
	 * @param align
	 * 		TOP, BOTOM, LEFT or RIGHT
	 * @param procent
	 * 		procent after specified axis
	 */
	public void setChartAreaMargin (double procent, Alignment align)
	{
		// Clamped to 0..1; alignments other than the four sides are ignored.
		procent = Math.max (Math.min (procent, 1), 0);
		if (align == Alignment.RIGHT)
			marginAfterRightAxis = procent;
		else
			if (align == Alignment.LEFT)
				marginAfterLeftAxis = procent;
			else
				if (align == Alignment.TOP)
					marginAfterTopAxis = procent;
				else
					if (align == Alignment.BOTTOM)
						marginAfterBottomAxis = procent;
	}

	/**
	 * This function replaces the left Y axes with the specified axis.
	 * 
	 * @param newAxis2D
	 * 
	 * @deprecated Use {@link Chart2D#setYAxis(Axis2DY, Alignment)}
	 * @see lt.selmera.chart.chart2D.Chart2D#setYAxis(Axis2DY, Alignment)
	 */
	@Deprecated
	public void setLeftYAxis (Axis2DY newAxis2D)
	{
		setYAxis (newAxis2D, Alignment.LEFT);
	}

	/**
	 * set procent of minimal field size for specified field
	 * @param prcnt
	 * 		procent of minimal field size for specified field
	 * @param align
	 * 		TOP, BOTOM, LEFT or RIGHT
	 */
	public void setMinAxisWidth (double prcnt, Alignment align)
	{ 
		prcnt = Math.max (Math.min (prcnt, 1), 0);
		if (align == Alignment.RIGHT)
			minRightAxisWidth = prcnt;
		else
			if (align == Alignment.LEFT)
				minLeftAxisWidth = prcnt;
			else
				if (align == Alignment.TOP)
					minTopAxisHeight = prcnt;
				else
					if (align == Alignment.BOTTOM)
						minBottomAxisHeight = prcnt;
	}

	/**
	 * This function replaces the right Y axes with the specified axis.
	 * 
	 * @param newAxis2D
	 * 
	 * @deprecated Use {@link Chart2D#setYAxis(Axis2DY, Alignment)}
	 * @see lt.selmera.chart.chart2D.Chart2D#setYAxis(Axis2DY, Alignment)
	 */
	@Deprecated
	public void setRightYAxis (Axis2DY newAxis2D)
	{
		setYAxis (newAxis2D, Alignment.RIGHT);
	}

	/**
	 * Set percentage sizing for primary axis on bottom margin.
	 * 
	 * @param proportions percentage for each axis (sum of all values must be lower or equal to 1)
	 * @throws IllegalArgumentException if a proportion is less than 0 or more than 1.
	 * 
	 * @deprecated Use {@link Chart2D#setStackedXAxisProportion(double[], Alignment)}
 	 * @see lt.selmera.chart.chart2D.Chart2D#setStackedXAxisProportion(double[], Alignment)
	 */
	@Deprecated
	public void setStackedBottomXAxisProportion (double[] proportions) throws IllegalArgumentException
	{
		// The manager exists only after an axis was added on that side.
		bottomXAxisManager.setStackedXAxisProportion(proportions);
	}

	/**
	 * Set percentage sizing for primary axis on left margin.
	 * 
	 * @param proportions percentage for each axis (sum of all values must be lower or equal to 1)
	 * @throws IllegalArgumentException if a proportion is less than 0 or more than 1.
	 * 
	 * @deprecated Use {@link Chart2D#setStackedYAxisProportion(double[], Alignment)}
 	 * @see lt.selmera.chart.chart2D.Chart2D#setStackedYAxisProportion(double[], Alignment)
	 */
	@Deprecated
	public void setStackedLeftYAxisProportion (double[] proportions) throws IllegalArgumentException
	{
		setStackedYAxisProportion(proportions, Alignment.LEFT);
	}

	/**
	 * Set percentage sizing for primary axis on right margin.
	 * 
	 * @param proportions percentage for each axis (sum of all values must be lower or equal to 1)
	 * @throws IllegalArgumentException if a proportion is less than 0 or more than 1.
	 * 
	 * @deprecated Use {@link Chart2D#setStackedYAxisProportion(double[], Alignment)}
 	 * @see lt.selmera.chart.chart2D.Chart2D#setStackedYAxisProportion(double[], Alignment)
	 */
	@Deprecated
	public void setStackedRightYAxisProportion (double[] proportions) throws IllegalArgumentException
	{
		setStackedYAxisProportion(proportions, Alignment.RIGHT);
	}

	/**
	 * Set percentage sizing for primary axis on top margin.
	 * 
	 * @param proportions percentage for each axis (sum of all values must be lower or equal to 1)
	 * @throws IllegalArgumentException if a proportion is less than 0 or more than 1.
	 * 
	 * @deprecated Use {@link Chart2D#setStackedXAxisProportion(double[], Alignment)}
 	 * @see lt.selmera.chart.chart2D.Chart2D#setStackedXAxisProportion(double[], Alignment)
	 */
	@Deprecated
	public void setStackedTopXAxisProportion (double[] proportions) throws IllegalArgumentException
	{
		topXAxisManager.setStackedXAxisProportion(proportions);
	}

	/**
	 * Set the margin between X axes (in percentage).
	 * Every X axis have a default space between the not-separated axes. 
	 * With this method you can change this space.
	 * 
	 * @param xAxisStackMargin the float value between 0 and 1 of margin between X axes
	 */
	public void setStackedXAxisMargin (float xAxisStackMargin)
	{
		// Clamped to 0..1.
		if (xAxisStackMargin < 0.0f)
			xAxisStackMargin = 0.0f;
		else if (xAxisStackMargin > 1.0f)
			xAxisStackMargin = 1.0f;
		this.xAxisStackMargin = xAxisStackMargin;
	}

	/**
	 * Set percentage sizing for primary X axis for specified alignment. 
	 * 
	 * @param proportions percentage for each axis (sum of all values must be lower or equal to 1)
	 * @param alignment which alignment is used for sizing X axis (Alignment.TOP or Alignment.BOTTOM) 
	 * @throws IllegalArgumentException if a proportion is less than 0 or more than 1.
	 */
	public void setStackedXAxisProportion (double[] proportions, Alignment alignment) throws IllegalArgumentException
	{
		(alignment == Alignment.TOP? topXAxisManager : bottomXAxisManager)
				.setStackedXAxisProportion(proportions);
	}
	
	/**
	 * Set the margin between Y axes (in percentage).
	 * Every Y axis have a default space between the not-separated axes. 
	 * With this method you can change this space.
	 * 
	 * @param yAxisStackMargin the float value between 0 and 1 of margin between Y axes
	 */
	public void setStackedYAxisMargin (float yAxisStackMargin)
	{
		yAxisStackMargin = yAxisStackMargin > 1.0f? 1.0f : yAxisStackMargin;
		this.yAxisStackMargin = yAxisStackMargin < 0.0f? 0.0f : yAxisStackMargin;
	}

	/**
	 * Set percentage sizing for primary Y axis for specified alignment. 
	 * 
	 * @param proportions percentage for each axis (sum of all values must be lower or equal to 1)
	 * @param alignment which alignment is used for sizing Y axis (Alignment.LEFT or Alignment.RIGHT) 
	 * @throws IllegalArgumentException if a proportion is less than 0 or more than 1.
	 */
	public void setStackedYAxisProportion (double[] proportions, Alignment alignment) throws IllegalArgumentException
	{
		(alignment == Alignment.RIGHT? rightYAxisManager : leftYAxisManager)
			.setStackedYAxisProportion(proportions);
	}

	/**
	 * This function replaces the top X axes with the specified axis.
	 * 
	 * @param newAxis2D
	 * 
	 * @deprecated Use {@link Chart2D#setXAxis(Axis2DX, Alignment)}
	 * @see lt.selmera.chart.chart2D.Chart2D#setXAxis(Axis2DX, Alignment)
	 */
	@Deprecated
	public void setTopXAxis (Axis2DX newAxis2D)
	{
		setXAxis (newAxis2D, Alignment.TOP);
	}

	/**
	 * This function replaces the bottom X axes with the specified axis.
	 * 
	 * @param newAxis2D
	 */
	public void setXAxis (Axis2DX newAxis2D)
	{
		setXAxis (newAxis2D, Alignment.BOTTOM);
	}
	
	/**
	 * This function replaces the top or bottom X axes with the specified axis.
	 * 
	 * @param newAxis2D
	 * @param alignment Alignment.TOP or Alignment.BOTTOM
	 */
	public void setXAxis (Axis2DX newAxis2D, Alignment alignment)
	{
		// Dropping the manager discards every axis registered on that side; addXAxis then builds a
		// fresh manager.
		if (alignment == Alignment.TOP)
			topXAxisManager = null;
		else
			bottomXAxisManager = null; 
		addXAxis (newAxis2D, alignment);
	}

	/**
	 * This function replaces the left Y axes with the specified axis.
	 * 
	 * @param newAxis2D
	 */
	public void setYAxis (Axis2DY newAxis2D)
	{
		setYAxis (newAxis2D, Alignment.LEFT);
	}

	public void setYAxis (Axis2DY newAxis2D, Alignment align)
	{
		// Dropping the manager discards every axis registered on that side; addYAxis then builds a
		// fresh manager.
		if (align == Alignment.RIGHT)
			rightYAxisManager = null;
		else
			leftYAxisManager = null; 
		addYAxis(newAxis2D, align);
	}

	/**
	 * This class is used to manage and interact with second level axis class
	 * ({@link Axis2DX}).
	 * <p>
	 * Axes can be in ierarhy structure, top level axis and axes which contains in it.
	 * <p>
	 * This class contains list of top level and depending axes, and calculate margins and layout for it.
	 */
	private class Axis2DXManager implements Serializable
	{
		private static final long serialVersionUID = 8206879789567055248L;
		/**
		 * Contains list of axes.
		 * @serial 
		 */
		private ArrayList<Axis2DX> axis2DX = new ArrayList<Axis2DX>();
		/**
		 * Contains pairs of axis group and height of this group.
		 * @serial 
		 */
		private Hashtable<ArrayList<Axis2DX>, Double> heights = new Hashtable<ArrayList<Axis2DX>, Double>();
		private ArrayList<ArrayList<Axis2DX>> groups;
		private int preferredHeight;
		private Insets preferredInsets;
		private double[] stackedXAxisProportion;
		

		/**
		 * groups the axis to data set according to the stacked order
		 */
		private void groupAxis ()
		{
			// A group root is an axis no other axis stacks onto. Each group then follows
			// getStackAxis2DX links from the root, so the root comes first.
			ArrayList<Axis2DX> a_list = new ArrayList<Axis2DX>();
			Axis2DX a;
			for (int i = 0; i < axis2DX.size(); ++i)
			{
				boolean isTopAxis = true;
				for (int j = 0; j < axis2DX.size(); ++j)
				{
					if (i != j)
					{
						a = axis2DX.get(j);
						if (a.getStackAxis2DX() != null
							&& a.getStackAxis2DX().equals(axis2DX.get(i)))
						{
							isTopAxis = false;
							break;
						}
					}
				}
				if (isTopAxis)
					a_list.add(axis2DX.get(i));
			}
			groups = new ArrayList<ArrayList<Axis2DX>> (a_list.size());
			for (int i = 0; i < a_list.size(); ++i)
			{
				a = a_list.get(i);
				ArrayList<Axis2DX> list = new ArrayList<Axis2DX>();
				while (a != null)
				{
					// A linked axis whose getChart() is null is spliced out by relinking past it,
					// and the loop retries from the same axis.
					if (a.getStackAxis2DX() != null
							&& a.getStackAxis2DX().getChart() == null)
					{
						a.setStackAxis2DX(a.getStackAxis2DX().getStackAxis2DX());
					}
					else 
					{
						list.add(a);
						a = a.getStackAxis2DX();
					}
				}
				groups.add(list);
			}
		}

		/**
		 * Similar to {@link PlaneMapper2D#map(double, double, Point2D)}, but only for Y axis.
		 * 
		 * @param xAxis the X axis which is placed
		 * @param yAxis the Y axis whose mapper maps the value
		 * @param value value for mapping (can be double, Date, etc)
		 * @return projected value of specified axis on Y axis.
		 */
		private double mapXAxisToYValue (Axis xAxis, Axis yAxis, final Object value, Rectangle2D graphRect, AbstractGraphics g)
		{
			// Maps value through yAxis's mapper, clamps it to 0..1, and projects it with a clone
			// of the chart projector. The clone's area is narrowed to the mapper's projection
			// range, and the shared projector is left unchanged. Example: area y 0 and height 400
			// with range 0.5..1 give a clone area of y 0 and height 200.
			AxisMapper data = yAxis.getMapper();

			Point2D p = new Point2D();

			if (data != null)
			{
				double y = data.map(value);
				if (y > 1)
					y = 1;
				else if (y < 0)
					y = 0;
				Projector proj = (Projector) projector.clone();
				Rectangle2D projRect = proj.getProjectionAreaReference();
				projRect.y = (int) (projRect.y + projRect.height
						- projRect.height*data.getProjectionRange().getMaximum().doubleValue());
				projRect.height = (int) (projRect.height * (data.getProjectionRange().getMaximum().doubleValue()
						- data.getProjectionRange().getMinimum().doubleValue()));
				proj.setProjectionArea(projRect);
				PlaneMapper2D plane = new PlaneMapper2D ();
				plane.map(0, y, p);
				proj.project(p, p);
			}
			return p.y;
		}

		/**
		 * This function used by {@link Axis2DXManager#setBounds(AbstractGraphics, Rectangle2D, Rectangle2D, boolean)}
		 * used for set absolute coordinates for each element in group.
		 * 
		 * @param group list of elements in group (if group contained more than 1 element, all element was moved to same position by 
		 * vertical dimensions, except left edge (beginning) and right edge (ending)
		 * @param groupRect Rectangle which contained one level of Axes to same height
		 * @param rect projection area of the chart
		 * @param pBounds bounds of the chart
		 */
		private void setBoundsForGroup (ArrayList<Axis2DX> group, Rectangle2D groupRect, AbstractGraphics g, Rectangle2D rect, Rectangle2D pBounds)
		{
			// _groupRect is the caller's rectangle and is changed for every axis. Each axis
			// receives a copy, so later iterations do not move earlier bounds.
			int size = group.size();

			Rectangle2D _groupRect = groupRect;
			Axis2DX a;

			for (int i = 0; i < size; ++i)
			{
				a = group.get(i);
				// An axis with a mapped value is placed at that value's Y coordinate on its mapped
				// axis. A TOP axis is shifted up by its height so it sits above that line.
				// getMappedAxis must be an Axis2DY here, or the cast fails.
				if (a.getMappedValue() != null)
				{

					Axis2DY a2d = (Axis2DY)a.getMappedAxis();
					a2d.prepare(g);
					double coord = mapXAxisToYValue (a, a2d, a.getMappedValue(), rect, g);

					double height = a.getHeight();
					if (a.getAxisAlign() == Alignment.TOP)
						coord -= height;
					_groupRect.y = coord;
					_groupRect.height = height;
				}

				// A single-axis group spans the full chart width.
				if (size == 1)
				{
					_groupRect.x = pBounds.x;
					_groupRect.width = pBounds.width;
				}
				else
				{
					updateBoundForGroupedAxis (a, i != 0? (Axis2DX)group.get(i-1) : null, i == size-1, _groupRect, g, rect, pBounds);
				}

				a.setMappedValueCoord(_groupRect.y);
				a.setBounds(new Rectangle2D(_groupRect));
			}
		}

		/**
		 * This function extract coordinates for elements, which contained in group.
		 * 
		 *  @param a axis, which axes must be extracted
		 *  @param a_1 previous axis in group
		 *  @param last set true, if this axis is the last in group
		 *  @param _groupRect rectangle of group (shared area between elements in group)
		 */
		private void updateBoundForGroupedAxis (Axis2DX a, Axis a_1, boolean last, Rectangle2D _groupRect, AbstractGraphics g, Rectangle2D graphRect, Rectangle2D pBounds)
		{
			// Projection ranges become screen x through 1-value, so higher ranges land on the
			// left. Example: plot x 50 width 400, chart x 0 width 500, ranges 0.55..1 then
			// 0..0.45. The first axis gets x 0 and width 230. The second starts at max(270, 230) =
			// 270 and, being last, runs to 500.
			AxisMapperRange range = a.getMapper().getProjectionRange();
			if (a_1 == null)
			{
				_groupRect.x = pBounds.x;
				_groupRect.width = Math.floor(graphRect.x + (1-range.getMinimum().doubleValue())*graphRect.width
						- _groupRect.x);
			}
			else
			{
				AxisMapperRange range1 = a_1.getMapper().getProjectionRange();
				// This takes the later of this axis's far end and the previous axis's near end, so
				// neighbouring bands do not overlap.
				double lowBound = Math.floor(Math.max (
						graphRect.x + (1-range.getMaximum().doubleValue())*graphRect.width,
						graphRect.x + (1-range1.getMinimum().doubleValue())*graphRect.width));

				_groupRect.x = lowBound;
				if (last)
				{
					_groupRect.width = (pBounds.x+pBounds.width)
							- lowBound;
				}
				else
				{
					_groupRect.width = Math.floor(graphRect.x + (1-range.getMinimum().doubleValue())*graphRect.width
							- lowBound);
				}
			}
		}

		/**
		 * Managers can resize axis after layout. Managers can enlarge canvas for
		 * this axes. This function called to update value in other manager which
		 * were depending from this manager.
		 * 
		 * @param height
		 * 		resized height
		 * @param vIncrease
		 * 		which side of canvas was enlarged
		 */
		protected void addHeight (int height, final boolean vIncrease)
		{
			// Only the group whose key the Hashtable enumerates first grows, together with the
			// totals. layout must have run first, since it creates preferredInsets. With no groups
			// the call does nothing.
			if (heights.isEmpty())
				return;
			ArrayList<Axis2DX> _axis = heights.keys().nextElement();
			Double _height = heights.get(_axis);
			if (_height == null)
				return;
			heights.put (_axis, _height + height);
			preferredHeight += height;
			if (vIncrease)
				preferredInsets.top += height;
			else
				preferredInsets.bottom += height;
		}

		/**
		 * Resets spacing of the mappers of all registered axes and clears the
		 * axis lists.
		 */
		protected void cleanup()
		{
			if (axis2DX != null)
			{
				int size = axis2DX.size();
				Axis2DX a;
				for (int i = 0; i < size; i++)
				{
					a = (Axis2DX) axis2DX.get(i);
					if (a.getMapper() != null)
					{
						a.getMapper().setDefaultSeriesSpacing();
						a.getMapper().setDefaultBarSpacing();
					}
				}
				axis2DX.clear();
			}
			if (groups != null)
			{
				groups.clear();
			}
			if (heights != null)
			{
				heights.clear();
			}
			preferredInsets = null;
		}	

		/**
		 * Cleans up the registered axes when the manager is collected.
		 */
		@Override
		protected void finalize() throws Throwable
		{
			cleanup();
			super.finalize();
		}

		/**
		 * 
		 * @return preferred height for all not depending axes.
		 */
		protected int getPreferredHeight ()
		{
			return preferredHeight;
		}

		/**
		 * This function return list of preferred insets for all top and bottom axes. 
		 * 
		 * @return Preferred insets for bottom and top axes.
		 */
		protected Insets getPreferredInsets ()
		{
			return preferredInsets;
		}

		/**
		 * This function must be called before {@link Axis2DXManager#setBounds(AbstractGraphics, Rectangle2D, Rectangle2D, boolean)}, because set project range to {@link AxisMapper}
		 * with help of {@link Axis2DX#getPreferredInsets()} and
		 * {@link Axis2DX#getHeight()} for each axis.
		 * 
		 * This functions set project range to mappers according axis {@link Insets} and sizing settings (i.e. axes with same insets can have different project range sizes).
		 * 
		 * @param g
		 */
		protected void layout (AbstractGraphics g)
		{
			// groups, heights and insets are rebuilt from scratch on every call; setBounds and
			// addHeight depend on this having run.
			heights.clear();
			groupAxis();
			preferredHeight = 0;
			preferredInsets = new Insets(0, 0, 0, 0);
			int gSize = groups.size();
			for (int i = 0; i < gSize; i++)
			{
				ArrayList<Axis2DX> group = groups.get(i);
				// A null result falls back to the equal split below. That happens with no
				// proportions, a wrong length, or a full-length array not summing to 1.
				double[] ratios = calculateProportions(group, stackedXAxisProportion);
				double space = 0;
				// X stacks share the width left after the left and right chart area margins, and
				// are shifted up by the right margin.
				double projSize = 1-marginAfterLeftAxis-marginAfterRightAxis;
				double singleProjSize = 1;
				double stackMargin = 0;
				double maxHeight = 0;

				if (group.size() > 1)
				{
					singleProjSize = (projSize-xAxisStackMargin)/group.size();
					stackMargin = (double) xAxisStackMargin / (group.size()-1);
				}

				for (int j = 0; j < group.size(); j++)
				{
					Axis2DX axis2Dx = group.get(j);
					axis2Dx.prepare(g);

					// Without proportions the group splits projSize equally, and the first axis
					// takes the high end. Example: margins 0, xAxisStackMargin 0.1, two axes give
					// singleProjSize 0.45 and stackMargin 0.1. Axis 0 then gets 0.55..1 and axis 1
					// gets 0..0.45.
					if (ratios == null)
						axis2Dx.getMapper().setProjectionRange(projSize-(j*(stackMargin+singleProjSize)+singleProjSize)+marginAfterRightAxis,
								projSize-j*(stackMargin+singleProjSize)+marginAfterRightAxis);
					else
					{
						// ratios holds cumulative ends, so axis j spans from its predecessor's end
						// to its own end. Example: with stack margin 0 and ratios {0.3, 1.0}, axis
						// 0 gets 0.7..1 and axis 1 gets 0..0.7.
						space = j > 0? ratios[j-1] : 0;
						axis2Dx.getMapper().setProjectionRange(
								projSize-(j*stackMargin+(ratios[j]-stackMargin))+marginAfterRightAxis,
								projSize-(j*stackMargin+(space-stackMargin))+marginAfterRightAxis);
					}
					// Hidden axes still get a projection range but add no height or insets.
					if (axis2Dx.isVisible())
					{
						Insets axisInsets = axis2Dx.getPreferredInsets();
						preferredInsets.left = Math.max (preferredInsets.left, axisInsets.left);
						preferredInsets.right = Math.max (preferredInsets.right, axisInsets.right);
						maxHeight = Math.max (maxHeight, axis2Dx.getHeight());
					}
				}
				preferredHeight += maxHeight;
				heights.put(group, maxHeight);
			}
		}

		/**
		 * Registers the axis if it is not registered yet.
		 * 
		 * @param axis
		 */
		protected void registerAxis (Axis2DX axis)
		{
			if (axis2DX.indexOf(axis) == -1)
			{
				axis2DX.add(axis);
			}
		}

		/**
		 * Method set bounds for axes, which contained at specified level. Function {@link Axis2DXManager#layout(AbstractGraphics)} must been called
		 * before this, because layout processed project range for each axis (except depending). But only after this project range can be
		 * correctly extracted from mappers.
		 * 
		 * @param g reference to graphics
		 * @param canvas place where is drawn all chart expect axis and insets for it.
		 * @param offsets bounds of the chart
		 * @param up true for the top axes
		 */
		protected void setBounds (AbstractGraphics g, Rectangle2D canvas, Rectangle2D offsets, boolean up)
		{
			// gGrade is the total band height. Group 0 ends up outermost: on top it starts gGrade
			// above the canvas, and at the bottom it ends gGrade below it. Later groups move
			// toward the canvas. The +1/-1 overlaps each band with the canvas edge by one pixel.
			double y;
			double gGrade = 0;
			int gSize = groups.size();

			int j = 0;
			for (int i = 0; i < gSize; i++)
			{
				ArrayList<Axis2DX> group = groups.get(i);
				gGrade += heights.get(group);
			}
			// j is an int, so j += y drops the fractional part of each group height.
			for (int i = 0; i < gSize; i++, j += y)
			{
				ArrayList<Axis2DX> group = groups.get(i);
				Rectangle2D groupRect = new Rectangle2D();
				groupRect.height = heights.get(group);
				y = groupRect.height;

				if (up)
					groupRect.y = canvas.y - gGrade + j + 1;
				else
					groupRect.y = canvas.y + canvas.height + gGrade - j - y - 1;

				setBoundsForGroup(group, groupRect, g, canvas, offsets);
			}
		}

		/**
		 * Set percentage sizing for primary axis. 
		 * 
		 * @param proportions percentage for each axis (sum of all values must be lower or equal to 1)
		 * @throws IllegalArgumentException if a proportion is less than 0 or more than 1.
		 */
		protected void setStackedXAxisProportion (double[] proportions) throws IllegalArgumentException
		{
			// proportions must not be null. Each entry is checked on its own; the sum is only
			// checked by calculateProportions at layout time, where a bad full-length array falls
			// back to equal sizing.
			for (double i : proportions)
			{
				if (i < 0)
					throw new IllegalArgumentException("The proportion is less than 0");
				if (i > 1)
					throw new IllegalArgumentException("The proportion is more than 1");
			}
			// The array is stored as given, so later changes by the caller affect the next layout.
			stackedXAxisProportion = proportions;
		}

		/**
		 * Unregister existing axis.
		 * @param axis
		 */
		protected void unregisterAxis (Axis2DX axis)
		{
			axis2DX.remove(axis);
		}
	}


	/**
	 * This class handles axes on Y direction
	 */
	private class Axis2DYManager implements Serializable
	{
		private static final long serialVersionUID = -421400465318537057L;
		/**
		 * list of this axis
		 * @serial 
		 */
		private ArrayList<Axis2DY> axis2DY = new ArrayList<Axis2DY>();
		  /**
		   * Contains pairs of axis group and width of this group.
		   * @serial 
		   */
		private Hashtable<ArrayList<Axis2DY>, Double> widths = new Hashtable<ArrayList<Axis2DY>, Double>();
		/**
		 * list of group axis, which are contain to same axis
		 * @serial 
		 */
		private ArrayList<ArrayList<Axis2DY>> groups;
		private int preferredWidth;
		private Insets preferredInsets;
		private double[] stackedYAxisProportion;

		/**
		 * groups the axis to data set according to the stacked order
		 */
		private void groupAxis ()
		{
			// Same grouping as the X manager, following getStackAxis2DY links.
			ArrayList<Axis2DY> a_list = new ArrayList<Axis2DY>();
			Axis2DY a;
			for (int i = 0; i < axis2DY.size(); ++i)
			{
				boolean isTopAxis = true;
				for (int j = 0; j < axis2DY.size(); ++j)
				{
					if (i != j)
					{
						a = axis2DY.get(j);
						if (a.getStackAxis2DY() != null
							&& a.getStackAxis2DY().equals(axis2DY.get(i)))
						{
							isTopAxis = false;
							break;
						}
					}
				}
				if (isTopAxis)
					a_list.add(axis2DY.get(i));
			}
			groups = new ArrayList <ArrayList<Axis2DY>> (a_list.size());
			for (int i = 0; i < a_list.size(); ++i)
			{
				a = a_list.get(i);
				ArrayList<Axis2DY> list = new ArrayList<Axis2DY>();
				while (a != null)
				{
					if (a.getStackAxis2DY() != null
						&& a.getStackAxis2DY().getChart() == null)
					{
						a.setStackAxis2DY(a.getStackAxis2DY().getStackAxis2DY());
					}
					else {
						list.add(a);
						a = a.getStackAxis2DY();
					}
				}
				groups.add(list);
			}
		}

		/**
		 * Similar to {@link PlaneMapper2D#map(double, double, Point2D)}, but only for X axis.
		 * 
		 * @param yAxis axis, which projection value is used
		 * @param xAxis axis for which projection is made
		 * @param value value for projection
		 * @param graphRect Plot area for real projection.
		 */
		private double mapYAxisToXValue (Axis yAxis, Axis xAxis, final Object value, Rectangle2D graphRect, AbstractGraphics g)
		{
			// The first argument's mapper is used; setBoundsForGroup passes the mapped X axis
			// there. Example: area x 0 and width 600 with range 0..0.5 give a clone area of x 300
			// and width 300.
			AxisMapper data = yAxis.getMapper();

			Point2D p = new Point2D();

			if (data != null)
			{
				double x = data.map(value);
				if (x > 1)
					x = 1;
				else if (x < 0)
					x = 0;

				Projector proj = (Projector)projector.clone();
				Rectangle2D projRect = proj.getProjectionAreaReference();

				projRect.x = (int) (projRect.x + projRect.width
						- projRect.width*data.getProjectionRange().getMaximum().doubleValue());
				projRect.width = (int) (projRect.width * (data.getProjectionRange().getMaximum().doubleValue()
						- data.getProjectionRange().getMinimum().doubleValue()));

				proj.setProjectionArea(projRect);
				PlaneMapper2D plane = new PlaneMapper2D();
				plane.map(x, 0, p);
				proj.project(p, p);
			}
			return p.x;
		}

		/**
		 * This function used by {@link Axis2DYManager#setBounds(AbstractGraphics, Rectangle2D, Rectangle2D, boolean)}
		 * used for set absolute coordinates for each element in group.
		 * 
		 * @param group list of elements in group (if group contained more than 1 element, all element was moved to same position by 
		 * horizontal dimensions, except top edge (beginning) and bottom edge (ending)
		 * @param groupRect Rectangle which contained one level of Axes to same width
		 * @param borders projection area of the chart
		 * @param pBounds bounds of the chart
		 */
		private void setBoundsForGroup (ArrayList<Axis2DY> group, Rectangle2D groupRect, AbstractGraphics g, Rectangle2D borders, Rectangle2D pBounds)
		{
			int size = group.size();

			Rectangle2D _groupRect = groupRect;
			Axis2DY a;

			for (int i = 0; i < size; ++i)
			{
				a = group.get(i);
				// An axis with a mapped value is placed at that value's X coordinate on its mapped
				// axis, and a LEFT axis is shifted left by its width. getMappedAxis must be an
				// Axis2DX here.
				if (a.getMappedValue() != null)
				{
					Axis2DX a2d = (Axis2DX)a.getMappedAxis();
					a2d.prepare(g);
					double coord = mapYAxisToXValue (a2d, a, a.getMappedValue(), borders, g);

					double width = a.getWidth();
					if (a.getAxisAlign() == Alignment.LEFT)
						coord -= width;
					_groupRect.x = coord;
					_groupRect.width = width;
				}
				// A single-axis group spans the full chart height.
				if (size == 1)
				{
					_groupRect.y = pBounds.y;
					_groupRect.height = pBounds.height;
				}
				else
				{
					updateBoundForGroupedAxis (a, i != 0? (Axis2DY)group.get(i-1) : null, i == size-1, _groupRect, g, borders, pBounds);
				}

				a.setMappedValueCoord (_groupRect.x);
				a.setBounds(new Rectangle2D(_groupRect));
			}
		}

		/**
		 * This function extract coordinates for elements, which contained in group.
		 * 
		 *  @param yAxis axis, which axes must be extracted
		 *  @param yAxis_1 previous axis in group
		 *  @param last set true, if this axis is the last in group
		 *  @param _groupRect rectangle of group (shared area between elements in group)
		 */
		private void updateBoundForGroupedAxis (Axis2DY yAxis, Axis yAxis_1, boolean last, Rectangle2D _groupRect, AbstractGraphics g, Rectangle2D graphRect, Rectangle2D pBounds)
		{
			// This follows the X version, with font padding added. Each band's lower end is pushed
			// down by half the larger tick label height. A following band starts above its range
			// by its title height plus that half-height. It never starts above the previous band's
			// end plus the previous axis's half-height.
			int offset = getTickHeight(yAxis, g);
			AxisMapperRange range = yAxis.getMapper().getProjectionRange();
			if (yAxis_1 == null)
			{
				_groupRect.y = pBounds.y;
				_groupRect.height = Math.floor(graphRect.y + (1-range.getMinimum().doubleValue())*graphRect.height + offset
						- _groupRect.y);
			}
			else
			{
				AxisMapperRange range1 = yAxis_1.getMapper().getProjectionRange();
				int offsetU = g.getFontMetrics(yAxis.style.getFont("title")).getHeight();
				int offsetU2 = getTickHeight(yAxis_1, g);
				double lowBound = Math.floor (Math.max (
						graphRect.y + (1-range.getMaximum().doubleValue())*graphRect.height - offsetU - offset,
						graphRect.y + (1-range1.getMinimum().doubleValue())*graphRect.height + offsetU2));
				_groupRect.y = lowBound;
				_groupRect.height = last? pBounds.y + pBounds.height - lowBound
						: Math.floor(graphRect.y + (1-range.getMinimum().doubleValue())*graphRect.height + offset - lowBound);
			}
		}

		/**
		 * Resets spacing of the mappers of all registered axes and clears the
		 * axis lists.
		 */
		protected void cleanup ()
		{
			if (axis2DY != null)
			{
				int size = axis2DY.size();
				Axis2DY a;
				for (int i = 0; i < size; i++)
				{
					a = (Axis2DY) axis2DY.get(i);
					if (a.getMapper() != null)
					{
						a.getMapper().setDefaultSeriesSpacing();
						a.getMapper().setDefaultBarSpacing();
					}
				}
				axis2DY.clear();
			}
			if (groups != null)
			{
				groups.clear();
			}
			if (widths != null)
			{
				widths.clear();
			}
			preferredInsets = null;		
		}	

		/**
		 * Cleans up the registered axes when the manager is collected.
		 */
		@Override
		protected void finalize() throws Throwable
		{
			cleanup();
			super.finalize();
		}

		/**
		 * @return one plus the number of stacked axes beyond the first one in each group
		 */
		protected int getGruopSize ()
		{
			// Returns 1 plus the extra axes in all groups. Example: groups of 2 and 1 give 2.
			// layout must have run, because groups is built there.
			int size = groups.size();
			int sizeGroup = 1;
			for (int i = 0; i < size; i++)
			{
				ArrayList<Axis2DY> group = groups.get(i);
				if (!group.isEmpty())
					sizeGroup += group.size()-1;
			}
			return sizeGroup;
		}

		/**
		 * 
		 * @return preferredInsets
		 */
		protected Insets getPreferredInsets ()
		{
			return preferredInsets;
		}

		/**
		 * This function return preferred field for size for non depending axis
		 * @return
		 * 		preferred field for size for non depending axis
		 */
		protected int getPreferredWidth ()
		{
			return preferredWidth;
		}

		/**
		 * This function should be called before {@link Axis2DYManager#setBounds(AbstractGraphics, Rectangle2D, Rectangle2D, boolean)}, because set project range to {@link AxisMapper}
		 * with help of {@link Axis2DY#getPreferredInsets()} and
		 * {@link Axis2DY#getWidth()} for each axis.
		 * 
		 * This functions set project range to mappers according axis {@link Insets} and sizing settings (i.e. axes with same insets can have different project range sizes).
		 * 
		 * @param g
		 */
		protected void layout (AbstractGraphics g)
		{
			widths.clear();
			groupAxis();
			preferredWidth = 0;
			preferredInsets = new Insets(0,0,0,0);
			int gSize = groups.size();
			for (int i = 0; i < gSize; i++)
			{
			    ArrayList<Axis2DY> group = groups.get(i);
			    double[] ratios = null;
			    float yAxisStackMargin = 0;
			    if (breakLine == null)
			    {
				ratios = calculateProportions(group, stackedYAxisProportion);
				yAxisStackMargin = Chart2D.this.yAxisStackMargin;
			    }
			    else
			    {
				ratios = calculateProportions(group, breakLine.getProportion());
				// With a break line, its proportion and margin replace the user stacking settings.
				// The margin is divided by getHeight() to become a fraction, like
				// yAxisStackMargin.
				yAxisStackMargin = (float)breakLine.getMargin()/(float)getHeight();
			    }

			    double space = 0;
			    // Y stacks share the height left after the top and bottom chart area margins, and
			    // are shifted up by the bottom margin.
			    double projSize = 1-marginAfterTopAxis-marginAfterBottomAxis;
			    double singleProjSize = 1;
			    double stackMargin = 0;
			    double maxWidth = 0;
			    double beforeLastMinimum = 0;
			    double lastMaximum = 0;

			    if (group.size() > 1)
			    {
					stackMargin = (double) yAxisStackMargin / (group.size()-1);
					singleProjSize = (projSize-yAxisStackMargin)/group.size();
			    }

			    for (int j = 0; j < group.size(); j++)
			    {
				    Axis2DY axis2Dy = group.get(j);
				    axis2Dy.prepare(g);

				    if (ratios == null)
					    axis2Dy.getMapper().setProjectionRange(projSize-(j*(stackMargin+singleProjSize)+singleProjSize)+marginAfterBottomAxis,
						    projSize-j*(stackMargin+singleProjSize)+marginAfterBottomAxis);
				    else
				    {
					    space = j > 0? ratios[j-1] : 0;
					    axis2Dy.getMapper().setProjectionRange(projSize-(j*stackMargin+(ratios[j]-stackMargin))+marginAfterBottomAxis,
						    projSize-(j*stackMargin+(space-stackMargin))+marginAfterBottomAxis);
				    }

				    // In a two-axis group, j=0 is the before-last axis and j=1 the last. Their
				    // inner range ends become the break position.
				    if ( (j + 2) == group.size())
				    {
					beforeLastMinimum = axis2Dy.getMapper().getProjectionRange().getMinimum().doubleValue();			
				    }
				    else if ((j + 1) == group.size())
				    {
					lastMaximum = axis2Dy.getMapper().getProjectionRange().getMaximum().doubleValue();			
				    }

				    if (axis2Dy.isVisible())
				    {
					Insets axisInsets = axis2Dy.getPreferredInsets();
					preferredInsets.top = Math.max (preferredInsets.top, axisInsets.top);
					preferredInsets.bottom = Math.max (preferredInsets.bottom, axisInsets.bottom);
					maxWidth = Math.max (maxWidth, axis2Dy.getWidth());
				    }
			    }

			    if (breakLine != null)
			    {
				if (group.size() == 2 )
				{
				    breakLine.setBreakPosition(lastMaximum, beforeLastMinimum);
				}
			    }

			    preferredWidth += maxWidth;
			    widths.put(group, maxWidth);
			}
		}
		/**
		 * Registers the axis if it is not registered yet.
		 * 
		 * @param axis
		 */
		protected void registerAxis (Axis2DY axis)
		{
			if (axis2DY.indexOf(axis) == -1)
			{
				axis2DY.add(axis);
			}
		}

		/**
		 * Method set bounds for axes, which contained at specified level. Function {@link Axis2DYManager#layout(AbstractGraphics)} must been called
		 * before this, because layout processed project range for each axis (except depending). But only after this project range can be
		 * correctly extracted from mappers.
		 * 
		 * @param g reference to graphics
		 * @param canvas place where is drawn all chart expect axis and insets for it.
		 * @param offsets bounds of the chart
		 * @param right true for the right axes
		 */
		protected void setBounds (AbstractGraphics g, Rectangle2D canvas, Rectangle2D offsets, boolean right)
		{
			// Unlike the X manager, group 0 sits next to the canvas and later groups move outward.
			// The +1/-1 gives the same one-pixel overlap with the canvas edge.
			double x;
			int j = 0;
			int gSize = groups.size();
			for (int i = 0; i < gSize; i++)
			{
				ArrayList<Axis2DY> group = groups.get(i);
				Rectangle2D groupRect = new Rectangle2D();
				x = widths.get(group);
				if (!right)
					groupRect.x = canvas.x - j - x + 1;
				else
					groupRect.x = canvas.x + canvas.width - 1 + j;
				groupRect.width = x;
				setBoundsForGroup(group, groupRect, g, canvas, offsets);
				// j is an int, so the fractional part of each group width is dropped.
				j += x;
			}
		}

		/**
		 * Set percentage sizing for primary axis. 
		 * 
		 * @param proportions percentage for each axis (sum of all values must be lower or equal to 1)
		 * @throws IllegalArgumentException if a proportion is less than 0 or more than 1.
		 */
		protected void setStackedYAxisProportion (double[] proportions) throws IllegalArgumentException
		{
			for (double i : proportions)
			{
				if (i < 0)
					throw new IllegalArgumentException("The proportion is less than 0");
				if (i > 1)
					throw new IllegalArgumentException("The proportion is more than 1");
			}
			stackedYAxisProportion = proportions;
		}

		/**
		 * Unregister existing axis.
		 * @param axis
		 */
		protected void unregisterAxis (Axis2DY axis)
		{
			axis2DY.remove(axis);
		}
	}
}
