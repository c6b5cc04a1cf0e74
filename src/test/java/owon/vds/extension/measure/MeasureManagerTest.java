/*
 * Ticks the Frequency and peak-to-peak boxes on the Measure page for CH1, which the generator
 * drives. It collects the results that MeasureManager pushes into a queue and compares them with
 * the generator settings the device reports. It then waits for the main window to show the
 * frequency label, and clears the measure model at the end.
 */
package owon.vds.extension.measure;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import org.junit.Test;

import owon.vds.base.function.measure.MeasureModel;
import owon.vds.base.function.measure.MeasureT;
import owon.vds.base.util.format.UnitConversionUtil;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.widget.custom.CCheckBox;
import testutil.RunningApp;
import testutil.Ui;

public class MeasureManagerTest {

	@Test
	public void ch1PickedOnTheMeasurePageGivesTheGeneratorsFrequencyAndPeakToPeak() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		RunningApp.generatorToCh1();
		RunningApp.showChannels(0);
		MeasureManager mm = cm.getMeasureManager();
		FunctionPanel page = Ui.openPage("M.Measure.Name");
		for (String kind : new String[] { MeasureT.Frequency.label, MeasureT.PKPK.label }) {
			CCheckBox cb = Ui.find(page, CCheckBox.class, c -> c.getText().equals(kind));
			Ui.onEDT(() -> {
				cb.doClick();
				return null;
			});
		}
		BlockingQueue<MeasureResult> q = new ArrayBlockingQueue<>(100);
		mm.listenMeasureResult(q::offer);
		try {
			// Results queued before the clear and the first one polled after it are dropped, so
			// the checked result is at least the second to arrive after the boxes were ticked.
			q.clear();
			q.poll(5, TimeUnit.SECONDS);
			MeasureResult r = q.poll(5, TimeUnit.SECONDS);
			double f = RunningApp.number(":FUNCtion:FREQuency", 1000);
			// The amplitude is scaled by 1000 before comparing, so an amplitude of 1 becomes 1000,
			// with 30 allowed either side.
			double vpp = RunningApp.number(":FUNCtion:AMPLitude", 1) * 1000;
			MeasureModel.Elem freq = new MeasureModel.Elem(0, MeasureT.Frequency);
			assertEquals(UnitConversionUtil.getSimplifiedFrequencyLabel_Hz_hwfreq(f), r.getLabel(freq));
			assertEquals(f, r.getValue(freq), f * 0.01);
			assertEquals(vpp, r.getValue(new MeasureModel.Elem(0, MeasureT.PKPK)), vpp * 0.03);
			// the value pane shows it
			RunningApp.waitFor(() -> Ui.all(Platform.getMainWindow().getFrame().getContentPane(), JLabel.class)
					.stream().anyMatch(l -> l.getText() != null && l.getText().contains(r.getLabel(freq))), 5000);
		} finally {
			RunningApp.onEDT(() -> mm.getMeasureModel().clear());
		}
	}
}
