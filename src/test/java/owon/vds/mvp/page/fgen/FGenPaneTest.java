package owon.vds.mvp.page.fgen;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

import stubs.scope.ScopeStandIn;
import testutil.RunningApp;
import testutil.Ui;

/** The generator page in the running program, connected to the device stand-in (run under Xvfb). */
public class FGenPaneTest {

	@Test
	public void typedFrequencyIsSentAndChangesChannelOne() throws Exception {
		RunningApp.start();
		ScopeStandIn dev = RunningApp.standIn();
		FGenPane fp = (FGenPane) Ui.openPage(FGenPage.Name);
		JTextField freq = (JTextField) Ui.after(Ui.named(fp, CLabel.class, "M.FGEN.freq"));
		// The unit box is the control following the frequency field.
		CComboBox unit = (CComboBox) Ui.after(freq);
		// CH1's frequency from the next package within 10 s is the baseline.
		String before = RunningApp.nextPackage(e -> true, 10000).getFrequency(0);

		Ui.onEDT(() -> {
			unit.setSelectedIndex(1);
			freq.setText("7.5");
			return null;
		});
		// 7.5 kHz
		RunningApp.waitFor(() -> dev.setting(":FUNCtion:FREQuency") != null
				&& Double.parseDouble(dev.setting(":FUNCtion:FREQuency")) == 7500, 10000);
		// Waits up to 20 s for a package whose CH1 reading differs from the baseline.
		String after = RunningApp.nextPackage(e -> !e.getFrequency(0).equals(before), 20000).getFrequency(0);
		assertEquals("7.5kHz", after);
	}
}
