package owon.vds.mvp.page.acquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JSpinner;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

import stubs.scope.ScopeStandIn;
import testutil.RunningApp;
import testutil.Ui;

/** The acquire page in the running program, connected to the device stand-in (run under Xvfb). */
public class AcquirePaneTest {

	@Test
	public void average16AndAnotherDepthAreSent() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		ScopeStandIn dev = RunningApp.standIn();
		AcquirePane p = (AcquirePane) Ui.openPage(AcquirePage.Name);
		// Ui.after returns the control placed after the named label.
		CComboBox mode = (CComboBox) Ui.after(Ui.named(p, CLabel.class, "M.Acquire.Mode"));
		JSpinner times = (JSpinner) Ui.after(Ui.named(p, CLabel.class, "M.Acquire.AverageTimes"));
		CComboBox depth = (CComboBox) Ui.after(Ui.named(p, CLabel.class, "M.Acquire.Depth"));
		// Average times start disabled because the mode starts at index 0, the value the finally
		// block restores.
		assertFalse(times.isEnabled());
		int before = depth.getSelectedIndex();
		// Picks an index that always differs from the current one: 1 when the current is 0, else
		// 0.
		int dm = before == 0 ? 1 : 0;
		String label = cm.getScope().getScopeOptions().getDeepMemorys().get(dm).label;
		assertFalse(label.equalsIgnoreCase(dev.setting(":ACQuire:DEPMEM")));
		try {
			Ui.onEDT(() -> {
				// Index 2 is the entry the wait below expects to arrive as AVERage.
				mode.setSelectedIndex(2);
				times.setValue(16);
				depth.setSelectedIndex(dm);
				return null;
			});
			RunningApp.waitFor(() -> "AVERage".equalsIgnoreCase(dev.setting(":ACQuire:MODE")), 5000);
			RunningApp.waitFor(() -> label.equalsIgnoreCase(dev.setting(":ACQuire:DEPMEM")), 5000);
			assertTrue(times.isEnabled());
			// the program averages the device's frames itself, by these times
			assertEquals(16, cm.getTimeControl().getAverageTimes());
		} finally {
			// Restores fixed values for mode and times, and the saved depth index.
			Ui.onEDT(() -> {
				mode.setSelectedIndex(0);
				times.setValue(1);
				depth.setSelectedIndex(before);
				return null;
			});
		}
	}
}
