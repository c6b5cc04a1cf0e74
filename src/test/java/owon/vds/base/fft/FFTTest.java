/*
 * Checks the FFT path: a sine is weighted by each window type and transformed by
 * FFTFunctionD.fft_adc, and its strongest bin is compared with the sine's cycle count.
 */
package owon.vds.base.fft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The FFT of the FFT view: windowing, then an in-place radix-2 FFT on the PC. */
public class FFTTest {
	/**
	 * A power of two, as a radix-2 transform needs.
	 */
	private static final int N = 1024;

	private static int[] sine(int n, int cycles, double amp) {
		int[] a = new int[n];
		// A whole number of cycles over n puts the sine exactly on the bin equal to cycles.
		for (int i = 0; i < n; i++)
			a[i] = (int) Math.round(amp * Math.sin(2 * Math.PI * cycles * i / n));
		return a;
	}

	private static ComplexD[] buffer(int n) {
		ComplexD[] td = new ComplexD[n];
		for (int i = 0; i < n; i++)
			td[i] = new ComplexD();
		return td;
	}

	private static int peakBin(ComplexD[] td, int n) {
		int best = 1;
		// Bin 0 and the mirrored upper half are skipped, so only bins 1..n/2-1 compete.
		for (int k = 2; k < n / 2; k++) {
			if (td[k].abs() > td[best].abs())
				best = k;
		}
		return best;
	}

	@Test
	public void sineSpectrumPeaksAtItsBinWithEveryWindow() {
		int[] adc = sine(N, 37, 6400);
		Windowing w = new Windowing();
		w.windowsGenerate(N);
		for (WndType t : WndType.values()) {
			w.setWndType(t);
			int[] wadc = new int[N];
			w.wnding(adc, 0, N, wadc, 0, N);
			ComplexD[] td = FFTFunctionD.fft_adc(wadc, 0, N, buffer(N));
			assertEquals(t.name(), 37, peakBin(td, N));
			// 6400 × 1024 / 2 = 3276800, and the tolerance is 1% of that.
			if (t == WndType.Rectangle) // |X[k]| = amplitude * N / 2
				assertEquals(6400 * N / 2, td[37].abs(), 6400 * N / 2 * 0.01);
		}
	}

	@Test
	public void sectionStartingPastZeroIsTransformedOverItsOwnLength() {
		int[] adc = new int[16 + 64];
		int[] s = sine(64, 5, 1000);
		System.arraycopy(s, 0, adc, 16, 64);
		// The section 16..80 fills a 64-point buffer, so 5 cycles land on bin 5.
		ComplexD[] td = FFTFunctionD.fft_adc(adc, 16, 16 + 64, buffer(64));
		assertEquals(5, peakBin(td, 64));
	}

	@Test
	public void windowsAreSymmetricAndHanningBlackmanTaperToZero() {
		int len = 256;
		Windowing w = new Windowing();
		w.windowsGenerate(len);
		int[][] ws = { w.hamming, w.hanning, w.blackman };
		for (int[] a : ws) {
			// Mirrored weights may differ by 1 because of integer rounding.
			for (int i = 0; i < len; i++)
				assertEquals("i=" + i, a[i], a[len - 1 - i], 1);
		}
		assertEquals(0, w.hanning[0]);
		assertEquals(0, w.blackman[0], 1);
		for (int v : w.blackman)
			assertTrue("Blackman weight is never negative", v >= 0);
	}
}
