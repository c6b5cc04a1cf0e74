package owon.vds.base.interpolate;

/**
 * sin(x)/x 插值 x10: 每个采样点之后插入 9 个点.
 * 以加窗(Lanczos)的 sinc 为核, 权重和归一, 边界外按首末点延伸.
 */
public class Plug10 {
	public static final int RATE = 10;
	/** 单边参与插值的采样点数 */
	static final int TAPS = 8;

	private static final double[][] KERNEL10 = kernel(RATE);

	/**
	 * @param out 输出, 从 outOff 起写 len*10 个点
	 * @param in 8bit 采样, 从 inOff 起的 len 个点
	 * @param len 采样点数
	 */
	public static void sine_interpolate(int[] out, byte[] in, int len, int inOff, int outOff) {
		interpolate(KERNEL10, RATE, out, outOff, in, inOff, len);
	}

	/** 插值率为 rate 时各相位(0..rate-1)上 2*TAPS 个采样的权重 */
	static double[][] kernel(int rate) {
		double[][] w = new double[rate][2 * TAPS];
		for (int k = 0; k < rate; k++) {
			double frac = k / (double) rate, sum = 0;
			for (int j = 0; j < 2 * TAPS; j++) {
				double x = frac - (j - TAPS + 1);// 相对第 j 个采样的距离
				double v = sinc(x) * sinc(x / TAPS);
				w[k][j] = v;
				sum += v;
			}
			for (int j = 0; j < 2 * TAPS; j++)
				w[k][j] /= sum;
		}
		return w;
	}

	private static double sinc(double x) {
		if (Math.abs(x) < 1e-12)
			return 1;
		double px = Math.PI * x;
		return Math.sin(px) / px;
	}

	static void interpolate(double[][] w, int rate, int[] out, int outOff, byte[] in, int inOff, int len) {
		if (len <= 0)
			return;
		int last = inOff + len - 1;
		for (int i = 0; i < len; i++) {
			int base = inOff + i - TAPS + 1;
			for (int k = 0; k < rate; k++) {
				double[] wk = w[k];
				double v = 0;
				for (int j = 0; j < wk.length; j++) {
					int p = base + j;
					if (p < inOff)
						p = inOff;
					else if (p > last)
						p = last;
					v += wk[j] * in[p];
				}
				out[outOff + i * rate + k] = (int) Math.round(v);
			}
		}
	}
}
//end of file
