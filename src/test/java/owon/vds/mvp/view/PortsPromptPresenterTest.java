package owon.vds.mvp.view;

import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JLayeredPane;

import org.junit.Test;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.model.global.ControlApps;
import owon.vds.transmit.DeviceFoundResultBroadcast;
import owon.vds.uibase.widget.custom.CheckUSBPortsPane;

import testutil.RunningApp;
import testutil.Ui;
import testutil.VisaStub;
import vds.impl.scope.EventBusUtil;

/** The USB ports prompt of the running program, offline, with the VISA stand-in leading to the device stand-in (Xvfb). */
public class PortsPromptPresenterTest {

	@Test
	public void cancelledPromptStaysClosedWhileTheDeviceIsStillFound() throws Exception {
		VisaStub.resources();
		RunningApp.start();
		ControlApps ca = Platform.getControlApps();
		ca.askDisconnect();
		RunningApp.waitFor(() -> !ca.sourceManager.isConnected(), 10000);
		// a disconnect keeps the prompt away too: let it come once more
		EventBusUtil.defaultPost(new DeviceFoundResultBroadcast(false));
		VisaStub.resources("USB0::0x5345::0x1234::456789::INSTR", RunningApp.standIn().port());
		JLayeredPane lp = Platform.getMainWindow().getFrame().getLayeredPane();
		RunningApp.waitFor(() -> !Ui.all(lp, CheckUSBPortsPane.class).isEmpty(), 10000);
		String cancel = I18nProvider.bundle().getString("Action.Cancel");
		Ui.onEDT(() -> {
			Ui.find(Ui.all(lp, CheckUSBPortsPane.class).get(0), JButton.class, b -> cancel.equals(b.getText())).doClick();
			return null;
		});
		// the program looks for USB devices every second while offline
		Thread.sleep(3000);
		assertTrue(Ui.onEDT(() -> Ui.all(lp, CheckUSBPortsPane.class).isEmpty()));
	}
}
