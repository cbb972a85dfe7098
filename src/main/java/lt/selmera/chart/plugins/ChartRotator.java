/*
 * Turns mouse drags and multitouch gestures on a 3D chart into rotation and elevation changes. A
 * left-button press with the style's rotation modifiers, or a multitouch begin, that lands inside
 * the chart bounds records a start point and puts the chart in draft mode. Each later drag or
 * change passes the offset from that point, scaled by 0.004, to rotate, then moves the start point
 * to the current position so the next step uses only the new movement. Release or touch end leaves
 * draft mode and repaints. Single and multitouch keep separate start points and flags, and
 * activate and deactivate need the chart to be attached, as they reach its container.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.events.MultitouchEvent;
import lt.selmera.chart.events.MultitouchListener;
import lt.selmera.math.geom.Point2D;

public class ChartRotator extends AbstractChartPlugin<Chart3D> implements
		MouseListener, MouseMotionListener, MultitouchListener {
	private static final long serialVersionUID = -7968758019724903603L;
	private Point2D startSinglePoint;
	private Point2D startMultiPoint;
	private boolean isRotatingSingle;
	private boolean isRotatingMulti;
	/**
	 * When set, horizontal movement turns this pie series' start angle instead of the projector's
	 * rotation angle; null by default.
	 */
	private Pie3DSeries series;
	private boolean enableSingleTouch;
	private boolean enableMultiTouch;

	public ChartRotator() {
		this.startSinglePoint = null;
		this.startMultiPoint = null;
		this.isRotatingSingle = false;
		this.isRotatingMulti = false;
		this.series = null;
		this.enableSingleTouch = true;
		this.enableMultiTouch = true;
	}

	public ChartRotator(Pie3DSeries series) {
		this.startSinglePoint = null;
		this.startMultiPoint = null;
		this.isRotatingSingle = false;
		this.isRotatingMulti = false;
		this.enableSingleTouch = true;
		this.enableMultiTouch = true;
		this.series = series;
	}

	/**
	 * Starts only when the point lies inside the chart bounds; draft mode stays on until the
	 * matching stop method turns it off.
	 */
	private boolean startMultiTouchRotation(Point2D point) {
		Chart3D chart = getChart();
		if (chart != null && chart.getBounds().contains(point)) {
			startMultiPoint = point;
			isRotatingMulti = true;
			chart.setDraftMode(true);
			return true;
		}
		return false;
	}

	private boolean startSingleTouchRotation(Point2D point) {
		Chart3D chart = getChart();
		if (chart != null && chart.getBounds().contains(point)) {
			startSinglePoint = point;
			isRotatingSingle = true;
			chart.setDraftMode(true);
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when a rotation was in progress, so callers consume only events that end
	 * one.
	 */
	private boolean stopMultiTouchRotation() {
		if (isRotatingMulti) {
			isRotatingMulti = false;
			if (getChart() != null) {
				getChart().setDraftMode(false);
				getChart().repaint();
			}
			return true;
		}
		return false;
	}

	private boolean stopSingleTouchRotation() {
		if (isRotatingSingle) {
			isRotatingSingle = false;
			if (getChart() != null) {
				getChart().setDraftMode(false);
				getChart().repaint();
			}
			return true;
		}
		return false;
	}

	@Override
	public void activate() {
		ViewContainer container = getChart().getContainer();
		container.addMouseListener(this);
		container.addMouseMotionListener(this);
		container.addMultitouchListener(this);
	}

	@Override
	public void deactivate() {
		ViewContainer container = getChart().getContainer();
		container.removeMouseListener(this);
		container.removeMouseMotionListener(this);
		container.removeMultitouchListener(this);
	}

	public boolean isEnableMultiTouch() {
		return enableMultiTouch;
	}

	public boolean isEnableSingleTouch() {
		return enableSingleTouch;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Chart3D chart = getChart();
		if (isRotatingSingle && chart != null) {
			double x = e.getX();
			double y = e.getY();
			// A 100-pixel drag gives 0.4; rotate treats this as radians for the pie angle (about
			// 22.9 degrees), and both offsets are added to the projector's current angles.
			if (rotate((x - startSinglePoint.x) * 0.004,
					(y - startSinglePoint.y) * 0.004)) {
				startSinglePoint.set(x, y);
				e.consume();
			}
		}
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
		// This flag only blocks new starts; a drag already in progress keeps rotating because
		// mouseDragged checks isRotatingSingle alone.
		if (!enableSingleTouch) {
			return;
		}
		Chart3D chart = getChart();
		if (chart != null && !e.isConsumed()) {
			// 0x400: first (left) mouse button held down, plus configured modifiers
			int rotationModifiers = 0x400
					| chart.getStyle().getFlag(".", "rotationModifiers");
			// Every bit in the mask must be held; extra held modifiers do not block the start.
			if ((e.getModifiersEx() & rotationModifiers) == rotationModifiers) {
				Point p = e.getPoint();
				if (startSingleTouchRotation(new Point2D(p.x, p.y))) {
					e.consume();
				}
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (stopSingleTouchRotation()) {
			e.consume();
		}
	}

	@Override
	public void multiTouchBegin(MultitouchEvent e) {
		if (!enableMultiTouch)
			return;
		Chart3D chart = getChart();
		if (chart == null) {
			return;
		}
		Point p = e.getPoint();
		// The result is ignored and the event is not consumed, unlike the mouse path.
		startMultiTouchRotation(new Point2D(p.x, p.y));
	}

	@Override
	public void multiTouchChange(MultitouchEvent e) {
		// A change that arrives without a successful begin does nothing.
		if (!isRotatingMulti) {
			return;
		}
		double x = e.getX();
		double y = e.getY();
		if (rotate((x - startMultiPoint.x) * 0.004,
				(y - startMultiPoint.y) * 0.004)) {
			startMultiPoint.set(x, y);
		}
	}

	@Override
	public void multiTouchEnd(MultitouchEvent e) {
		stopMultiTouchRotation();
	}

	protected boolean rotate(double rotationAngle, double elevationAngle) {
		Chart3D chart = getChart();
		if (chart == null) {
			return false;
		}
		Projector3D projector = chart.getProjector();
		if (series != null) {
			double angle = series.getStartAngle();
			double newAngle = Math.toDegrees(rotationAngle) + angle;
			// Wraps the angle back once: a start of 350 plus 22.9 gives 372.9, which becomes 12.9.
			if (newAngle < 0.0D) {
				newAngle += 360D;
			}
			if (newAngle > 360D) {
				newAngle -= 360D;
			}
			series.setStartAngle(newAngle);
		} else {
			projector.setRotationAngle(projector.getRotationAngle()
					+ rotationAngle);
		}
		// Elevation changes the same way whether or not a pie series is set.
		projector.setElevationAngle(projector.getElevationAngle()
				+ elevationAngle);
		// Called after both angle updates and before the repaint, so the redraw sees the new
		// angles.
		projector.prepare();
		chart.repaint();
		return true;
	}

	public void setEnableMultiTouch(boolean enableMultiTouch) {
		this.enableMultiTouch = enableMultiTouch;
	}

	public void setEnableSingleTouch(boolean enableSingleTouch) {
		this.enableSingleTouch = enableSingleTouch;
	}
}
