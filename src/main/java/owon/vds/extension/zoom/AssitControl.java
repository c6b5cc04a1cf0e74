package owon.vds.extension.zoom;

import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import owon.vds.base.util.Pref;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;
import owon.vds.model.aspect.UIContract;
import owon.vds.uibase.GDefine;

/**
 * Zoom assistant: the zoom (horizontal expansion) switch, the zoom scale
 * (main timebase / zoom timebase) and the zoom position, and the marks that
 * show which part of the main record the zoom view magnifies.
 */
public class AssitControl implements ExtensionContract.ExtMVP {
	/** zoom timebase is this many indexes below the main one when zoom is switched on. */
	public static final int DEFAULT_SCALE_DELTA = 3;

	private IScope scope;
	private UIContract.UIContext vc;
	private boolean zoomOn;
	/** main timebase / zoom timebase, 1 while zoom is off. */
	private double zoomScale = 1;

	public AssitControl() {
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		scope = engine.getScope();
		IScopeAcquisition acq = scope.getScopeAcquisition();
		int tbm = acq.getScaleIndex();
		int min = scope.getScopeOptions().getTimeBaseMin();
		if (factory) {
			zoomOn = false;
			// The zoom timebase starts 3 indexes below the main one, but never below the minimum.
			// For example, main 5 with minimum 3 gives 3.
			acq.setScaleIndexZoom(Math.max(min, tbm - DEFAULT_SCALE_DELTA));
		} else {
			zoomOn = p.loadBoolean("Zoom.on");
			int tbz = p.loadInt("Zoom.Timebase.index");
			// loadInt yields a number even for a missing key, so absence is checked through
			// getProperty. A saved index below the minimum or above the main timebase is replaced
			// by the default.
			if (p.getProperty("Zoom.Timebase.index") == null || tbz < min || tbz > tbm) {
				tbz = Math.max(min, tbm - DEFAULT_SCALE_DELTA);
			}
			acq.setScaleIndexZoom(tbz);
		}
		// The delta is kept in step with whichever zoom index was chosen above.
		acq.setScaleDelta(tbm - acq.getScaleIndexZoom());
		//only the model: the zoom block is sent to the machine when it connects.
		acq.setZoomOnOff(zoomOn);
		computeZoomScale();
	}

	@Override
	public void onPersist(Pref p) {
		p.persistBoolean("Zoom.on", zoomOn);
		p.persistInt("Zoom.Timebase.index", scope.getScopeAcquisition().getScaleIndexZoom());
	}

	@Override
	public void onBindUI(UIContract.UIContext vc, Engine_DH engine) {
		this.vc = vc;
	}

	/** the zoom switch as the user set it. */
	public boolean isZoomOn() {
		return zoomOn;
	}

	/** switches zoom on/off on the machine; the zoom timebase restarts 3 steps below the main one. */
	public void setZoomOn(boolean on) {
		// This returns early only when both the local switch and the scope already agree.
		// Otherwise the switch is sent again, which brings the two back in line.
		if (on == zoomOn && on == scope.isZoomOn()) {
			return;
		}
		zoomOn = on;
		scope.onZoomSwitch(on);
		updateZoomScale();
	}

	/** the zoom view is shown: zoom on and not replaced by the FFT view. */
	public boolean isonZoom() {
		return zoomOn && !scope.getFFTControl().isFFTon();
	}

	/**
	 * while the zoom view is shown the main record position is set through the
	 * zoom window, so direct horizontal trigger moves of the main view are refused.
	 */
	public boolean isonAssistSet() {
		return isonZoom();
	}

	/** after a zoom timebase change. */
	public void updateZoomScale() {
		computeZoomScale();
		repaint();
	}

	/** after a zoom position change: the machine got the offset with the HTP change, only the view follows. */
	public void updateZoomHtp() {
		repaint();
	}

	/** main timebase / zoom timebase: how much the zoom view magnifies the main trace. */
	public double getZoomScale() {
		return zoomScale;
	}

	/**
	 * the zoomed part of the main record, as x positions in a chart of the
	 * given bounds showing the main record: {left, right}.
	 */
	public int[] getZoomArea(Rectangle mainBound) {
		// offz is in data pixels of the zoom view. Dividing by zoomScale maps it onto the main
		// record. For example, x 0, width 600, scale 4 and offz 0 give {225, 375}.
		double pxPerDataPx = mainBound.width / (double) GDefine.AREA_WIDTH;
		int offz = scope.getScopeAcquisition().getOffsetZoom();
		double center = mainBound.x + mainBound.width / 2.0 + offz / zoomScale * pxPerDataPx;
		double half = mainBound.width / zoomScale / 2.0;
		return new int[] { (int) Math.round(center - half), (int) Math.round(center + half) };
	}

	/**
	 * marks in the zoom view: a bar over the top of the chart stands for the
	 * whole main record, the filled part for what the zoom view shows.
	 */
	public void drawMarks(Graphics2D g2d, Rectangle r) {
		if (!isonZoom()) {
			return;
		}
		int[] area = getZoomArea(r);
		// The filled part is clipped to the bar when the zoomed part reaches past the record.
		int left = Math.max(r.x, area[0]);
		int right = Math.min(r.x + r.width, area[1]);
		int y = r.y + 2;
		Color c = g2d.getColor();
		g2d.setColor(Color.GRAY);
		g2d.drawRect(r.x, y, r.width - 1, 6);
		g2d.setColor(Color.ORANGE);
		// At least 1 pixel wide, so a very small zoomed part stays visible.
		g2d.fillRect(left, y + 1, Math.max(1, right - left), 5);
		String lbl = "x" + formatScale(zoomScale);
		g2d.drawString(lbl, r.x + r.width - 6 - g2d.getFontMetrics().stringWidth(lbl), y + 20);
		g2d.setColor(c);
	}

	/** marks in the main view: the borders of the zoomed part. */
	public void drawZoomArea(Graphics2D g2d, Rectangle mainBound) {
		if (!isonZoom()) {
			return;
		}
		int[] area = getZoomArea(mainBound);
		Color c = g2d.getColor();
		g2d.setColor(Color.ORANGE);
		for (int x : area) {
			// A border outside the view is not drawn.
			if (x >= mainBound.x && x <= mainBound.x + mainBound.width) {
				g2d.drawLine(x, mainBound.y, x, mainBound.y + mainBound.height);
			}
		}
		g2d.setColor(c);
	}

	private static String formatScale(double s) {
		// A whole scale prints as "x10", any other as "x2.50".
		return s == Math.rint(s) ? String.valueOf((long) s) : String.format("%.2f", s);
	}

	private void computeZoomScale() {
		IScopeAcquisition acq = scope.getScopeAcquisition();
		if (!zoomOn) {
			zoomScale = 1;
			return;
		}
		zoomScale = scope.getScopeOptions().ratioOfTimebase(acq.getScaleIndex(), acq.getScaleIndexZoom())
				.doubleValue();
		// A non-positive ratio falls back to 1, so getZoomArea never divides by zero.
		if (zoomScale <= 0) {
			zoomScale = 1;
		}
	}

	private void repaint() {
		scope.getPropertyChangeSupport().firePropertyChange("REPAINT_CHARTSCREEN", null, null);
	}
}
