/*
 * Draws a histogram of a data model's values, with a fitted normal curve, a mean line, optional
 * lower and upper limit lines and a text box giving mean and standard deviation. The setters check
 * their input and then rebuild through updateChart. updateChart computes the statistics, fills the
 * bar model with bin counts, widens the bins to the chart bounds, then builds mappers, axes, grid,
 * series and markers in that order, because every later part takes the mappers. Each step that
 * fails is caught; the first exception is kept and shown as a "Wrong data" marker. Objects are
 * created once and reused, and their models are cleared on each rebuild.
 */
package lt.selmera.chart.spc;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.VerticalMarkerLine;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelColumn;
import lt.selmera.chart.spc.math.BinCenter;
import lt.selmera.chart.spc.math.ChartDataInfo;
import lt.selmera.chart.spc.math.HistogramValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;

public class HistogramChart extends SpcChart {

	private static final long serialVersionUID = -69211776647177018L;

	protected ChartDataModel barsDataModel, lineDataModel;
	protected BarSeries histogramBarSeries;
	protected TextMarker infoMarker;
	protected VerticalMarkerLine meanMarkerLine, uslMarkerLine, lslMarkerLine;
	/**
	 * Number of bins asked of the calculator; the constructors and setters reject values below 1.
	 */
	protected int groupsCount = 8;
	/**
	 * A null limit means there is no limit; NaN or infinite values are turned into null before any
	 * drawing.
	 */
	protected Double usl, lsl;
	protected LineSeries line;
	protected MathAxisMapper xMapper, yMapperLeft, yMapperRight;
	protected LabelAxisMapper xMapperLabel;
	protected NumberFormat nf;
	protected HistogramValuesCalculator calc;

	public HistogramChart(ChartDataModel dataModel, int groupsCount)
			throws DataFormatException {
		this(dataModel, groupsCount, null, null);
	}

	public HistogramChart(ChartDataModel dataModel, int groupsCount, Double lsl,
			Double usl) throws DataFormatException {
		setChartData(dataModel, groupsCount, lsl, usl);
	}

	/**
	 * Works out the plot area: x spans mean ± 4 std, is widened to include lsl and usl, and is
	 * padded by 10% of that span on each side. Extra empty bins are then added to the caller's
	 * centers list until they pass the padded edges, and the edges snap to half a bin outside the
	 * outermost centers. For example, mean 10 and std 1 give 6..14, diffX 8, padded 5.2..14.8. The
	 * returned diffX is the span before padding. An empty centers list throws at get(0), which
	 * updateChart catches.
	 */
	protected ChartBounds getBounds(double mean, double std,
			List<BinCenter> centers, double binWidth) {
		if (centers.size() > 1) {
			// The spacing of the first two centers replaces the passed width whenever it can be
			// measured.
			binWidth = centers.get(1).getCenter() - centers.get(0).getCenter();
		}
		double xLeft, xRight, yBottom, yTop;
		xLeft = mean - std * 4;
		xRight = mean + std * 4;
		if (this.lsl != null) {
			if (this.lsl < xLeft) {
				xLeft = this.lsl;
			}
			if (this.lsl > xRight) {
				xRight = this.lsl;
			}
		}
		if (this.usl != null) {
			if (this.usl > xRight) {
				xRight = this.usl;
			}
			if (this.usl < xLeft) {
				xLeft = this.usl;
			}
		}
		double diffX = xRight - xLeft;
		xLeft = xLeft - 0.1 * diffX;
		xRight = xRight + 0.1 * diffX;
		yBottom = 0;

		double current = centers.get(0).getCenter();
		while (current > xLeft) {
			current -= binWidth;
			BinCenter bc = new BinCenter();
			bc.setCenter(current);
			centers.add(0, bc);
		}

		xLeft = current - binWidth / 2;
		current = centers.get(centers.size() - 1).getCenter();
		while (current < xRight) {
			current += binWidth;
			BinCenter bc = new BinCenter();
			bc.setCenter(current);
			centers.add(bc);
		}
		xRight = current + binWidth / 2;

		// The top of the y range is the largest bar value from getMax plus 10% headroom;
		// updateMappers divides that 1.1 back out.
		yTop = getMax(this.barsDataModel, Double.NEGATIVE_INFINITY);
		yTop *= 1.1;
		ChartBounds res = new ChartBounds(xLeft, xRight, yBottom, yTop, diffX);
		return res;
	}

	public LineSeries getDistributionCurveSeries() {
		return line;
	}

	public int getGroupsCount() {
		return groupsCount;
	}

	public BarSeries getHistogramBarSeries() {
		return histogramBarSeries;
	}

	public TextMarker getInfoMarker() {
		return infoMarker;
	}

	protected String getInfoMarkerText(double mean, double std)
			throws DataFormatException {
		String res = "Mean = " + nf.format(mean) + "\n";
		res += "StdDev = " + nf.format(std);
		return res;
	}

	public Double getLsl() {
		return lsl;
	}

	public VerticalMarkerLine getLslMarkerLine() {
		return lslMarkerLine;
	}

	public VerticalMarkerLine getMeanMarkerLine() {
		return meanMarkerLine;
	}

	public Double getUsl() {
		return usl;
	}

	public VerticalMarkerLine getUslMarkerLine() {
		return uslMarkerLine;
	}

	/**
	 * Both limits and groupsCount are assigned before the groups check, so a throw leaves the new
	 * limits and count in the fields.
	 */
	public void setChartData(ChartDataModel dataModel, int groupsCount,
			Double lsl, Double usl) throws DataFormatException {
		this.usl = usl;
		this.lsl = lsl;
		this.groupsCount = groupsCount;
		if (lsl != null) {
			if (Double.isNaN(lsl) || Double.isInfinite(lsl)) {
				this.lsl = null;
			}
		}
		if (this.usl != null) {
			if (Double.isNaN(this.usl) || Double.isInfinite(this.usl)) {
				this.usl = null;
			}
		}
		if (groupsCount < 1) {
			throw new DataFormatException(
					"Groups count can not be less than 1");
		}
		setDataModel(dataModel);

	}

	/**
	 * Unlike setChartData, the count is checked before it is stored, so a bad value leaves the
	 * chart as it was.
	 */
	public void setGroupsCount(int groupsCount) throws DataFormatException {
		if (groupsCount < 1) {
			throw new DataFormatException(
					"Groups count can not be less than 1");
		}
		this.groupsCount = groupsCount;
		updateChart();
	}

	public void setLsl(Double lsl) throws DataFormatException {
		this.lsl = lsl;
		if (lsl != null && (Double.isNaN(lsl) || Double.isInfinite(this.lsl))) {
			this.lsl = null;
		}
		updateChart();
	}

	public void setUsl(Double usl) throws DataFormatException {
		this.usl = usl;
		if (usl != null && (Double.isNaN(usl) || Double.isInfinite(this.usl))) {
			this.usl = null;
		}
		updateChart();
	}

	/**
	 * Axes are made only once. The bottom axis uses the label mapper, so its ticks read as bin
	 * centers. It relies on updateMappers having run first.
	 */
	protected void updateAxes() {
		if (leftAxis == null) {
			leftAxis = new Axis2DY(yMapperLeft);
			addYAxis(leftAxis, Alignment.LEFT);
		}
		if (rightAxis == null) {
			rightAxis = new Axis2DY(yMapperRight);
			addYAxis(rightAxis, Alignment.RIGHT);
		}
		if (bottomAxis == null) {
			bottomAxis = new Axis2DX(xMapperLabel);
			addXAxis(bottomAxis, Alignment.BOTTOM);
		}
	}

	@Override
	protected void updateChart() throws DataFormatException {
		trim(dataModel);

		this.calc = new HistogramValuesCalculator();

		// Shared by the limit, mean and info labels and by the x tick labels; it must be set
		// before updateMappers.
		nf = new DecimalFormat("#.####");
		// ********************
		// Calculate statistical data
		// ********************
		Exception ex = null;
		double mean;
		try {
			mean = this.calc.getMean(dataModel);
		} catch (Exception e1) {
			// Positive infinity marks a failed mean; updateLineSeries and updateMeanMarkerLine
			// then skip drawing.
			mean = Double.POSITIVE_INFINITY;
			ex = e1;
		}
		double std;
		try {
			std = this.calc.getStdDev(dataModel);
		} catch (Exception e1) {
			std = Double.POSITIVE_INFINITY;
			if (ex == null) {
				ex = e1;
			}
		}
		// Filled by the calculator with one entry per bin, then extended in place by getBounds.
		ArrayList<BinCenter> centers = new ArrayList<BinCenter>();
		if (barsDataModel == null) {
			barsDataModel = new ChartDataModel();
			// Hint column that builds each bar's tooltip from its key, its count and the BinCenter
			// kept in the EXTRA3 column.
			barsDataModel.addColumn(DataColumnType.HINT,
					new DataModelColumn() {
						private static final long serialVersionUID = 4061464657131242923L;
						DecimalFormat nf1 = new DecimalFormat("#.###");
						DecimalFormat nf2 = new DecimalFormat("#.##");

						@Override
						public Object getValue(int pointIndex,
								ArrayDataModel owner) {
							Object x = owner.getValueAt(DataColumnType.KEY,
									pointIndex);
							Object y = owner.getValueAt(DataColumnType.VALUE,
									pointIndex);
							BinCenter center = (BinCenter) owner.getValueAt(
									DataColumnType.EXTRA3, pointIndex);
							String res = "Midpoint : " + nf1.format(x);
							res += "\nCount: " + y;
							res += "\nRange: [" + nf2.format(center.getFrom())
									+ "; " + nf2.format(center.getTo());
							// Bins are shown as half-open [from; to), except the last one, which
							// is closed so the largest value falls inside it.
							if (pointIndex == owner.getPointCount() - 1) {
								res += "]";
							} else {
								res += ")";
							}
							return res;
						}

					});
		} else {
			barsDataModel.removeAll();
		}
		ChartDataInfo info;
		try {
			info = this.calc.getDataModel(dataModel, centers, groupsCount,
					barsDataModel);
		} catch (Exception ex1) {
			if (ex == null) {
				ex = ex1;
			}
			// Fallback with zero data count, which makes updateMappers use a 0..1 right axis.
			info = new ChartDataInfo();
			info.setArea(0);
			info.setBinWidth(0);
			info.setDataCount(0);
		}
		ChartBounds bounds;
		try {
			bounds = getBounds(mean, std, centers, info.getBinWidth());
		} catch (Exception ex1) {
			if (ex == null) {
				ex = ex1;
			}
			// A placeholder unit box, so the mappers and markers can still be built when the
			// bounds fail.
			bounds = new ChartBounds(0, 1, 0, 1, 1);
		}
		// ********************
		// Create Mapper
		// ********************
		updateMappers(bounds, centers, info.getDataCount());

		// ********************
		// Create Axes
		// ********************
		updateAxes();

		// ********************
		// Create Grid
		// ********************
		updateGrid();

		// ********************
		// Create Lines
		// ********************
		try {
			updateLineSeries(bounds, mean, std, info.getArea());
		} catch (Exception ex1) {
			if (ex == null) {
				ex = ex1;
			}
			this.line = null;
		}

		try {
			updateHistogramSeries(centers);
		} catch (Exception ex1) {
			if (ex == null) {
				ex = ex1;
			}
			this.histogramBarSeries = null;
		}

		try {
			updateLslMarkerLine();
		} catch (Exception ex1) {
			if (ex == null) {
				ex = ex1;
			}
			this.lslMarkerLine = null;
		}

		try {
			updateUslMarkerLine();
		} catch (Exception ex1) {
			if (ex == null) {
				ex = ex1;
			}
			this.uslMarkerLine = null;
		}

		try {
			updateMeanMarkerLine(mean);
		} catch (Exception ex1) {
			if (ex == null) {
				ex = ex1;
			}
			this.meanMarkerLine = null;
		}

		try {
			updateInfoMarker(bounds.getMinx(), bounds.getMaxy(),
					bounds.getDiffx(), mean, std);
		} catch (Exception ex1) {
			if (ex == null) {
				ex = ex1;
			}
			this.infoMarker = null;
		}

		// Entries whose step failed are null here.
		setObjects(new ChartObject[] { grid, bottomAxis,
				leftAxis, rightAxis,
				this.histogramBarSeries,
				this.line, this.uslMarkerLine,
				this.lslMarkerLine, this.meanMarkerLine,
				this.infoMarker });

		if (ex != null) {
			TextMarker marker = new TextMarker("Wrong data"
					+ System.getProperty("line.separator")
					+ ex.getLocalizedMessage(), new PlaneMapper2D(),
					this.xMapper, this.yMapperLeft);
			// mapBack(0.5) turns the middle of each axis into data coordinates, which centers the
			// error text in the plot.
			marker.setPosition(xMapper.mapBack(0.5), yMapperLeft.mapBack(0.5));
			this.addObject(marker);
		}
	}

	protected void updateGrid() {
		// ********************
		// Create Grid
		// ********************
		if (grid == null) {
			grid = new Grid(new PlaneMapper2D(), xMapper, yMapperLeft);
			SpcDefaultColors.setGridColors(grid);
		}
	}

	/**
	 * Gives bars a width that fills one bin: bin spacing divided by the x range. For example,
	 * spacing 1 over range 10 gives 0.1. With fewer than two centers no width column is added.
	 */
	protected void updateHistogramSeries(List<BinCenter> centers) {
		if (this.histogramBarSeries == null) {
			this.histogramBarSeries = new BarSeries(this.barsDataModel,
					this.xMapper, this.yMapperLeft);

			SpcDefaultColors.setBarColors(histogramBarSeries);
		}
		if (centers.size() >= 2) {
			final double xRange = (Double) this.xMapper.getRange().getMaximum()
					- (Double) this.xMapper.getRange().getMinimum();
			final double binWidth = centers.get(1).getCenter()
					- centers.get(0).getCenter();
			double width = binWidth / xRange;
			this.barsDataModel.addColumn(DataColumnType.BAR_WIDTH,
					new DataModelColumn(Double.valueOf(width)));
		}
		// After the model changes, the validator is run against the series key type.
		if (this.histogramBarSeries != null
				&& this.histogramBarSeries.getModelValidator() != null) {
			this.histogramBarSeries.getModelValidator().validate(
					this.histogramBarSeries.getKeyType());
		}
	}

	protected void updateInfoMarker(double xLeft, double yTop, double diffX,
			double mean, double std) throws DataFormatException {
		// ********************
		// Create Info Marker
		// ********************
		if (infoMarker == null) {
			infoMarker = new TextMarker("", new PlaneMapper2D(), xMapper,
					leftAxis.getMapper());
			infoMarker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
			SpcDefaultColors.setTextMarkerColors(infoMarker);
		}
		String s = getInfoMarkerText(mean, std);
		infoMarker.setText(s);
		// Places the text 5% of the unpadded span to the right of the left edge and at 85% of the
		// top value.
		infoMarker.setPosition(xLeft + diffX * 0.05, yTop * 0.85);
	}

	/**
	 * Draws the normal curve from minx to maxx in steps of diffX/100, so a span of 8 gives steps
	 * of 0.08. The area passed in scales the curve to the bar counts. The curve is dropped when
	 * mean or std failed.
	 */
	protected void updateLineSeries(ChartBounds bounds, double mean,
			double std, double area) {
		// ********************
		// Create Lines
		// ********************
		if (Double.isInfinite(mean) || Double.isInfinite(std)) {
			this.line = null;
		} else {
			if (lineDataModel == null) {
				lineDataModel = new ChartDataModel();
				lineDataModel.addColumn(DataColumnType.HINT,
						new DataModelColumn() {
							private static final long serialVersionUID = -3637446225734951585L;
							private DecimalFormat nf = new DecimalFormat(
									"#.####");

							@Override
							public Object getValue(int pointIndex,
									ArrayDataModel owner) {
								Object x = owner.getValueAt(DataColumnType.KEY,
										pointIndex);
								Object y = owner.getValueAt(
										DataColumnType.VALUE, pointIndex);

								String res = "Average : " + nf.format(x);
								res += "\nCount: " + y;
								return res;
							}
						});
			} else {
				lineDataModel.removeAll();
			}
			this.calc.getNormalDistributionModel(bounds.getMinx(),
					bounds.getMaxx(), bounds.getDiffx() / 100.0, mean, std,
					area, lineDataModel);
			if (line == null) {
				line = new LineSeries(this.lineDataModel, this.xMapper,
						this.yMapperLeft);
				line.setStrategy(LineStrategies.SPLINE_STRATEGY);

				SpcDefaultColors.setLineColors(line);
			}
			if (this.line != null && this.line.getModelValidator() != null) {
				this.line.getModelValidator().validate(this.line.getKeyType());
			}
		}
	}

	protected void updateLslMarkerLine() {
		// ********************
		// Create LSL Marker Line
		// ********************
		if (lslMarkerLine == null) {
			lslMarkerLine = new VerticalMarkerLine(new PlaneMapper2D(),
					xMapper);
			lslMarkerLine.setLabelPosition(1, Alignment.RIGHT,
					Orientation.VERTICAL);
			SpcDefaultColors.setLSLColors(lslMarkerLine);
		}
		// With a null limit the label and level keep their old values and the line is only hidden.
		if (lsl != null) {
			lslMarkerLine.setLabel("LSL = " + nf.format(lsl));
			lslMarkerLine.setLevel(lsl);
		}
		lslMarkerLine.setVisible(lsl != null);
	}

	/**
	 * Sets the x range and the left count axis from the bounds, and sets the right axis to show
	 * counts as a share of all data. For example, a largest bin of 20 in 100 values gives maxy 22
	 * and a right maximum of 22/100/1.1 = 0.2, shown as 20%. It also replaces the x labels with
	 * the formatted centers.
	 */
	protected void updateMappers(ChartBounds bounds, List<BinCenter> centers,
			int count) {
		if (xMapper == null) {
			this.xMapper = new MathAxisMapper(bounds.getMinx(), bounds.getMaxx());
		} else {
			this.xMapper.setRange(bounds.getMinx(), bounds.getMaxx());
		}
		if (yMapperLeft == null) {
			this.yMapperLeft = new MathAxisMapper(bounds.getMiny(),
					bounds.getMaxy());
		} else {
			this.yMapperLeft.setRange(bounds.getMiny(), bounds.getMaxy());
		}
		try {
			// A zero count is thrown on purpose so the catch below sets the 0..1 fallback range.
			if (count == 0) {
				throw new ArithmeticException("/ by zero");
			}
			if (this.yMapperRight == null) {
				yMapperRight = new MathAxisMapper(0, bounds.getMaxy() / count
						/ 1.1);
				yMapperRight
						.setNumberFormat(new DecimalFormat("##0.##%"));
			} else {
				yMapperRight.setRange(0, bounds.getMaxy() / count / 1.1);
			}
		} catch (Exception ex) {
			yMapperRight = new MathAxisMapper(0, 1);
			yMapperRight
					.setNumberFormat(new DecimalFormat("##0.##%"));
		}
		String[] labels = new String[centers.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = nf.format(centers.get(i).getCenter());
		}
		if (xMapperLabel == null) {
			xMapperLabel = new LabelAxisMapper(labels);
		} else {
			// A copy of the registered keys is passed when the old labels are removed, before the
			// new ones are registered.
			xMapperLabel.unregisterKeys((Object[]) xMapperLabel.getRegisteredKeys()
					.clone());
			xMapperLabel.registerKeys(labels);
		}
	}

	/**
	 * Creates the mean line once it has a finite mean. It drops the line when the mean is
	 * infinite, so it is left out of the chart objects.
	 */
	protected void updateMeanMarkerLine(double mean) {
		// ********************
		// Create Mean Marker Line
		// ********************
		if (meanMarkerLine == null && !Double.isInfinite(mean)) {
			meanMarkerLine = new VerticalMarkerLine(new PlaneMapper2D(),
					xMapper);
			meanMarkerLine.setLabelPosition(1, Alignment.RIGHT,
					Orientation.VERTICAL);
			SpcDefaultColors.setCenterColors(meanMarkerLine);
		} else if (Double.isInfinite(mean)) {
			meanMarkerLine = null;
		}
		if (meanMarkerLine != null) {
			meanMarkerLine.setLabel("mean = " + nf.format(mean));
			meanMarkerLine.setLevel(mean);
		}
	}

	protected void updateUslMarkerLine() {
		// ********************
		// Create USL Marker Line
		// ********************
		if (uslMarkerLine == null) {
			uslMarkerLine = new VerticalMarkerLine(new PlaneMapper2D(),
					xMapper);
			uslMarkerLine.setLabelPosition(1, Alignment.RIGHT,
					Orientation.VERTICAL);
			SpcDefaultColors.setUSLColors(uslMarkerLine);
		}
		if (usl != null) {
			uslMarkerLine.setLabel("USL = " + nf.format(usl));
			uslMarkerLine.setLevel(usl);
		}
		uslMarkerLine.setVisible(usl != null);
	}

}
