/*
 * Plots CH1 as x against CH2 as y in the XY view and takes the figure's pixel coordinates for a
 * 500 by 500 rectangle on the event thread. It checks that the y values sit on two levels whose
 * gap matches 2 V at CH2's scale, and that x spans the generator amplitude at CH1's scale.
 */
package owon.vds.extension.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import testutil.RunningApp;

public class XYViewTest {

	@Test
	public void xyOfSineAgainstSquareIsTwoHorizontalStrokes() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		RunningApp.generatorToCh1();
		RunningApp.showChannels(0, 1);
		XYView xy = cm.getXYView();
		RunningApp.onEDT(() -> {
			xy.setXY(0, 1);
			xy.setOn(true);
		});
		try {
			assertTrue(cm.is3in1On());
			RunningApp.nextPackage(e -> true, 10000);
			Rectangle r = new Rectangle(0, 0, 500, 500);
			int[][] f = new int[2][];
			RunningApp.onEDT(() -> {
				int[][] g = xy.getFigure(r);
				f[0] = g == null ? null : g[0];
				f[1] = g == null ? null : g[1];
			});
			assertNotNull(f[0]);
			// CH2 (y) is a square: the points lie on its two levels, 0 V and 2 V apart
			int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
			for (int y : f[1]) {
				lo = Math.min(lo, y);
				hi = Math.max(hi, y);
			}
			int onLevels = 0;
			for (int y : f[1]) {
				// A point counts as on a level when it is within 2 pixels of the lowest or highest
				// y, and more than 90% of points must qualify.
				if (Math.abs(y - lo) <= 2 || Math.abs(y - hi) <= 2) {
					onLevels++;
				}
			}
			assertTrue(onLevels > f[1].length * 0.9);
			// Ten divisions over 500 pixels give 50 pixels per division; a getVoltValue of 1000
			// thus gives 50 pixels per volt, so the 2 V gap should measure 100 pixels, give or
			// take 3.
			double pxPerVolt = 500.0 / 10 / (cm.getScope().getScopeChannels().get(1).getVoltValue() / 1000.0);
			assertEquals(2 * pxPerVolt, hi - lo, 3);
			// CH1 (x) is a sine: along each level x sweeps its peak-to-peak
			int xmin = Integer.MAX_VALUE, xmax = Integer.MIN_VALUE;
			for (int x : f[0]) {
				xmin = Math.min(xmin, x);
				xmax = Math.max(xmax, x);
			}
			double ampl = RunningApp.number(":FUNCtion:AMPLitude", 1);
			double pxPerVoltX = 500.0 / 10 / (cm.getScope().getScopeChannels().get(0).getVoltValue() / 1000.0);
			assertEquals(ampl * pxPerVoltX, xmax - xmin, 0.05 * ampl * pxPerVoltX + 2);
		} finally {
			RunningApp.onEDT(() -> xy.setOn(false));
		}
	}
}
