package owon.vds.base.interpolate;

/**
 * 线性插值补点, 把屏幕上不足的点补满.
 * dst 与 src 可以是同一数组的不同区域, 但不可重叠.
 */
public class VDSource {

	/**
	 * 整数倍线性插值: src 的 len 个点变为 dst 的 len*rate 个点,
	 * 两采样点之间按直线补 rate-1 个点, 最后一点之后保持.
	 */
	public static void genSimulateLinearPlug(int[] dst, int dPos, int[] src, int sPos, int len, int rate) {
		if (len <= 0 || rate <= 0)
			return;
		int last = sPos + len - 1;
		for (int i = 0; i < len; i++) {
			int a = src[sPos + i];
			int b = sPos + i < last ? src[sPos + i + 1] : a;
			int d = dPos + i * rate;
			for (int k = 0; k < rate; k++) {
				dst[d + k] = a + (int) Math.round((b - a) * (double) k / rate);
			}
		}
	}

	/**
	 * 2.5 倍线性插值: 每 2 个源点变为 5 个点, 共 len*5/2 个点.
	 * 
	 * @param phase 第一个输出点相对 src[sPos] 的位置, 以 1/5 个采样为单位(0..4)
	 */
	public static void genSimulateLinearPlug_2_3(int[] dst, int dPos, int[] src, int sPos, int len, int phase) {
		if (len <= 0)
			return;
		int n = len * 5 / 2;
		int last = sPos + len - 1;
		for (int m = 0; m < n; m++) {
			int t5 = m * 2 + phase;// 源位置 * 5
			int i = sPos + t5 / 5, f = t5 % 5;
			if (i >= last) {
				dst[dPos + m] = src[last];
				continue;
			}
			int a = src[i], b = src[i + 1];
			dst[dPos + m] = a + (int) Math.round((b - a) * f / 5.0);
		}
	}
}
//end of file
