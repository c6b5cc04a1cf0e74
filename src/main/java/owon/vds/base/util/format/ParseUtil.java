package owon.vds.base.util.format;

import java.math.BigDecimal;

/**
 * 解析工具
 */
public class ParseUtil {

	/**
	 * Parses a number with an optional k/K, M or G multiplier and an optional unit after it, e.g.
	 * "12.5M Hz" = 12500000, "500k Hz" = 500000, "1.6G Hz" = 1600000000, "0.05 Hz" = 0.05.
	 *
	 * @throws NumberFormatException if the text does not start with a number
	 */
	public static BigDecimal translate_KMG(String txt) {
		String s = txt.trim();
		int i = 0;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			char c = s.charAt(i);
			// an 'e' is an exponent only when a digit or sign follows it
			if ((c == 'e' || c == 'E') && !(i + 1 < s.length()
					&& "+-0123456789".indexOf(s.charAt(i + 1)) >= 0))
				break;
			i++;
		}
		BigDecimal v = new BigDecimal(s.substring(0, i));
		String rest = s.substring(i).trim();
		int exp = 0;
		if (!rest.isEmpty()) {
			switch (rest.charAt(0)) {
			case 'k':
			case 'K':
				exp = 3;
				break;
			case 'M':
				exp = 6;
				break;
			case 'G':
				exp = 9;
				break;
			default:
				break;
			}
		}
		return v.scaleByPowerOfTen(exp);
	}
}
