package owon.vds.base.util.io;

import java.nio.IntBuffer;

/**
 * 缓冲处理
 */
public class BufferHandleUtil {

	/** the range of an 8-bit ADC sample */
	public static final int ADC_MIN = -128, ADC_MAX = 127;

	/**
	 * For the samples between the buffer's position and limit: when reverse (inverted channel), mirrors
	 * each one about pos0 (v = 2·pos0 − v); then keeps every sample inside the 8-bit ADC range.
	 */
	public static void restrictForReverse(IntBuffer buf, boolean reverse, int pos0) {
		int[] arr = buf.array();
		int off = buf.arrayOffset();
		int p2 = pos0 << 1;
		for (int i = buf.position(); i < buf.limit(); i++) {
			int v = arr[off + i];
			if (reverse)
				v = p2 - v;
			if (v < ADC_MIN)
				v = ADC_MIN;
			else if (v > ADC_MAX)
				v = ADC_MAX;
			arr[off + i] = v;
		}
	}
}
