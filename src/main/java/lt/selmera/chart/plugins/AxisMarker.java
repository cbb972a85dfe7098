package lt.selmera.chart.plugins;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.AxisLabelPaint;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Axes markers plugin for 2D charts
 */
public class AxisMarker extends AbstractChartPlugin<AbstractChart<?, ?>> implements MouseListener, MouseMotionListener {
	private static final long serialVersionUID = 4795757831370445101L;
	private Axis2D axisX, axisY;
	private Color markerColor, labelColor;
	private AxisLabelPaint xAxisLabelPainterMode, yAxisLabelPainterMode;
	private int size = 5;
	/**
	 * Non-null only from a right-button press inside the projection area until the next release,
	 * and paint draws markers only in that window.
	 */
	private Point mousePosition = null;
	private int numbersPrecision = 2;
	/**
	 * Null means the chart's locale is read on the first draw and then kept, so later chart locale
	 * changes apply only after setLocale(null).
	 */
	private Locale locale = null;

	/**
	 * creates a new marker for Linear chart style engine.<br>
	 * XAxis labels are painted horizontaly.<br>
	 * Yaxis labels are painted verticaly<br>
	 * Marker size is 5 pixels.<br>
	 * Number of fraction digits is 2.<br>
	 * Default marker color is black; default label color is blue.<br>
	 * 
	 * @param axisX
	 *            xaxis
	 * @param axisY
	 *            yaxis
	 */
	public AxisMarker(Axis2D axisX, Axis2D axisY) {
		this(axisX, axisY, Color.black, Color.blue, 5,
				AxisLabelPaint.HORIZONTAL_TEXT, AxisLabelPaint.VERTICAL_TEXT,
				2);
	}

	/**
	 * creates a new marker for Linear chart style engine.<br>
	 * 
	 * @param axisX
	 *            xaxis
	 * @param axisY
	 *            yaxis
	 * @param markerColor
	 *            marker color
	 * @param labelColor
	 *            label color
	 * @param size
	 *            marker size
	 * @param xAxisLabelPainterMode
	 *            paint mode of X axis labels
	 * @param yAxisLabelPainterMode
	 *            paint mode of Y axis labels
	 * @param numbersPrecision
	 *            number of fraction digits
	 */
	public AxisMarker(Axis2D axisX, Axis2D axisY, Color markerColor,
			Color labelColor, int size, AxisLabelPaint xAxisLabelPainterMode,
			AxisLabelPaint yAxisLabelPainterMode, int numbersPrecision) {
		super();
		this.axisX = axisX;
		this.axisY = axisY;
		this.markerColor = markerColor;
		this.labelColor = labelColor;
		this.size = size;
		this.xAxisLabelPainterMode = xAxisLabelPainterMode;
		this.yAxisLabelPainterMode = yAxisLabelPainterMode;
		this.numbersPrecision = numbersPrecision;
	}

	/**
	 * draws a marker for X axis.
	 * 
	 * @param g
	 *            graphics
	 * @param p
	 *            mouse point on two dimensional area
	 * @param axisPt
	 *            mouse point projected back to chart data coordinates
	 */
	private void drawXMarker(AbstractGraphics g, Point2D p, Point2D axisPt) {
		// Triangle with its tip on the top edge of the X axis and its base size pixels below, e.g.
		// xpos 100, size 5 gives (100,y), (95,y+5), (105,y+5).
		double[] xpoints = new double[3];
		double[] ypoints = new double[3];

		double xpos = p.x;
		double ypos = axisX.getBounds().y;

		xpoints[0] = xpos;
		xpoints[1] = xpos - size;
		xpoints[2] = xpos + size;
		ypoints[0] = ypos;
		ypoints[1] = ypos + size;
		ypoints[2] = ypos + size;
		g.setColor(markerColor);
		Polygon2D markerTriangle = new Polygon2D(xpoints, ypoints, 3);
		markerTriangle.close();
		g.fill(markerTriangle);
		// Only Number and Date values get locale formatting; any other mapped value is shown
		// through toString.
		Object data = axisX.getMapper().mapBack(axisPt.x);
		String text;

		if (locale == null) {
			locale = getChart().getLocale();
		}

		if (data instanceof Number) {
			NumberFormat nf = NumberFormat.getNumberInstance(locale);
			DecimalFormat decimalFormat = (DecimalFormat) nf;
			// The value is rounded before formatting, but a default number instance also caps
			// fraction digits at 3, so a precision above 3 still shows at most 3 digits.
			text = decimalFormat.format(round(((Number) data).doubleValue()));
		} else if (data instanceof Date) {
			Date time = (Date) data;
			DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.MEDIUM, locale);
			text = sdf.format(time);
		} else {
			text = data.toString();
		}

		FontMetrics fontMetrics = g.getFontMetrics();
		g.setColor(labelColor);

		if (xAxisLabelPainterMode == AxisLabelPaint.HORIZONTAL_TEXT) {
			TextPainter textPainter = new TextPainter(text);
			// This local size is the label's pixel size and hides the marker size field, which is
			// why the field is written as this.size below.
			Dimension size = textPainter.getMinimumSize(fontMetrics);
			// Label is centred on the marker tip and starts at the triangle's base.
			textPainter.paint(g, new Rectangle2D(xpos - size.getWidth() / 2.0,
					ypos + (double) this.size, size.width, size.height));
		} else {
			Rotated90TextPainter textPainter1 = new Rotated90TextPainter(text);
			Dimension size = textPainter1.getMinimumSize(fontMetrics);
			// Rotated labels get 3 extra pixels of gap below the triangle.
			textPainter1.paint(g, new Rectangle2D(xpos - size.getWidth() / 2.0,
					ypos + (double) this.size + 3, size.width, size.height));
		}
	}

	/**
	 * draws a marker for Y axis.
	 * 
	 * @param g
	 *            graphics
	 * @param p
	 *            mouse point on two dimensional area
	 * @param axisPt
	 *            mouse point projected back to chart data coordinates
	 */
	private void drawYMarker(AbstractGraphics g, Point2D p, Point2D axisPt) {
		double[] xpoints = new double[3];
		double[] ypoints = new double[3];

		Rectangle2D bounds = axisY.getBounds();
		// The tip sits on the right edge of the Y axis bounds and the base lies size pixels to its
		// left.
		double xpos = bounds.x + bounds.width;
		double ypos = p.y;

		xpoints[0] = xpos;
		xpoints[1] = xpos - size;
		xpoints[2] = xpos - size;
		ypoints[0] = ypos;
		ypoints[1] = ypos - size;
		ypoints[2] = ypos + size;
		g.setColor(markerColor);
		Polygon2D markerTriangle = new Polygon2D(xpoints, ypoints, 3);
		markerTriangle.close();
		g.fill(markerTriangle);
		Object data = axisY.getMapper().mapBack(axisPt.y);
		String text;

		if (locale == null) {
			locale = getChart().getLocale();
		}

		if (data instanceof Number) {
			NumberFormat nf = NumberFormat.getNumberInstance(locale);
			DecimalFormat decimalFormat = (DecimalFormat) nf;
			text = decimalFormat.format(round(((Number) data).doubleValue()));
		} else if (data instanceof Date) {
			Date time = (Date) data;
			DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.MEDIUM, locale);
			text = sdf.format(time);
		} else {
			text = data.toString();
		}

		FontMetrics fontMetrics = g.getFontMetrics();
		g.setColor(labelColor);
		if (yAxisLabelPainterMode == AxisLabelPaint.HORIZONTAL_TEXT) {
			TextPainter textPainter = new TextPainter(text);
			Dimension size = textPainter.getMinimumSize(fontMetrics);
			// Label is right-aligned against the triangle's base and centred vertically on the
			// pointer.
			textPainter.paint(g, new Rectangle2D(xpos - (double) this.size
					- size.width, ypos - size.getHeight() / 2.0, size.width,
					size.height));
		} else {
			Rotated90TextPainter textPainter1 = new Rotated90TextPainter(text);
			Dimension size = textPainter1.getMinimumSize(fontMetrics);
			textPainter1.paint(g, new Rectangle2D(xpos - (double) this.size
					- size.width - 3, ypos - size.getHeight() / 2.0,
					size.width, size.height));
		}
	}

	/**
	 * Round specified value to specified fraction digits count.
	 * 
	 * @param value
	 *            to be rounded
	 * @return rounded value, according specified precision
	 */
	private double round(double value) {
		double retVal;

		// Precision 0 yields a whole number, e.g. 2.5 becomes 3.0.
		if (numbersPrecision == 0) {
			retVal = (int) Math.round(value);
		} else {
			// Scale, round, unscale: 3.14159 at precision 2 gives 314.159, then 314, then 3.14.
			// The long from Math.round keeps this meaningful while value * 10^precision fits in a
			// long.
			retVal = (Math.round(value
					* StrictMath.pow(10, numbersPrecision)))
					/ StrictMath.pow(10, numbersPrecision);
		}

		return retVal;
	}

	@Override
	public void activate() {
		getChart().getContainer().addMouseListener(this);
		getChart().getContainer().addMouseMotionListener(this);
	}

	@Override
	public void deactivate() {
		getChart().getContainer().removeMouseListener(this);
		getChart().getContainer().removeMouseMotionListener(this);
	}

	/**
	 * draws axis marker.
	 * 
	 * @param g
	 *            graphics2D
	 * @param mousePoint
	 *            mouse point on projection area
	 */
	public void drawMarkers(AbstractGraphics g, Point2D mousePoint) {
		// Both markers share one pixel-to-data projection of the pointer.
		Point2D point2D = ((Projector2D) getChart().projector())
				.projectBack(mousePoint);
		drawXMarker(g, mousePoint, point2D);
		drawYMarker(g, mousePoint, point2D);
	}

	/**
	 * 
	 * @return color of the label.
	 */
	public Color getLabelColor() {
		return labelColor;
	}

	/**
	 * @return current locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * 
	 * @return color of the marker.
	 */
	public Color getMarkerColor() {
		return markerColor;
	}

	/**
	 * 
	 * @return size of the marker.
	 */
	public int getMarkerSize() {
		return size;
	}

	/**
	 * 
	 * @return number precision
	 */
	public int getNumberPrecision() {
		return numbersPrecision;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point awtPoint = e.getPoint();
		// The marker moves only while it is shown and the pointer stays inside the projection
		// area; outside it stays at the last inside position.
		if (mousePosition != null
				&& getChart().projector().getProjectionAreaReference()
						.contains(new Point2D(awtPoint.x, awtPoint.y))) {
			mousePosition = e.getPoint();
			getChart().repaint();
		}
		e.consume();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point awtPoint = e.getPoint();
		// 0x1000: third (right) mouse button held down
		if (!e.isConsumed()
				&& (e.getModifiersEx() & 0x1000) == 0x1000
				&& getChart().projector().getProjectionAreaReference()
						.contains(new Point2D(awtPoint.x, awtPoint.y))) {
			mousePosition = e.getPoint();
			if (getChart() != null) {
				getChart().repaint();
			}
			e.consume();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// A release is consumed only when it ends a marker display; other releases pass through.
		if (mousePosition != null) {
			mousePosition = null;
			// Repainting the component erases the marker now that paint draws nothing.
			getChart().getContainer().getComponent().repaint();
			e.consume();
		}
	}

	@Override
	public void paint(AbstractGraphics g) {
		if (mousePosition != null) {
			drawMarkers(g, new Point2D(mousePosition.x, mousePosition.y));
		}
	}

	/**
	 * Set the color of labels.
	 * 
	 * @param labelColor
	 */
	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}

	/**
	 * set current locale
	 * 
	 * @param locale
	 *            current locale
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * set the color of axis marker.
	 * 
	 * @param markerColor
	 */
	public void setMarkerColor(Color markerColor) {
		this.markerColor = markerColor;
	}

	/**
	 * set the size of axis marker.
	 * 
	 * @param size
	 */
	public void setMarkerSize(int size) {
		this.size = size;
	}

	/**
	 * set max numbers fraction count User wouldn't see more than this number.
	 * 
	 * @param numbersPrecision
	 */
	public void setNumberPrecision(int numbersPrecision) {
		this.numbersPrecision = numbersPrecision;
	}
}
