/*
 * Tests the title bar of the running program connected to RunningApp.standIn(): the run/stop
 * button sends ":STOP" and then ":RUN", and the status label and button colour follow. sentSince
 * looks only at commands sent after a given count, so earlier traffic does not satisfy a wait. The
 * language test posts RELOCALE events and checks the Single button's text against the bundle and
 * SourceManager.languageChange, returning to English in finally.
 */
package owon.vds.mvp.view.title;

import static org.junit.Assert.assertEquals;

import instr.context.scope.event.TrgStatus;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.mvp.UIEvent;
import owon.vds.mvp.view.MainWindow;
import owon.vds.transmit.comm.SourceManager;
import stubs.scope.ScopeStandIn;
import vds.impl.scope.EventBusUtil;
import testutil.RunningApp;

/** The title bar of the running program, connected to the device stand-in (run under Xvfb). */
public class TitlePaneTest {

	@Test
	public void runStopSendsStopAndTitleShowsStopped() throws Exception {
		RunningApp.start();
		ScopeStandIn s = RunningApp.standIn();
		TitlePane tp = ((MainWindow) Platform.getMainWindow()).getTitlePane();
		// Starts only once the title shows running and the button can be pressed.
		RunningApp.waitFor(() -> tp.tp.isRun() && tp.btnRS.isEnabled(), 20000);

		// Number of commands before the click, so only later ones are searched.
		int n = s.commands().size();
		RunningApp.onEDT(() -> tp.btnRS.doClick());
		RunningApp.waitFor(() -> sentSince(s, n, ":STOP"), 10000);
		// The button is re-enabled when the change is done; the empty EDT call after it lets
		// queued label updates finish before reading.
		RunningApp.waitFor(() -> tp.btnRS.isEnabled(), 10000);
		RunningApp.onEDT(() -> {
		});
		assertEquals(TrgStatus.Stop.toString(), tp.statusLbl.getText());
		assertEquals(TitlePane.STOP_COLOR, tp.btnRS.getBackground());

		int m = s.commands().size();
		RunningApp.onEDT(() -> tp.btnRS.doClick());
		RunningApp.waitFor(() -> sentSince(s, m, ":RUN"), 10000);
		RunningApp.waitFor(() -> tp.btnRS.isEnabled() && !TrgStatus.Stop.toString().equals(tp.statusLbl.getText()),
				10000);
	}

	@Test
	public void languageSwitchRelabelsTheTitle() throws Exception {
		RunningApp.start();
		TitlePane tp = ((MainWindow) Platform.getMainWindow()).getTitlePane();
		try {
			relocale(Locale.CHINA);
			String zh = I18nProvider.bundle().getString("Action.Single");
			RunningApp.waitFor(() -> zh.equals(tp.btnSingle.getText()), 5000);
			// languageChange is expected to be 1 after switching to Chinese and 0 after switching
			// back.
			assertEquals(1, SourceManager.languageChange);
		} finally {
			relocale(Locale.ENGLISH);
		}
		String en = I18nProvider.bundle().getString("Action.Single");
		RunningApp.waitFor(() -> en.equals(tp.btnSingle.getText()), 5000);
		assertEquals(0, SourceManager.languageChange);
	}

	private static void relocale(Locale l) {
		UIEvent e = new UIEvent(UIEvent.UIEventType.RELOCALE);
		e.locale = l;
		// The event is posted on the default bus rather than applied to the pane.
		EventBusUtil.defaultPost(e);
	}

	private static boolean sentSince(ScopeStandIn s, int from, String cmd) {
		List<String> c = s.commands();
		// min keeps subList in range if the list is shorter than from: from 5 and size 3 give
		// subList(3, 3), which is empty, so false.
		return c.subList(Math.min(from, c.size()), c.size()).contains(cmd);
	}
}
