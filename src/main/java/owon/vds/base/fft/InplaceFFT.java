package owon.vds.base.fft;

/**
 * 原地基2 FFT(时域抽取): 先按位反序重排, 再逐级蝶形运算.
 */
public class InplaceFFT {

	/**
	 * 对 x 的前 n 个元素做原地 FFT, 结果 X[k] = sum x[t]*e^(-2*pi*i*k*t/n).
	 * 
	 * @param n 点数, 必须是 2 的幂
	 */
	public static void fft(ComplexD[] x, int n) {
		if (n <= 1)
			return;
		if ((n & (n - 1)) != 0 || n > x.length)
			throw new IllegalArgumentException("n is not a power of 2 within the array: " + n);
		int pow = FFTFunctionD.powers(n);
		// bit reversal
		for (int k = 0; k < n; k++) {
			int j = Integer.reverse(k) >>> (32 - pow);
			if (j > k) {
				ComplexD t = x[j];
				x[j] = x[k];
				x[k] = t;
			}
		}
		// butterfly
		for (int size = 2; size <= n; size <<= 1) {
			int half = size >> 1;
			double ang = -2 * Math.PI / size;
			for (int m = 0; m < half; m++) {
				double wr = Math.cos(ang * m), wi = Math.sin(ang * m);
				for (int k = m; k < n; k += size) {
					ComplexD a = x[k], b = x[k + half];
					double tr = wr * b.re - wi * b.im;
					double ti = wr * b.im + wi * b.re;
					b.re = a.re - tr;
					b.im = a.im - ti;
					a.re += tr;
					a.im += ti;
				}
			}
		}
	}
}
//end of file
