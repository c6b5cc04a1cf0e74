package owon.vds.base.util.format;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * 单位换算: texts with an SI prefix for the values shown to the user, trailing zeros dropped,
 * e.g. 1500 mV = "1.5V", 0.002 mS = "2us", 12500000 Hz = "12.5MHz".
 */
public class UnitConversionUtil {

	private static final String[] PREFIXES = { "p", "n", "u", "m", "", "k", "M", "G", "T" };
	private static final int UNIT_INDEX = 4;

	/**
	 * @param base the value in the base unit (V, A, s, Hz, ...)
	 * @param decimals the decimals kept after scaling (when digits is 0)
	 * @param digits the significant digits kept (0 = keep decimals instead)
	 * @param minPrefix the smallest prefix index allowed
	 */
	private static String label(double base, String unit, int decimals, int digits, int minPrefix) {
		if (Double.isNaN(base) || Double.isInfinite(base))
			return "?" + unit;
		if (base == 0)
			return "0" + unit;
		BigDecimal v = BigDecimal.valueOf(base);
		int idx = UNIT_INDEX;
		BigDecimal thousand = BigDecimal.valueOf(1000);
		while (v.abs().compareTo(thousand) >= 0 && idx < PREFIXES.length - 1) {
			v = v.movePointLeft(3);
			idx++;
		}
		while (v.abs().compareTo(BigDecimal.ONE) < 0 && idx > minPrefix) {
			v = v.movePointRight(3);
			idx--;
		}
		BigDecimal r = round(v, decimals, digits);
		if (r.abs().compareTo(thousand) >= 0 && idx < PREFIXES.length - 1) {
			// rounding reached the next prefix, e.g. 999.9996 mV
			r = round(v.movePointLeft(3), decimals, digits);
			idx++;
		}
		if (r.signum() == 0)
			return "0" + unit;
		return r.stripTrailingZeros().toPlainString() + PREFIXES[idx] + unit;
	}

	private static BigDecimal round(BigDecimal v, int decimals, int digits) {
		if (digits > 0)
			return v.round(new MathContext(digits, RoundingMode.HALF_UP));
		return v.setScale(decimals, RoundingMode.HALF_UP);
	}

	/** @param mA current in mA, e.g. 500 = "500mA", 2000 = "2A" */
	public static String getAmpererLabel_mA(double mA) {
		return label(mA / 1000, "A", 3, 0, 2);
	}

	/** @param mV voltage in mV, e.g. 1234.5 = "1.235V", -20 = "-20mV" */
	public static String getSimplifiedVoltLabel_mV(double mV) {
		return label(mV / 1000, "V", 3, 0, 2);
	}

	/** @param mV a volts/div value in mV, e.g. 1 = "1mV", 2000 = "2V", 20000000 = "20kV" */
	public static String getIntVoltageLabel_mV(int mV) {
		return label(mV / 1000.0, "V", 3, 0, 3);
	}

	/** @param mS time in ms, e.g. 0.002 = "2us", 1500 = "1.5s" */
	public static String getSimplifiedTimebaseLabel_mS(double mS) {
		return label(mS / 1000, "s", 3, 0, 0);
	}

	/** @param hz frequency, e.g. 12500000 = "12.5MHz", 0.05 = "50mHz" */
	public static String getSimplifiedFrequencyLabel_Hz(double hz) {
		return label(hz, "Hz", 3, 0, 3);
	}

	/** @param hz a measured frequency, shown with 6 significant digits, e.g. 1000.1234 = "1.00012kHz" */
	public static String getSimplifiedFrequencyLabel_Hz_hwfreq(double hz) {
		return label(hz, "Hz", 0, 6, 3);
	}

	/** @param sps sample rate in samples per second, e.g. 1e9 = "1GSa/s" */
	public static String getSimplifiedFrequencyLabel_sample(double sps) {
		return label(sps, "Sa/s", 3, 0, 4);
	}

	/** @param n a count of bytes, e.g. 10000000 = "10MB" */
	public static String getBytesNumber(int n) {
		return label(n, "B", 2, 0, UNIT_INDEX);
	}

	/** @return part/whole as a whole percent, e.g. (1, 4) = "25%" */
	public static String getPercent(int part, int whole) {
		if (whole <= 0)
			return "0%";
		return (int) ((long) part * 100 / whole) + "%";
	}

	/** @return the transfer speed of n bytes in ms milliseconds, e.g. (1000000, 1000) = "1MB/s" */
	public static String getSpeed(int n, long ms) {
		if (ms <= 0)
			return "-";
		return label(n * 1000.0 / ms, "B/s", 2, 0, UNIT_INDEX);
	}
}
