/*
 * Integer base-2 logarithm, and an FFT over a range of ADC samples copied into a complex array.
 */
package owon.vds.base.fft;

public class FFTFunctionD {

	/**
	 * Floor of log2: 1024 gives 10, 1000 gives 9, and 0 or 1 give 0.
	 */
	public static final int powers(int size) {
		int pow = 0;
		while (size > 1) {
			size >>>= 1;
			pow++;
		}
		return pow;
	}

	/**
	 * TD must already hold end − begin elements; the FFT runs over exactly that many.
	 */
	public static final ComplexD[] fft_adc(int[] wnd_adc, int begin, int end, ComplexD TD[]) {
		int i = begin, j = 0;
		while (i < end) {
			TD[j].re = wnd_adc[i];
			TD[j++].im = 0.0;
			i++;
		}
		InplaceFFT.fft(TD, j);
		return TD;
	}
}
//end of file
