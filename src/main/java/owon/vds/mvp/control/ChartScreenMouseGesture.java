package owon.vds.mvp.control;

import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeChannel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import owon.vds.engine.Engine_DH;
import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.marker.Axis;
import owon.vds.extension.marker.CursorSet;
import owon.vds.model.comm.wf.WaveForm;
import owon.vds.mvp.ui.TriggerLevelDelegate;
import owon.vds.mvp.view.MainWindow;
import owon.vds.mvp.view.chart.ChartScreen;
import owon.vds.mvp.view.chart.ViewChart;
import owon.vds.uibase.GDefine;
import owon.vds.uibase.draw.LineUtil;
import owon.vds.uibase.draw.ScreenContext;

/**
 * The mouse on one view of the chart: a drag of a channel mark at the left edge moves the channel's position, of a
 * trigger level mark at the right edge moves the trigger level, a horizontal drag moves the horizontal trigger
 * position, a drag of a shown cursor line (time cursors on the view, FFT cursors on the FFT view) moves the line,
 * and in the main view a drag of the zoomed part moves the zoom position. Mouse coordinates are scaled
 * by Engine_DH.xRate/yRate against the chart's.
 */
public class ChartScreenMouseGesture extends MouseAdapter {
	protected ViewChart vc;
	protected ExtensionGroup_CM cm;
	protected IScopeAcquisition tc;
	protected Engine_WFM wfm;
	protected Engine_DH dh;
	protected TriggerLevelDelegate tld;
	protected MainWindow mw;
	protected JPanel pa;
	protected ChartScreen cs;

	/** where the last step of the drag was taken, screen coordinates. */
	protected Point loc0 = new Point();
	/** the gesture taken: channel position, trigger level, horizontal trigger position, zoom position, cursor line. */
	protected boolean left, right, top, centre, marker;
	/** the cursor line taken: its set, axis, which of the pair, and the area it is drawn over (unscaled). */
	private CursorSet cursor;
	private Axis cursorAxis;
	private int cursorIdx;
	private Rectangle cursorArea;

	LeftSideGesture lsg = new LeftSideGesture();
	RightSideGesture rsg = new RightSideGesture();

	public ChartScreenMouseGesture(TriggerLevelDelegate tld, MainWindow mw, ViewChart vc, Engine_DH dh, JPanel pa,
			ChartScreen cs, ExtensionGroup_CM cm) {
		this.tld = tld;
		this.mw = mw;
		this.vc = vc;
		this.dh = dh;
		this.pa = pa;
		this.cs = cs;
		this.cm = cm;
		this.tc = dh.getScope().getScopeAcquisition();
		this.wfm = dh.getWaveFormManager();
	}

	ScreenContext getScreenContext() {
		return dh.paintContext;
	}

	int getHcenter() {
		ScreenContext pc = getScreenContext();
		return vc.isZoomView() ? pc.getHcenterZoom() : pc.getHcenterMain();
	}

	double getVrate() {
		ScreenContext pc = getScreenContext();
		return vc.isZoomView() ? pc.getVrateZoom() : pc.getVrateMain();
	}

	static int unscaleX(int x) {
		return (int) (x / Engine_DH.xRate);
	}

	static int unscaleY(int y) {
		return (int) (y / Engine_DH.yRate);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Every press clears the previous gesture. A release does not, so a drag does nothing
		// until a new press takes something.
		left = right = top = centre = marker = false;
		loc0.setLocation(e.getX(), e.getY());
		// Only the left button takes a gesture. With other buttons all flags stay false.
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		// The checks run in a fixed order and the first match wins. For example, a cursor line
		// lying over the zoomed part is taken as the cursor, not the zoom position.
		Rectangle r = vc.getLocInfo();
		// The view rectangles are in unscaled chart pixels, so the mouse point is scaled back
		// first.
		int x = unscaleX(e.getX()), y = unscaleY(e.getY());
		// a press right on a mark takes it at once
		if (isLeftColumn(x, r) && lsg.checkLeft(x, y, r, vc, this, wfm, true) && lsg.rollOverChannel >= 0) {
			left = true;
			lsg.mousePressed(vc, wfm);
		} else if (isRightColumn(x, r) && rsg.checkRight(x, y, r, vc, cm, this, wfm)) {
			right = true;
			rsg.mousePressed(vc, wfm);
		} else if (isTopBand(y, r)) {
			// on the horizontal trigger mark: dragged, or reset by a double click
			top = true;
			cs.getChartScreenSelectModel().setOnShowHtpDetail(true);
		} else if (takeCursor(cm.mcctr, x, y, r) || takeCursor(cm.fftctr, x, y, cs.getFFTArea())) {
			marker = true;
		} else if (!vc.isZoomView() && cm.getZoomAssctr().isonZoom() && isInZoomArea(x, r)) {
			centre = true;
		}
	}

	/** takes a shown cursor line of the set near the point of the area r (unscaled chart pixels). */
	private boolean takeCursor(CursorSet c, int x, int y, Rectangle r) {
		if (r == null || !r.contains(x, y))
			return false;
		for (Axis a : Axis.values()) {
			// Positions are checked only while the axis is on. Both lines of the pair are tried.
			for (int i = 0; i < 2 && c.isOn(a); i++) {
				double p = c.getPosition(a, i);
				// Positions are fractions of the area. For example, 0.25 of a width of 400 lies
				// 100 pixels right of r.x. A line within 3 pixels is taken.
				int d = a == Axis.X ? x - r.x - (int) Math.round(p * r.width) : y - r.y - (int) Math.round(p * r.height);
				if (Math.abs(d) <= 3) {
					cursor = c;
					cursorAxis = a;
					cursorIdx = i;
					cursorArea = r;
					return true;
				}
			}
		}
		return false;
	}

	/** the band of the horizontal trigger mark, over the top edge of the view. */
	static boolean isTopBand(int y, Rectangle r) {
		// The band runs from LABEL_W + 2 above the top edge to 3 below it.
		return y >= r.y - LineUtil.LABEL_W - 2 && y <= r.y + 3;
	}

	/** the column of the channel marks, left of the view. */
	static boolean isLeftColumn(int x, Rectangle r) {
		return x <= r.x + 2 && x >= r.x - LineUtil.LABEL_W - 6;
	}

	/** the column of the trigger level marks, right of the view. */
	static boolean isRightColumn(int x, Rectangle r) {
		return x >= r.x + r.width - 2 && x <= r.x + r.width + LineUtil.LABEL_W + 6;
	}

	private boolean isInZoomArea(int x, Rectangle r) {
		int[] a = cm.getZoomAssctr().getZoomArea(r);
		return x >= a[0] && x <= a[1];
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		mouseDragged2(e);
	}

	/** one step of the gesture taken. */
	void mouseDragged2(MouseEvent e) {
		if (left) {
			int del = valueSteps(e);
			if (del != 0)
				lsg.drag(del);
		} else if (right) {
			int del = valueSteps(e);
			if (del != 0)
				rsg.drag(del);
		} else if (top) {
			int dx = pixelSteps(e);
			if (dx != 0)
				moveHorTrg(dx);
		} else if (centre) {
			int dx = pixelSteps(e);
			if (dx != 0)
				moveZoomArea(dx);
		} else if (marker) {
			Rectangle r = cursorArea;
			// The new position is a fraction of the area taken at press time. It is not clamped
			// here.
			cursor.setPosition(cursorAxis, cursorIdx, cursorAxis == Axis.X ? (unscaleX(e.getX()) - r.x) / (double) r.width
					: (unscaleY(e.getY()) - r.y) / (double) r.height);
			cm.pcs.firePropertyChange("REPAINT_CHARTSCREEN", null, null);
		}
	}

	/** @return the vertical move since loc0 in waveform values (25 per division), up is positive */
	private int valueSteps(MouseEvent e) {
		// loc0 advances only by whole steps, so the remainder carries over to the next event. For
		// example, vrate 2, yRate 1 and 5 pixels up give del 2, and loc0 moves by 4.
		double dyChart = (loc0.y - e.getY()) / Engine_DH.yRate;
		// The cast truncates toward zero, so small moves in either direction give 0.
		int del = (int) (dyChart / getVrate());
		if (del != 0)
			loc0.y -= (int) Math.round(del * getVrate() * Engine_DH.yRate);
		return del;
	}

	/** @return the horizontal move since loc0 in chart pixels, right is positive */
	private int pixelSteps(MouseEvent e) {
		// This works like valueSteps: the unused part of the move stays in loc0.
		int dx = (int) ((e.getX() - loc0.x) / Engine_DH.xRate);
		if (dx != 0)
			loc0.x += (int) Math.round(dx * Engine_DH.xRate);
		return dx;
	}

	/** moves the trigger point with the mouse: the horizontal trigger position counts from the centre leftwards. */
	private void moveHorTrg(int dx) {
		if (vc.isZoomView()) {
			// While the position is frozen, a zoom-view drag is ignored, but the gesture stays
			// taken.
			if (dh.isHorTrgPosFrozen())
				return;
			// The position counts leftwards from the centre, so a drag to the right lowers it.
			tc.addHorizontalTriggerPositionZoom(-dx);
			tc.sendHorTrgPosChange();
			cm.getZoomAssctr().updateZoomHtp();
		} else {
			if (!cm.shouldAdjustHorTrgPos()) {
				// When the main position may not be adjusted, the gesture is dropped for the rest
				// of the drag.
				top = false;
				return;
			}
			tc.addHorizontalTriggerPosition(-dx);
			tc.restrictHorTrgPos();
			tc.sendHorTrgPosChange();
		}
		cs.getChartScreenSelectModel().setOnShowHtpDetail(true);
		cs.re_paint();
	}

	/** moves the zoomed part of the main record: main pixels count as zoom scale times zoom pixels. */
	private void moveZoomArea(int dx) {
		if (dh.isHorTrgPosFrozen())
			return;
		Rectangle r = vc.getLocInfo();
		double zs = cm.getZoomAssctr().getZoomScale();
		// Zoom-view pixels become main data pixels through the zoom scale. For example, dx 10 at
		// scale 4 with r.width equal to AREA_WIDTH gives 40. The sign matches getZoomArea, where a
		// larger offset moves the area right.
		int del = (int) Math.round(dx * zs * GDefine.AREA_WIDTH / r.width);
		tc.addHorizontalTriggerPositionZoom(del);
		tc.sendHorTrgPosChange();
		cm.getZoomAssctr().updateZoomHtp();
		cs.re_paint();
	}

	/** ends the drag; the gesture stays taken until the next press (a double click on the trigger mark resets it). */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (left)
			lsg.mouseReleased();
		if (right)
			rsg.mouseReleased();
		// Every gesture hides the position detail on release, not only a drag of the top band.
		cs.getChartScreenSelectModel().setOnShowHtpDetail(false);
		cs.re_paint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Rectangle r = vc.getLocInfo();
		int x = unscaleX(e.getX()), y = unscaleY(e.getY());
		boolean onMark = (isLeftColumn(x, r) && lsg.checkLeft(x, y, r, vc, this, wfm, true) && lsg.rollOverChannel >= 0)
				|| (isRightColumn(x, r) && rsg.checkRight(x, y, r, vc, cm, this, wfm));
		pa.setCursor(Cursor.getPredefinedCursor(onMark ? Cursor.N_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		rsg.mouseExited(vc);
	}

	/** the channel marks at the left edge of the view. */
	class LeftSideGesture {
		/** the channel whose mark is at the point checked last, -1 none. */
		int rollOverChannel = -1;
		private int dragChannel = -1;

		/**
		 * @param x,y a point of the chart (unscaled) in the column of the marks
		 * @param selectedFirst the selected channel, whose mark is drawn on top, is taken first
		 * @return whether a displayed channel's mark is at the height; rollOverChannel tells which
		 */
		boolean checkLeft(int x, int y, Rectangle r, ViewChart vc, ChartScreenMouseGesture g, Engine_WFM wfm,
				boolean selectedFirst) {
			rollOverChannel = -1;
			int hc = g.getHcenter();
			double vr = g.getVrate();
			int sel = dh.getSelectedwfIdx();
			// The selected mark is drawn on top, so where marks overlap the selected channel is
			// matched first.
			WaveForm s = selectedFirst ? wfm.getWaveForm(sel) : null;
			if (s != null && s.isOn() && near(s, y, hc, vr, r)) {
				rollOverChannel = sel;
				return true;
			}
			for (WaveForm wf : wfm.getWFs()) {
				if (wf.isOn() && near(wf, y, hc, vr, r)) {
					rollOverChannel = wf.getChannelNumber();
					return true;
				}
			}
			return false;
		}

		private boolean near(WaveForm wf, int y, int hc, double vr, Rectangle r) {
			int yb = hc - (int) (dh.getScope().getScopeChannels().get(wf.getChannelNumber()).getOffset() * vr);
			// A zero point outside the view is matched at the nearest edge of the view.
			yb = Math.max(r.y, Math.min(r.y + r.height, yb));
			// A match is within half a label height plus 1 pixel.
			return Math.abs(yb - y) <= LineUtil.LABEL_H / 2 + 1;
		}

		/** takes the channel found last: selects it and drags it from now on. */
		void mousePressed(ViewChart vc, Engine_WFM wfm) {
			dragChannel = rollOverChannel;
			if (dragChannel >= 0)
				wfm.setSelectedWaveForm(dragChannel);
		}

		/** moves the channel by del (25 per division), within its position range. */
		void drag(int del) {
			if (dragChannel < 0)
				return;
			IScopeChannel ci = dh.getScope().getScopeChannels().get(dragChannel);
			int hr = ci.getHalfPosRange();
			// The offset is clamped to ±half the position range. Nothing is set or repainted when
			// it does not change.
			int v = Math.max(-hr, Math.min(hr, ci.getOffset() + del));
			if (v != ci.getOffset()) {
				ci.setOffset(v);
				cs.re_paint();
			}
		}

		void mouseReleased() {
			dragChannel = -1;
		}
	}

	/** the trigger level marks at the right edge of the view. */
	class RightSideGesture {
		private int rollOver = -1;
		private int dragChannel = -1;

		/**
		 * @param x,y a point of the chart (unscaled) in the column of the marks
		 * @return whether a trigger level mark is at the height
		 */
		boolean checkRight(int x, int y, Rectangle r, ViewChart vc, ExtensionGroup_CM cm, ChartScreenMouseGesture g,
				Engine_WFM wfm) {
			// A negative result means no level mark is at this height.
			rollOver = tld.checkTrgLevel(y, g.getScreenContext(), vc.isZoomView());
			return rollOver >= 0;
		}

		/** takes the level found last: its line is shown while it is dragged. */
		void mousePressed(ViewChart vc, Engine_WFM wfm) {
			dragChannel = rollOver;
			if (dragChannel < 0)
				return;
			mw.showTrgLevelLine(dragChannel);
		}

		void drag(int del) {
			if (dragChannel >= 0 && tld.handleIncr(dragChannel, del))
				cs.re_paint();
		}

		void mouseReleased() {
			// Only a drag that took a level ends the level adjustment.
			if (dragChannel >= 0)
				mw.update_DoneVoltsense();
			dragChannel = -1;
		}

		void mouseExited(ViewChart vc) {
			rollOver = -1;
			pa.setCursor(Cursor.getDefaultCursor());
		}
	}
}
