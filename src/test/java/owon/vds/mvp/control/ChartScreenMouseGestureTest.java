/*
 * Sends synthetic mouse events to the running program's chart on the event thread and checks each
 * effect: dragging CH2's mark or the trigger level mark, a wheel step on the timebase, and a
 * double click on the trigger position. Points are given in chart coordinates and scaled by
 * Engine_DH.xRate and yRate to component pixels. Each test puts its value back, and setUp requires
 * that neither the zoom nor the 3-in-1 view is shown.
 */
package owon.vds.mvp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.VoltsensableTrigger;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.junit.Before;
import org.junit.Test;

import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.mvp.view.MainWindow;
import owon.vds.mvp.view.chart.ChartScreen;
import owon.vds.uibase.draw.PaintContext;
import testutil.RunningApp;

/** The mouse on the main view of the running program's chart (run under Xvfb). */
public class ChartScreenMouseGestureTest {
	private ExtensionGroup_CM cm;
	private ChartScreen cs;
	private PaintContext pc;
	private Rectangle r;

	@Before
	public void setUp() throws Exception {
		cm = RunningApp.start();
		cs = ((MainWindow) Platform.getMainWindow()).getChartScreen();
		pc = cs.getPaintContext();
		assertFalse(cs.isZoomShown() || cs.is3in1Shown());
		r = pc.getChartRectangle();
	}

	/**
	 * Converts chart coordinates to component pixels, rounded to the nearest pixel; sy does the
	 * same with yRate.
	 */
	private static int sx(double x) {
		return (int) Math.round(x * Engine_DH.xRate);
	}

	private static int sy(double y) {
		return (int) Math.round(y * Engine_DH.yRate);
	}

	private void mouse(int id, int x, int y, int clicks) throws Exception {
		// Button 1 is held during press and drag and up for release and click, hence
		// BUTTON1_DOWN_MASK or 0 as the modifiers.
		RunningApp.onEDT(() -> cs.dispatchEvent(new MouseEvent(cs, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
				x, y, clicks, false, MouseEvent.BUTTON1)));
	}

	/** presses at the point, drags by dy (chart pixels) in steps and releases. */
	private void drag(int x, int y, int dy) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1);
		// The drag moves in ten equal steps, each scaled on its own, and the release lands on the
		// last point.
		for (int i = 1; i <= 10; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, x, y + sy(dy * i / 10.0), 0);
		mouse(MouseEvent.MOUSE_RELEASED, x, y + sy(dy), 1);
	}

	@Test
	public void dragOfChannelMarkMovesTheChannel() throws Exception {
		IScopeChannel ch = cm.getScope().getScopeChannels().get(1);
		ch.setDisplay(true);
		int off0 = ch.getOffset();
		// one division up: 50 pixels, 25 values
		drag(sx(r.x - 8), sy(pc.getHcenterMain() - off0 * pc.getVrateMain()), -50);
		try {
			assertEquals(off0 + 25, ch.getOffset(), 2);
			RunningApp.waitFor(() -> RunningApp.standIn().setting(":CH2:OFFSet") != null
					&& Math.abs(Double.parseDouble(RunningApp.standIn().setting(":CH2:OFFSet")) - ch.getOffset() / 25.0) < 0.05,
					10000);
		} finally {
			ch.setOffset(off0);
		}
	}

	@Test
	public void dragOfTriggerMarkMovesTheLevel() throws Exception {
		IScopeTrigger trg = cm.getScope().getScopeTrigger();
		VoltsensableTrigger vt = (VoltsensableTrigger) trg.getSingleTriggerSet().getTrigger();
		IScopeChannel ch = cm.getScope().getScopeChannels().get(trg.getSingleTrgChannel());
		int v0 = vt.c_getVoltsense();
		int n = RunningApp.standIn().commands().size();
		// The trigger mark is grabbed 6 pixels right of the chart; 20 pixels up should raise the
		// level by 10, two pixels per value as with the channel drag.
		drag(sx(r.x + r.width + 6), sy(pc.getHcenterMain() - v0 * pc.getVrateMain()), -20);
		try {
			assertEquals(v0 + 10, vt.c_getVoltsense(), 2);
			RunningApp.waitFor(() -> RunningApp.standIn().commands().subList(n, RunningApp.standIn().commands().size())
					.stream().anyMatch(c -> c.startsWith(":TRIGger:SINGle:EDGe:LEVel")), 10000);
		} finally {
			vt.c_setVoltsense(v0);
			// Restoring the level also submits it for the trigger channel.
			trg.doSubmitVoltsense(ch, vt);
		}
	}

	@Test
	public void wheelStepsTheTimebase() throws Exception {
		IScopeAcquisition acq = cm.getTimeControl();
		int tb0 = acq.getScaleIndex();
		// One wheel unit at the chart center must raise the timebase index by exactly one within 5
		// seconds.
		RunningApp.onEDT(() -> cs.dispatchEvent(new MouseWheelEvent(cs, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, sx(r.getCenterX()), sy(r.getCenterY()), 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		try {
			RunningApp.waitFor(() -> acq.getScaleIndex() == tb0 + 1, 5000);
		} finally {
			acq.setScaleIndex(tb0);
		}
	}

	@Test
	public void doubleClickOnTriggerPositionResetsIt() throws Exception {
		IScopeAcquisition acq = cm.getTimeControl();
		acq.addHorizontalTriggerPosition(-100);
		acq.sendHorTrgPosChange();
		assertNotEquals(0, acq.getOffset());
		// The mark is 6 pixels above the chart at the center minus the offset, so an offset of
		// -100 puts it 100 pixels right of center.
		int x = sx(r.x + r.width / 2.0 - acq.getOffset()), y = sy(r.y - 6);
		// two clicks within 300 ms; the first one is taken on a timer thread, so a busy machine may miss the pair
		for (int attempt = 0; attempt < 3 && acq.getOffset() != 0; attempt++) {
			for (int i = 0; i < 2; i++) {
				mouse(MouseEvent.MOUSE_PRESSED, x, y, i + 1);
				mouse(MouseEvent.MOUSE_RELEASED, x, y, i + 1);
				mouse(MouseEvent.MOUSE_CLICKED, x, y, i + 1);
				Thread.sleep(150);
			}
			Thread.sleep(400);
		}
		assertEquals(0, acq.getOffset());
	}
}
