package owon.vds.extension.math;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import testutil.RunningApp;

public class CompositeWaveFormTest {

	@Test
	public void mathAPlusBIsTheSumOfTheSourcesPointByPoint() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		RunningApp.generatorToCh1();
		RunningApp.showChannels(0, 1);
		CompositeWaveForm cwf = cm.getCompositeWaveForm();
		MathControl mc = cwf.getMathControl();
		// The math settings are changed on the event dispatch thread.
		RunningApp.onEDT(() -> {
			mc.setSourceA(0);
			mc.setSourceB(1);
			mc.setOperator(MathControl.Operator.ADD);
			mc.setOn(true);
		});
		try {
			// the main window computes the math trace when it paints
			RunningApp.waitFor(() -> cwf.getValues(false) != null, 10000);
			double[] sum = cwf.getValues(false);
			// AC coupled as the program sets them, the stand-in's CH1 1 kHz sine (1 Vpp) and CH2 1 kHz square
			// (2 Vpp) rise together: their sum runs between -1.5 V and 1.5 V
			assertEquals(1.5, Arrays.stream(sum).max().getAsDouble(), 0.05);
			assertEquals(-1.5, Arrays.stream(sum).min().getAsDouble(), 0.05);
		} finally {
			RunningApp.onEDT(() -> mc.setOn(false));
		}
	}
}
