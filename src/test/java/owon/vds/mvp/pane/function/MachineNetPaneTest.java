/*
 * Drives the network page of the running program against RunningApp.standIn(): each test asks the
 * program to disconnect, waits until it is offline, opens the page, then sets the IP field, port
 * field and buttons on the event dispatch thread. The first test checks that a typed loopback
 * address connects, is stored by MachineNetPane.pp as "host:port", and that the button is renamed
 * to Disconnect. The second checks that connect() returns false for a missing address or an empty
 * port, then reconnects in finally so the program is left online.
 */
package owon.vds.mvp.pane.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JTextField;

import org.junit.Test;

import owon.vds.model.global.ControlApps;
import owon.vds.mvp.page.function.MachineNetPage;
import owon.vds.uibase.widget.IPPane;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CLabel;

import testutil.RunningApp;
import testutil.Ui;

/** The network page in the running program with the device stand-in (run under Xvfb). */
public class MachineNetPaneTest {

	/**
	 * The page is opened only after the source manager reports offline (waiting up to 10 s), so it
	 * is not opened while the program is still connected.
	 */
	private static MachineNetPane disconnectAndOpen(ControlApps ca) throws Exception {
		ca.askDisconnect();
		RunningApp.waitFor(() -> !ca.sourceManager.isConnected(), 10000);
		return (MachineNetPane) Ui.openPage(MachineNetPage.Name);
	}

	@Test
	public void typedAddressConnectsAndIsKeptForAutoConnect() throws Exception {
		RunningApp.start();
		ControlApps ca = MachineSettingPane.controlApps;
		MachineNetPane p = disconnectAndOpen(ca);
		IPPane ip = Ui.all(p, IPPane.class).get(0);
		// The port field has no name of its own; it is the component that follows the label keyed
		// "M.Utility.MachineNet.Port".
		JTextField port = (JTextField) Ui.after(Ui.named(p, CLabel.class, "M.Utility.MachineNet.Port"));
		Ui.onEDT(() -> {
			ip.setIP(new byte[] { 127, 0, 0, 1 });
			port.setText(String.valueOf(RunningApp.standIn().port()));
			Ui.named(p, CButton.class, "M.Utility.MachineNet.Connect").doClick();
			return null;
		});
		RunningApp.waitFor(() -> ca.sourceManager.isConnected(), 10000);
		assertEquals("127.0.0.1:" + RunningApp.standIn().port(), MachineNetPane.pp.load());
		// Once connected, the first CButton of the page must be renamed to the Disconnect key;
		// this may lag the connection, hence the extra wait.
		RunningApp.waitFor(() -> "M.Utility.MachineNet.Disconnect".equals(
				Ui.all(p, CButton.class).get(0).getName()), 5000);
	}

	@Test
	public void emptyAddressOrPortIsRefused() throws Exception {
		RunningApp.start();
		ControlApps ca = MachineSettingPane.controlApps;
		try {
			MachineNetPane p = disconnectAndOpen(ca);
			IPPane ip = Ui.all(p, IPPane.class).get(0);
			JTextField port = (JTextField) Ui.after(Ui.named(p, CLabel.class, "M.Utility.MachineNet.Port"));
			boolean emptyIp = Ui.onEDT(() -> {
				ip.setIP(null);
				port.setText(String.valueOf(RunningApp.standIn().port()));
				return p.connect();
			});
			boolean emptyPort = Ui.onEDT(() -> {
				ip.setIP(new byte[] { 127, 0, 0, 1 });
				port.setText("");
				return p.connect();
			});
			assertFalse(emptyIp);
			assertFalse(emptyPort);
			// The one-second pause gives a wrongly started connection time to come up before
			// offline is asserted.
			Thread.sleep(1000);
			assertFalse(ca.sourceManager.isConnected());
		} finally {
			// Reconnects whatever the outcome, so the next test finds the program online.
			ca.askConnectNet("127.0.0.1:" + RunningApp.standIn().port());
			RunningApp.waitFor(() -> ca.sourceManager.isConnected(), 10000);
		}
	}
}
