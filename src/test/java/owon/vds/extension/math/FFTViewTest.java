/*
 * Feeds the generator into CH1 and turns its FFT on. Once FFT packages arrive, it computes the
 * spectrum on the event thread and checks that the peak lies within one bin of the frequency the
 * device reports. The finally block turns the FFT off again.
 */
package owon.vds.extension.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import instr.context.scope.IFFTControl;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import testutil.RunningApp;

public class FFTViewTest {

	@Test
	public void spectrumOfTheCh1SinePeaksAtItsFrequency() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		RunningApp.generatorToCh1();
		// 20 periods of the 1 kHz sine on the screen
		RunningApp.setTimebase("0.001");
		IFFTControl fc = cm.getFFTControl();
		RunningApp.onEDT(() -> {
			fc.c_setFFTchl(0);
			fc.c_setFFTon(true);
			cm.fireFFTonoff2EnableMainWindow();
		});
		try {
			RunningApp.nextPackage(e -> e.wfpack.countOfChannelsFFT() > 0, 10000);
			RunningApp.nextPackage(e -> e.wfpack.countOfChannelsFFT() > 0, 10000);
			FFTView v = cm.getFFTView();
			double[] peak = new double[2];
			RunningApp.onEDT(() -> {
				v.compute();
				peak[0] = v.getPeakFrequency();
				peak[1] = v.getBinHz();
			});
			double f = RunningApp.number(":FUNCtion:FREQuency", 1000);
			// With 1000 Hz read back, bins must be narrower than 125 Hz, so the one-bin tolerance
			// on the peak is tight.
			assertTrue("bins of " + peak[1] + " Hz", peak[1] < f / 8);
			assertEquals(f, peak[0], peak[1]);
		} finally {
			RunningApp.onEDT(() -> {
				fc.c_setFFTon(false);
				cm.fireFFTonoff2EnableMainWindow();
			});
		}
	}
}
