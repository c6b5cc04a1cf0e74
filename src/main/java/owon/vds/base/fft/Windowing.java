/*
 * Builds four window tables in 16.16 fixed point and applies the chosen one to a centered span of
 * ADC samples. windowsGenerate must run for the current length, and setWndType must pick a table
 * before wnding, since mults starts null. Tables are rebuilt only when the length changes.
 */
package owon.vds.base.fft;

public class Windowing {
	/**
	 * Every table has this many entries, so len must not exceed it.
	 */
	private int fftlen = 65536;
	int[]  hamming = new int[fftlen];
	int[]  rectangle = new int[fftlen];
	int[]  blackman = new int[fftlen];
	int[]  hanning = new int[fftlen];
	private int[] mults;
	private int lenSave = 0;

	public void windowsGenerate(int len) {
		if (lenSave != len) {
			lenSave = len;
			hammingGenerate(len);
			rectangleGenerate(len);
			blackmanGenerate(len);
			hanningGenerate(len);
		}
	}

	private void hammingGenerate(int len) {
		// At the center the value is 1.0 × 65536 × 1.852, about 121372; at both ends it is 0.08 ×
		// 121372.67, about 9709.
		for (int i = 0, n = 0; i < len; i++, n++)
			hamming[i] = (int) ((0.54 - 0.46 * java.lang.Math.cos(2 * java.lang.Math.PI * n / (len - 1))) * 65536 * 1.852);
	}

	private void rectangleGenerate(int len) {
		for (int i = 0; i < len; i++)
			rectangle[i] = (1 * 65536);
	}

	private void blackmanGenerate(int len) {
		for (int i = 0, n = 1; i < len; i++, n++)
			blackman[i] = (int) ((0.42 - 0.5 * java.lang.Math.cos(2 * java.lang.Math.PI * (n - 1) / (len - 1)) + 0.08
					* java.lang.Math.cos(4 * java.lang.Math.PI * (n - 1) / (len - 1))) * 65536 * 2.381);
	}

	private void hanningGenerate(int len) {
		// Runs from 0 at both ends to 2 × 65536 = 131072 at the center.
		for (int i = 0, n = 0; i < len; i++, n++)
			hanning[i] = (int) ((0.5 - 0.5 * java.lang.Math.cos(2 * java.lang.Math.PI * n / (len - 1))) * 2 * 65536);
	}

	public void setWndType(WndType wt) {
		switch (wt) {
		case Hamming:
			mults = hamming;
			break;
		case Blackman:
			mults = blackman;
			break;
		case Rectangle:
			mults = rectangle;
			break;
		case Hanning:
			mults = hanning;
			break;
		default:
			// Any other type falls back to the rectangle table.
			mults = rectangle;//default to rectangle!!!
		}
	}

	/**
	 * Centers the output span on the input range. Example: begin 0, end 1000, wndbegin 0, wndend
	 * 256 gives addr 128 and center 500, so adc[372..627] are written to wnd_adc[0..255]. Each
	 * value is multiplied by mults[j] and divided by 65536, so the rectangle table leaves values
	 * unchanged. An odd span such as 255 gives addr 127, so only 254 entries are written.
	 */
	public void wnding(int[] adc, int begin, int end, int[] wnd_adc, int wndbegin, int wndend) {
		int addr = (wndend - wndbegin) >> 1;
		int bcenter = (begin + end) >> 1;
		begin = bcenter - addr;
		end = bcenter + addr;
		for (int i = begin, j = wndbegin; i < end; i++, j++) {
			wnd_adc[j] = (int) (((double) adc[i] *mults[j] )/65536);
		}
	}
}
//end of file
