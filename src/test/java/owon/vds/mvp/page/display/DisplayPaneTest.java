/*
 * Sets the display page's type, persistence and grid brightness in one event-thread step. It
 * listens for PERSISTENCE changes on the program's property support and checks the results: line
 * linking off, a single persistence event carrying the last index, and a white grid. The finally
 * block removes the listener and resets the controls.
 */
package owon.vds.mvp.page.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JSlider;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

import testutil.RunningApp;
import testutil.Ui;

/** The display page in the running program (run under Xvfb). */
public class DisplayPaneTest {

	@Test
	public void dotsPersistenceAndGridBrightnessReachTheChart() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		DisplayPane p = (DisplayPane) Ui.openPage(DisplayPage.Name);
		CComboBox type = (CComboBox) Ui.after(Ui.named(p, CLabel.class, "M.Display.Type"));
		CComboBox persistence = (CComboBox) Ui.after(Ui.named(p, CLabel.class, "M.Display.Persistence"));
		JSlider grid = (JSlider) Ui.after(Ui.named(p, CLabel.class, "M.Display.GridBrightness"));
		// A copy-on-write list lets the listener add values on another thread while the test reads
		// them.
		List<Object> modes = new CopyOnWriteArrayList<>();
		PropertyChangeListener l = e -> modes.add(e.getNewValue());
		cm.pcs.addPropertyChangeListener("PERSISTENCE", l);
		try {
			Ui.onEDT(() -> {
				// Type index 1 is the dots mode, which the linelink check below expects to be
				// false.
				type.setSelectedIndex(1);
				persistence.setSelectedIndex(persistence.getItemCount() - 1);
				grid.setValue(100);
				return null;
			});
			assertFalse(cm.displayControl.linelink);
			// Exactly one event whose new value is the last index; for example, with 4 entries the
			// list is [3]. Type and grid changes must add none.
			assertEquals(List.of(persistence.getItemCount() - 1), modes);
			// Brightness 100 is expected to give a pure white grid.
			assertEquals(Color.WHITE, cm.paintContext.getGridColor());
		} finally {
			cm.pcs.removePropertyChangeListener("PERSISTENCE", l);
			Ui.onEDT(() -> {
				type.setSelectedIndex(0);
				persistence.setSelectedIndex(0);
				// Resets to fixed values 0, 0 and 50 rather than to the values read before.
				grid.setValue(50);
				return null;
			});
		}
	}
}
