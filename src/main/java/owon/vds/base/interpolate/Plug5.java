package owon.vds.base.interpolate;

/**
 * sin(x)/x 插值 x5: 每个采样点之后插入 4 个点(算法同 Plug10).
 */
public class Plug5 {
	public static final int RATE = 5;

	private static final double[][] KERNEL5 = Plug10.kernel(RATE);

	/**
	 * @param out 输出, 从 0 起写 len*5 个点
	 * @param in 8bit 采样, 从 0 起的 len 个点
	 */
	public static void sine_interpolate(int[] out, byte[] in, int len) {
		Plug10.interpolate(KERNEL5, RATE, out, 0, in, 0, len);
	}
}
//end of file
