/*
 * Drives self-calibration in the running program through its dialogs. confirm answers the question
 * and finds the progress dialog, and untilClosed records the highest progress value until that
 * dialog closes. One test runs the calibration to 100 and checks the order of commands. The other
 * cancels mid-run and checks that polling stops and the blocker is released.
 */
package owon.vds.app.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import owon.vds.extension.Platform;
import owon.vds.model.global.ControlApps;
import owon.vds.mvp.page.function.UtilityPage;
import owon.vds.uibase.widget.custom.CButton;

import testutil.Dialogs;
import testutil.RunningApp;
import testutil.Ui;

/** Self-calibration from the utility page of the running program, with the device stand-in (run under Xvfb). */
public class AutoCalDelegateSmartTest {

	/** answers Yes to the confirmation, then returns the progress bar of the calibration dialog */
	private static JProgressBar confirm() throws Exception {
		// Waits up to 10 s for an option dialog and presses its first button.
		JDialog ask = Dialogs.waitWindow(JDialog.class,
				w -> !Ui.all(w.getContentPane(), JOptionPane.class).isEmpty(), 10000);
		Ui.onEDT(() -> {
			Ui.all(ask.getContentPane(), JButton.class).get(0).doClick(); // Yes
			return null;
		});
		JDialog d = Dialogs.waitWindow(JDialog.class,
				w -> !Ui.all(w.getContentPane(), JProgressBar.class).isEmpty(), 10000);
		return Ui.all(d.getContentPane(), JProgressBar.class).get(0);
	}

	/** the highest value the bar shows until its dialog closes */
	private static int untilClosed(JProgressBar bar, AtomicInteger max) throws Exception {
		// The first read and the listener are set in one EDT task, so no change made on the EDT
		// can fall between them.
		Ui.onEDT(() -> {
			max.set(bar.getValue());
			bar.addChangeListener(e -> max.accumulateAndGet(bar.getValue(), Math::max));
			return null;
		});
		RunningApp.waitFor(() -> !SwingUtilities.getWindowAncestor(bar).isShowing(), 15000);
		return max.get();
	}

	private static long progressQueries() {
		return RunningApp.standIn().commands().stream().filter(":CALibrate:PROGress?"::equals).count();
	}

	@Test
	public void selfCalibrationReaches100() throws Exception {
		RunningApp.start();
		// Only commands sent after this point count, so traffic from earlier tests does not affect
		// the order check.
		int before = RunningApp.standIn().commands().size();
		Dialogs.clickLater(Ui.named(Ui.openPage(UtilityPage.Name), CButton.class, "M.Utility.SelfCal"));
		JProgressBar bar = confirm();
		assertEquals(100, untilClosed(bar, new AtomicInteger()));
		List<String> sent = RunningApp.standIn().commands();
		sent = sent.subList(before, sent.size());
		int cal = sent.indexOf(":CALibrate");
		// :CALibrate must be sent before the first progress query.
		assertTrue(sent.toString(), cal >= 0 && cal < sent.indexOf(":CALibrate:PROGress?"));
		RunningApp.nextPackage(e -> true, 10000); // acquisition goes on
	}

	@Test
	public void cancelStopsCalibrationAndRunsAfterCancel() throws Exception {
		RunningApp.start();
		ControlApps ca = Platform.getControlApps();
		AutoCalDelegateSmart cal = new AutoCalDelegateSmart(Platform.getMainWindow().getWindow(), ca);
		SwingUtilities.invokeLater(cal::askAutoCalibration);
		JProgressBar bar = confirm();
		// Waiting for progress above 0 makes sure the cancel hits a running calibration.
		RunningApp.waitFor(() -> bar.getValue() > 0, 5000);
		AtomicBoolean after = new AtomicBoolean();
		cal.cancel(() -> after.set(true));
		int max = untilClosed(bar, new AtomicInteger());
		assertTrue(after.get());
		assertTrue("stopped at " + max, max < 100);
		// A count of progress queries that stays the same over 500 ms shows that polling has
		// stopped.
		long n = progressQueries();
		Thread.sleep(500);
		assertEquals(n, progressQueries());
		assertFalse(ca.getOperateBlocker().isBlock());
	}
}
