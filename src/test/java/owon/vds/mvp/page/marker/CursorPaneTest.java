package owon.vds.mvp.page.marker;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.extension.marker.Axis;
import owon.vds.extension.marker.MarkCursorControl;
import owon.vds.mvp.view.MainWindow;
import owon.vds.mvp.view.chart.ChartScreen;
import owon.vds.uibase.widget.custom.CCheckBox;

import testutil.RunningApp;
import testutil.Ui;

/** The cursor page and a cursor drag in the running program (run under Xvfb). */
public class CursorPaneTest {

	/** the ΔT line that the program's MarkCursorControl.labels draws for the running cursors. */
	private static class Labels extends MarkCursorControl {
		/**
		 * The program's running controller; its cursor positions feed labels(), while this
		 * instance only supplies the formatting.
		 */
		private final MarkCursorControl shown;

		Labels(ExtensionGroup_CM cm) {
			super(cm);
			shown = cm.mcctr;
		}

		String deltaT() {
			// Element 0 of the labels is the ΔT line, as the test's prefix check expects.
			return labels(Axis.X, shown.getPosition(Axis.X, 0), shown.getPosition(Axis.X, 1))[0];
		}
	}

	private static void mouse(ChartScreen cs, int id, int x, int y) throws Exception {
		// Press and drag carry BUTTON1_DOWN_MASK and release carries no modifiers, as in a real
		// drag.
		RunningApp.onEDT(() -> cs.dispatchEvent(new MouseEvent(cs, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				MouseEvent.BUTTON1)));
	}

	@Test
	public void timeXCursorsOnThenDragOfALineChangesDeltaT() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		MarkCursorControl mc = cm.mcctr;
		double p0 = mc.getPosition(Axis.X, 0);
		CursorPane p = (CursorPane) Ui.openPage(CursorPage.Name);
		// the first X check box is the time domain's
		CCheckBox x = Ui.named(p, CCheckBox.class, "M.Cursor.X");
		ChartScreen cs = ((MainWindow) Platform.getMainWindow()).getChartScreen();
		Labels labels = new Labels(cm);
		try {
			Ui.onEDT(() -> {
				x.doClick();
				return null;
			});
			assertTrue(mc.isOn(MarkerDomain.TimeDomain, Axis.X));
			String dt0 = labels.deltaT();
			Rectangle r = cs.getMainView().getLocInfo();
			// The position is a fraction of the view's width; for example, r.x 50, width 800 and
			// p0 0.25 give 250, which is then scaled by xRate.
			int sx = (int) Math.round((r.x + p0 * r.width) * Engine_DH.xRate);
			int sy = (int) Math.round(r.getCenterY() * Engine_DH.yRate);
			mouse(cs, MouseEvent.MOUSE_PRESSED, sx, sy);
			// Ten drag events, each 10 units further left, 100 in total, scaled to screen pixels.
			for (int i = 1; i <= 10; i++)
				mouse(cs, MouseEvent.MOUSE_DRAGGED, sx - (int) (i * 10 * Engine_DH.xRate), sy);
			mouse(cs, MouseEvent.MOUSE_RELEASED, sx - (int) (100 * Engine_DH.xRate), sy);
			String dt1 = labels.deltaT();
			assertTrue(dt1, dt1.startsWith("\u0394T: "));
			// A changed ΔT shows the drag moved the line.
			assertNotEquals(dt0, dt1);
		} finally {
			mc.setOn(MarkerDomain.TimeDomain, Axis.X, false);
			mc.setPosition(Axis.X, 0, p0);
		}
	}
}
