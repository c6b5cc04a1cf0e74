/*
 * Checks the Wi-Fi page of the running program against RunningApp.standIn(). The first test types
 * an SSID and a password, presses OK, and waits for them to arrive at the device as ":WIFI:SSID"
 * and ":WIFI:PSK". It then clears the copies held by ISysControl, presses Refresh on a freshly
 * opened page, and opens the page again to see that the fields show the values read back. The
 * second test checks that the page's mode matches ISysControl and that its MAC field, filled by an
 * "updateMacDisplay" property change, matches ISysControl.getMac().
 */
package owon.vds.mvp.pane.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import instr.context.scope.ISysControl;

import java.beans.PropertyChangeEvent;

import javax.swing.JTextField;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.function.WifiSetupPage;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CLabel;
import owon.vds.uibase.widget.custom.NLabel;

import stubs.scope.ScopeStandIn;
import testutil.RunningApp;
import testutil.Ui;

/** The Wi-Fi page in the running program with the device stand-in (run under Xvfb). */
public class WifiSetupPaneTest {

	/**
	 * Text fields here are found by position: the component placed right after the label with the
	 * given key.
	 */
	private static JTextField fieldOf(WifiSetupPane p, String key) {
		return (JTextField) Ui.after(Ui.named(p, CLabel.class, key));
	}

	@Test
	public void settingsAreSentAndReadBackFromTheDevice() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		ScopeStandIn dev = RunningApp.standIn();
		ISysControl sc = cm.getSysControl();
		WifiSetupPane p = (WifiSetupPane) Ui.openPage(WifiSetupPage.Name);
		Ui.onEDT(() -> {
			fieldOf(p, "M.Utility.Wifi.SSID").setText("lab-net");
			fieldOf(p, "M.Utility.Wifi.Password").setText("s3cret-99");
			Ui.named(p, CButton.class, "M.Utility.MachineNet.OK").doClick();
			return null;
		});
		RunningApp.waitFor(() -> "lab-net".equals(dev.setting(":WIFI:SSID")), 10000);
		// The password is checked only after the SSID has arrived at the device, so both are
		// expected to have been sent by then.
		assertEquals("s3cret-99", dev.setting(":WIFI:PSK"));

		// forget the values here, then let the page's Refresh read them back from the device
		sc.setWifiSSID("");
		sc.setWifiPSK("");
		// Opens the page again so Refresh is pressed on a page that was built after the values
		// were cleared.
		WifiSetupPane again = (WifiSetupPane) Ui.openPage(WifiSetupPage.Name);
		Ui.onEDT(() -> {
			Ui.named(again, CButton.class, "M.Utility.MachineNet.Refresh").doClick();
			return null;
		});
		RunningApp.waitFor(() -> "lab-net".equals(sc.getWifiSSID()), 10000);
		// Opened a third time so the fields are filled from the values that Refresh brought back.
		WifiSetupPane shown = (WifiSetupPane) Ui.openPage(WifiSetupPage.Name);
		assertEquals("lab-net", Ui.onEDT(() -> fieldOf(shown, "M.Utility.Wifi.SSID").getText()));
		assertEquals("s3cret-99", Ui.onEDT(() -> fieldOf(shown, "M.Utility.Wifi.Password").getText()));
	}

	@Test
	public void modeAndMacAreKnownWithoutTouchingTheControls() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		ISysControl sc = cm.getSysControl();
		WifiSetupPane p = (WifiSetupPane) Ui.openPage(WifiSetupPage.Name);
		// Reads the page's wifi_mode field directly, without clicking any of its controls.
		assertEquals(sc.getWifiMode(), p.wifi_mode);
		String mac = Ui.onEDT(() -> {
			// Sends the "updateMacDisplay" event to the page by hand; the MAC is then read from
			// the text field after the first NLabel.
			p.propertyChange(new PropertyChangeEvent(this, "updateMacDisplay", null, null));
			return ((JTextField) Ui.after(Ui.find(p, NLabel.class, l -> true))).getText();
		});
		assertFalse("the device's MAC was read", mac.trim().isEmpty());
		assertEquals(sc.getMac(), mac);
	}
}
