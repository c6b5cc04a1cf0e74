package owon.vds.base.util;

import java.math.BigDecimal;

/**
 * 基本类型工具
 */
public class PrimaryTypeUtil {

	private static final BigDecimal LongMax = BigDecimal.valueOf(Long.MAX_VALUE);
	private static final BigDecimal LongMin = BigDecimal.valueOf(Long.MIN_VALUE);

	/** @return true if the value is a whole number within the range of long (e.g. 2.0000 but not 2.5) */
	public static boolean canHoldAsLong(BigDecimal bd) {
		if (bd.signum() == 0)
			return true;
		if (bd.compareTo(LongMax) > 0 || bd.compareTo(LongMin) < 0)
			return false;
		return bd.stripTrailingZeros().scale() <= 0;
	}

	/** @return a copy of the array (null stays null) */
	public static byte[] clone_bytes(byte[] arr) {
		return arr == null ? null : arr.clone();
	}
}
