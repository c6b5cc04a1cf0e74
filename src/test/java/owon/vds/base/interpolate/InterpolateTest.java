/*
 * Checks that Plug10 and Plug5 sine interpolation follows a sampled sine at 10 and 5 times the
 * rate and keeps the original samples at multiples of the rate. It also checks that VDSource's
 * linear fills stay on a straight line at rates 4 and 2.5.
 */
package owon.vds.base.interpolate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The interpolation that fills a deep-memory view with few points on screen. */
public class InterpolateTest {

	@Test
	public void sineInterpolationX10AndX5StaysOnTheSine() {
		int len = 64;
		double period = 8, amp = 100;
		byte[] in = new byte[len];
		for (int i = 0; i < len; i++)
			in[i] = (byte) Math.round(amp * Math.sin(2 * Math.PI * i / period));
		int[] out10 = new int[len * 10];
		Plug10.sine_interpolate(out10, in, len, 0, 0);
		int[] out5 = new int[len * 5];
		Plug5.sine_interpolate(out5, in, len);
		int[][] outs = { out10, out5 };
		int[] rates = { 10, 5 };
		for (int r = 0; r < 2; r++) {
			int rate = rates[r];
			// away from the ends, where samples beyond the data are missing
			for (int i = 16 * rate; i < (len - 16) * rate; i++) {
				// Output index i lies at input position i / rate.
				double expected = amp * Math.sin(2 * Math.PI * i / rate / period);
				assertEquals("x" + rate + " i=" + i, expected, outs[r][i], 3);
			}
			for (int i = 0; i < len; i++)// the samples themselves are kept
				assertEquals(in[i], outs[r][i * rate], 1);
		}
	}

	@Test
	public void linearFillStaysOnTheLineForIntegerAndTwoAndAHalfRates() {
		int[] src = new int[40];
		for (int i = 0; i < src.length; i++)
			src[i] = 10 * i - 100;
		int[] dst = new int[1000];
		// The source rises by 10 per sample, so at rate 4 each output step is 2.5; the 0.5
		// tolerance allows for integer rounding.
		VDSource.genSimulateLinearPlug(dst, 0, src, 0, 25, 4);
		for (int m = 0; m < 96; m++)
			assertEquals("x4 m=" + m, -100 + 10 * m / 4.0, dst[m], 0.5);
		// At rate 2.5, each output step rises by 4.
		VDSource.genSimulateLinearPlug_2_3(dst, 0, src, 0, 40, 0);
		for (int m = 0; m < 95; m++)
			assertEquals("x2.5 m=" + m, -100 + 10 * m / 2.5, dst[m], 0.5);
	}
}
