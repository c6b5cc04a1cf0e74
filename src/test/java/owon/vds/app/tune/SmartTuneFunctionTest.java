/*
 * Opens the factory tune dialog by typing the admin key sequence and waits until its fields show
 * the device's settings. It then edits the first coarse gain, saves, and checks the order of
 * commands on the ScopeStandIn. The finally block closes the dialog, leaves admin mode and
 * restores the English locale, so later tests start from the normal state.
 */
package owon.vds.app.tune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Locale;
import java.util.function.IntFunction;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.uibase.widget.CTextFieldSpinner;

import stubs.scope.ScopeStandIn;
import testutil.Dialogs;
import testutil.RunningApp;
import testutil.Ui;

/** The factory tune of the running program, opened by the admin password, with the device stand-in (Xvfb). */
public class SmartTuneFunctionTest {

	/** types the admin password on the numeric keypad of the main window */
	private static void typePassword() throws Exception {
		JFrame f = Platform.getMainWindow().getFrame();
		// The events go straight to the frame's key listeners on the EDT, so keyboard focus plays
		// no part.
		Ui.onEDT(() -> {
			for (int k : new int[] { KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD3, KeyEvent.VK_NUMPAD5,
					KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD4 }) {
				KeyEvent e = new KeyEvent(f, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, k,
						KeyEvent.CHAR_UNDEFINED);
				for (KeyListener kl : f.getKeyListeners())
					kl.keyPressed(e);
			}
			return null;
		});
	}

	/** the value field of spinner i on tab t */
	private static JTextField field(JTabbedPane tabs, int t, int i) {
		// Takes spinner i of tab t in component order, and the first text field inside it.
		CTextFieldSpinner s = Ui.all((Container) tabs.getComponentAt(t), CTextFieldSpinner.class).get(i);
		return Ui.all(s, JTextField.class).get(0);
	}

	@Test
	public void adminPasswordOpensTuneThatReadsSendsAndSaves() throws Exception {
		RunningApp.start();
		ScopeStandIn si = RunningApp.standIn();
		int n = si.channels();
		typePassword();
		JDialog d = Dialogs.waitWindow(JDialog.class, w -> !Ui.all(w.getContentPane(), JTabbedPane.class).isEmpty(),
				10000);
		try {
			JTabbedPane tabs = Ui.all(d.getContentPane(), JTabbedPane.class).get(0);
			// tabs: coarse gain (ZOOM), zero compensation (OFFSet), zero amplitude (STEP), full scale
			String[] nodes = { "ZOOM", "OFFSet", "STEP" };
			// True when every channel's field on tab t matches the device setting, for example tab
			// 1, channel 0 against ":DEB:CH1:OFFSet".
			IntFunction<Boolean> shown = t -> {
				for (int ch = 0; ch < n; ch++)
					if (!field(tabs, t, ch).getText().equals(si.setting(":DEB:CH" + (ch + 1) + ":" + nodes[t])))
						return false;
				return true;
			};
			// Tab 3 has one field, which is compared with the full-scale setting.
			RunningApp.waitFor(() -> shown.apply(0) && shown.apply(1) && shown.apply(2)
					&& field(tabs, 3, 0).getText().equals(si.setting(":DEB:FULLscale")), 5000);
			assertEquals("1000", field(tabs, 0, 0).getText());

			// The gain plus 17, so 1000 becomes 1017; postActionEvent commits it as Enter would.
			String v = String.valueOf(Integer.parseInt(field(tabs, 0, 0).getText()) + 17);
			Ui.onEDT(() -> {
				JTextField tf = field(tabs, 0, 0);
				tf.setText(v);
				tf.postActionEvent();
				return null;
			});
			RunningApp.waitFor(() -> v.equals(si.setting(":DEB:CH1:ZOOM")), 5000);
			Ui.onEDT(() -> {
				// The save button is found by its localized text.
				String save = I18nProvider.bundle().getString("Internal.SaveTXT");
				Ui.find(d.getContentPane(), JButton.class, b -> save.equals(b.getText())).doClick();
				return null;
			});
			RunningApp.waitFor(() -> si.commands().contains(":DEB:SAV:PAR"), 5000);
			List<String> sent = si.commands();
			// The new gain must be written before the save command.
			assertTrue(sent.lastIndexOf(":DEB:CH1:ZOOM " + v) < sent.lastIndexOf(":DEB:SAV:PAR"));
		} finally {
			Ui.onEDT(() -> {
				d.dispose();
				return null;
			});
			typePassword(); // admin mode off again
			I18nProvider.updateLocale(Locale.ENGLISH); // the tune dialog switches the program to Chinese
		}
	}
}
