/*
 * Tests the USB ports prompt (CheckUSBPortsPane) that the running program shows while offline when
 * VisaStub lists a resource. Each test disconnects, posts a DeviceFoundResultBroadcast(false) so
 * the prompt may show again, then gives VisaStub resource names paired with ports where a
 * ScopeStandIn listens. The first test cancels the prompt and checks it stays closed while the
 * resource remains listed. The second changes the list while the prompt is open and checks that
 * the chosen entry is the one connected; it then clears the resources and reconnects over LAN in
 * finally.
 */
package owon.vds.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JList;

import org.junit.Test;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.model.global.ControlApps;
import owon.vds.transmit.DeviceFoundResultBroadcast;
import owon.vds.uibase.widget.custom.CheckUSBPortsPane;

import stubs.scope.ScopeStandIn;
import testutil.RunningApp;
import testutil.Ui;
import testutil.VisaStub;
import vds.impl.scope.EventBusUtil;

/** The USB ports prompt of the running program, offline, with the VISA stand-in leading to the device stand-in (Xvfb). */
public class PortsPromptPresenterTest {

	@Test
	public void cancelledPromptStaysClosedWhileTheDeviceIsStillFound() throws Exception {
		// No resources are given to VisaStub before start, so the prompt can only come from a
		// resource added later in the test.
		VisaStub.resources();
		RunningApp.start();
		ControlApps ca = Platform.getControlApps();
		ca.askDisconnect();
		RunningApp.waitFor(() -> !ca.sourceManager.isConnected(), 10000);
		// a disconnect keeps the prompt away too: let it come once more
		EventBusUtil.defaultPost(new DeviceFoundResultBroadcast(false));
		// Each resource name is followed by the port where the device for it listens.
		VisaStub.resources("USB0::0x5345::0x1234::456789::INSTR", RunningApp.standIn().port());
		JLayeredPane lp = Platform.getMainWindow().getFrame().getLayeredPane();
		RunningApp.waitFor(() -> !Ui.all(lp, CheckUSBPortsPane.class).isEmpty(), 10000);
		// Buttons are found by their localised text, so the lookup uses the same bundle as the UI.
		String cancel = I18nProvider.bundle().getString("Action.Cancel");
		Ui.onEDT(() -> {
			Ui.find(Ui.all(lp, CheckUSBPortsPane.class).get(0), JButton.class, b -> cancel.equals(b.getText())).doClick();
			return null;
		});
		// the program looks for USB devices every second while offline
		Thread.sleep(3000);
		// Still no prompt after three searches shows the cancel is kept while the device is
		// listed.
		assertTrue(Ui.onEDT(() -> Ui.all(lp, CheckUSBPortsPane.class).isEmpty()));
	}

	@Test
	public void entryChosenAfterTheListGrewIsTheOneLinked() throws Exception {
		VisaStub.resources();
		RunningApp.start();
		ControlApps ca = Platform.getControlApps();
		ca.askDisconnect();
		RunningApp.waitFor(() -> !ca.sourceManager.isConnected(), 10000);
		String first = "USB0::0x5345::0x1234::111111::INSTR";
		String second = "USB0::0x5345::0x1234::222222::INSTR";
		// A second ScopeStandIn on a free port, closed when the try block ends.
		try (ScopeStandIn other = ScopeStandIn.start(0)) {
			EventBusUtil.defaultPost(new DeviceFoundResultBroadcast(false));
			VisaStub.resources(first, RunningApp.standIn().port());
			JLayeredPane lp = Platform.getMainWindow().getFrame().getLayeredPane();
			RunningApp.waitFor(() -> !Ui.all(lp, CheckUSBPortsPane.class).isEmpty(), 10000);
			CheckUSBPortsPane cup = Ui.all(lp, CheckUSBPortsPane.class).get(0);
			@SuppressWarnings("unchecked")
			JList<String> list = Ui.find(cup, JList.class, l -> true);
			// a second device comes and is listed first
			VisaStub.resources(second, other.port(), first, RunningApp.standIn().port());
			// Waits until the open prompt shows both entries.
			RunningApp.waitFor(() -> list.getModel().getSize() == 2, 10000);
			String connect = I18nProvider.bundle().getString("Action.Connect");
			Ui.onEDT(() -> {
				// Index 0 now holds the second device, so the connected resource must be that one,
				// not the entry that held index 0 when the prompt first showed.
				list.setSelectedIndex(0);
				Ui.find(cup, JButton.class, b -> connect.equals(b.getText())).doClick();
				return null;
			});
			RunningApp.waitFor(() -> ca.sourceManager.isConnected(), 10000);
			assertEquals(second, ca.getConnectResource());
		} finally {
			VisaStub.resources();
			ca.askDisconnect();
			RunningApp.waitFor(() -> !ca.sourceManager.isConnected(), 10000);
			ca.askConnectNet("127.0.0.1:" + RunningApp.standIn().port());
			RunningApp.waitFor(() -> ca.sourceManager.isConnected(), 10000);
		}
	}
}
