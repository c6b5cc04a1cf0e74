/*
 * Exercises the utility page of the running program: the factory-set confirmation, the LAN
 * auto-connect check box, and how loading factory settings turns auto connect off. The dialog test
 * clicks through invokeLater and answers the option pane from the test thread. The auto-connect
 * tests store a loopback address with MachineNetPane.pp.saveNet, disconnect, and then watch
 * whether the program reconnects by itself. Each auto-connect test reconnects in finally, and the
 * check-box test also clears the box, so the program is left online with auto connect off.
 */
package owon.vds.mvp.pane.function;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import owon.vds.base.util.Pref;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.global.ControlApps;
import owon.vds.mvp.page.function.UtilityPage;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CCheckBox;

import stubs.scope.ScopeStandIn;
import testutil.RunningApp;
import testutil.Ui;

/** The utility page in the running program with the device stand-in (run under Xvfb). */
public class UtilityPaneTest {

	/**
	 * The click is queued with invokeLater because it opens a modal confirmation dialog; a direct
	 * click would block until the dialog closed, and the test could never answer it.
	 */
	private static void clickLater(UtilityPane p, String key) {
		CButton b = Ui.named(p, CButton.class, key);
		SwingUtilities.invokeLater(b::doClick);
	}

	@Test
	public void factorySetRunsOnlyAfterConfirmation() throws Exception {
		RunningApp.start();
		ScopeStandIn dev = RunningApp.standIn();
		UtilityPane p = (UtilityPane) Ui.openPage(UtilityPage.Name);
		clickLater(p, "M.Utility.FactorySet");
		Ui.answerOptionPane(JOptionPane.NO_OPTION, 10000);
		// The half-second pause gives a declined reset time to reach the device before checking
		// that "*RST" was not sent.
		Thread.sleep(500);
		assertFalse(dev.commands().contains("*RST"));

		clickLater(p, "M.Utility.FactorySet");
		Ui.answerOptionPane(JOptionPane.YES_OPTION, 10000);
		RunningApp.waitFor(() -> dev.commands().contains("*RST"), 10000);
	}

	@Test
	public void lanAutoConnectReconnectsToTheKeptAddress() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		ControlApps ca = cm.getControlApps();
		// Stores the address auto connect will use; without it there would be nothing to reconnect
		// to.
		MachineNetPane.pp.saveNet("127.0.0.1", RunningApp.standIn().port());
		UtilityPane p = (UtilityPane) Ui.openPage(UtilityPage.Name);
		CCheckBox auto = Ui.named(p, CCheckBox.class, "M.Utility.NetAutoConnect");
		try {
			Ui.onEDT(() -> {
				// Clicks only when the box is clear, so it ends up selected whatever its starting
				// state.
				if (!auto.isSelected())
					auto.doClick();
				return null;
			});
			assertTrue(cm.getUtilityControl().getAutoConnect());
			ca.askDisconnect();
			RunningApp.waitFor(() -> !ca.sourceManager.isConnected(), 10000);
			// The longer 15 s wait covers the program noticing it is offline and trying again on
			// its own.
			RunningApp.waitFor(() -> ca.sourceManager.isConnected(), 15000);
		} finally {
			Ui.onEDT(() -> {
				if (auto.isSelected())
					auto.doClick();
				return null;
			});
			if (!ca.sourceManager.isConnected())
				ca.askConnectNet("127.0.0.1:" + RunningApp.standIn().port());
			RunningApp.waitFor(() -> ca.sourceManager.isConnected(), 10000);
		}
	}

	@Test
	public void factorySettingsSwitchOffTheAutoConnectTheyRestore() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		ControlApps ca = cm.getControlApps();
		MachineNetPane.pp.saveNet("127.0.0.1", RunningApp.standIn().port());
		cm.getUtilityControl().setAutoConnect(true);
		// A Pref that holds only NetAutoConnect=false, loaded as if it were the factory settings.
		Pref factory = new Pref();
		factory.persistBoolean("NetAutoConnect", false);
		cm.getUtilityControl().loadFactorySet(factory);
		assertFalse(cm.getUtilityControl().getAutoConnect());
		try {
			ca.askDisconnect();
			RunningApp.waitFor(() -> !ca.sourceManager.isConnected(), 10000);
			// auto connect tries every two seconds while offline
			Thread.sleep(5000);
			// Five seconds allows two attempts at the two-second period, so still being offline
			// shows the loaded false took effect.
			assertFalse(ca.sourceManager.isConnected());
		} finally {
			if (!ca.sourceManager.isConnected())
				ca.askConnectNet("127.0.0.1:" + RunningApp.standIn().port());
			RunningApp.waitFor(() -> ca.sourceManager.isConnected(), 10000);
		}
	}
}
