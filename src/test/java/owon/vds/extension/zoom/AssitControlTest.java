/*
 * Turns the zoom on with CH2 shown at 2 ms per division and waits until the device reports zoom
 * on. It then compares the period of CH2 in the main and zoom frames of one package: the main
 * period must be about 25 pixels and the zoom period about ten times that.
 */
package owon.vds.extension.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import instr.context.scope.data.WaveformData;
import instr.context.scope.event.WaveformPackageEvent;

import org.junit.Test;

import owon.vds.base.function.measure.WaveMeasure;
import owon.vds.extension.ExtensionGroup_CM;
import testutil.RunningApp;

public class AssitControlTest {

	/** period of the frame in screen pixels (x of each sample). */
	private static double periodPx(WaveformData d) {
		// Times are spread evenly from the first to the last x point, so only the two ends of
		// xpoints matter; for example, 3 points from 0 to 100 get 0, 50 and 100.
		double[] t = new double[d.xpoints.length], v = new double[t.length];
		for (int i = 0; i < t.length; i++) {
			t[i] = d.xpoints[0] + i * (d.xpoints[t.length - 1] - d.xpoints[0]) / (double) (t.length - 1);
			v[i] = d.data_without_offset_16bits[i];
		}
		return new WaveMeasure(t, v).getPeriod();
	}

	@Test
	public void zoomOnShowsTheTraceMagnifiedByItsScale() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		RunningApp.showChannels(1);
		// 2 ms/div: the 1 kHz square of CH2 has 4 periods in the x10 zoom view
		RunningApp.setTimebase("0.002");
		AssitControl ac = cm.getZoomAssctr();
		RunningApp.onEDT(() -> {
			ac.setZoomOn(true);
			cm.update_zoom(true);
		});
		try {
			assertTrue(ac.isonZoom());
			RunningApp.waitFor(() -> "ON".equalsIgnoreCase(RunningApp.standIn().setting(":HORIzontal:ZOOM")), 5000);
			assertEquals(10, ac.getZoomScale(), 1e-9);
			// CH2: the stand-in's 1 kHz square
			WaveformPackageEvent e = RunningApp.nextPackage(p -> p.wfpack.countOfChannelsZoom() > 0
					&& RunningApp.frame(p.wfpack.lastFramesZoom(), 1) != null, 10000);
			double main = periodPx(RunningApp.frame(e.wfpack.lastFrames(), 1));
			double zoom = periodPx(RunningApp.frame(e.wfpack.lastFramesZoom(), 1));
			assertEquals(25, main, 1);
			// The ratio may be off by 0.2, so a zoom period of 245 to 255 pixels against a main
			// period of 25 passes.
			assertEquals(ac.getZoomScale(), zoom / main, 0.2);
		} finally {
			RunningApp.onEDT(() -> {
				ac.setZoomOn(false);
				cm.update_zoom(false);
			});
		}
	}
}
