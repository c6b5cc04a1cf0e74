package owon.vds.base.util.format;

import java.util.Locale;

/**
 * 界面格式化: String.format with a fixed English locale, so that the numbers shown always use '.'
 * as decimal point (they are parsed back with Float.parseFloat).
 */
public class SFormatter {

	public static String UIformat(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args);
	}
}
