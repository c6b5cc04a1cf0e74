package owon.vds.extension.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.comm.wf2.data.WaveFormMath;
import testutil.RunningApp;

public class CompositeWaveFormTest {

	@Test
	public void mathAPlusBIsTheSumOfTheSourcesPointByPoint() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		RunningApp.generatorToCh1();
		RunningApp.showChannels(0, 1);
		CompositeWaveForm cwf = cm.getCompositeWaveForm();
		MathControl mc = cwf.getMathControl();
		RunningApp.onEDT(() -> {
			mc.setSourceA(0);
			mc.setSourceB(1);
			mc.setOperator(MathControl.Operator.ADD);
			mc.setOn(true);
		});
		try {
			// the main window computes the math trace when it paints
			RunningApp.waitFor(() -> cwf.getValues(false) != null, 10000);
			double va = cm.getScope().getScopeChannels().get(0).getVoltValue() / 1000.0;
			double vb = cm.getScope().getScopeChannels().get(1).getVoltValue() / 1000.0;
			WaveFormMath wm = cm.getWaveFormModel().getWaveFormMath();
			double[][] got = new double[2][];
			for (int tries = 0; tries < 5; tries++) {
				RunningApp.onEDT(() -> {
					int[] a = wm.getDataBuffer(0), b = wm.getDataBuffer(1);
					double[] r = cwf.calculate(false);
					if (Arrays.equals(a, wm.getDataBuffer(0)) && Arrays.equals(b, wm.getDataBuffer(1))) {
						double[] sum = new double[r.length];
						for (int i = 0; i < sum.length; i++) {
							sum[i] = (a[i] * va + b[i] * vb) / 25;
						}
						got[0] = sum;
						got[1] = r;
					}
				});
				if (got[0] != null) {
					break;
				}
			}
			assertNotNull(got[0]);
			assertTrue(got[0].length > 100);
			assertArrayEquals(got[0], got[1], 1e-9);
		} finally {
			RunningApp.onEDT(() -> mc.setOn(false));
		}
	}
}
