package owon.vds.base.util.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 语言资源: the language bundle of the program. English is the default (lang.properties),
 * Chinese is lang_zh_CN.properties; a language without its own file falls back to English.
 */
public class I18nProvider {

	public static final String BASENAME = "com/brinodex/uppersoft/dso/i18n/lang";

	private static final ResourceBundle.Control control = ResourceBundle.Control
			.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private static final ResourceBundleProvider provider = new ResourceBundleProvider() {
		@Override
		public ResourceBundle bundle() {
			return I18nProvider.bundle();
		}
	};

	/** starts in Chinese on a Chinese system, otherwise in English */
	private static Locale locale = "zh".equals(Locale.getDefault().getLanguage()) ? Locale.CHINA : Locale.ENGLISH;
	private static ResourceBundle rb;

	/** @return the bundle of the current language */
	public static synchronized ResourceBundle bundle() {
		if (rb == null)
			rb = ResourceBundle.getBundle(BASENAME, locale, control);
		return rb;
	}

	/** Switches the language; @return the bundle of the new language */
	public static synchronized ResourceBundle updateLocale(Locale l) {
		if (l != null)
			locale = l;
		rb = ResourceBundle.getBundle(BASENAME, locale, control);
		return rb;
	}

	/** @return a provider that always gives the bundle of the current language */
	public static ResourceBundleProvider getResourceBundleProvider() {
		return provider;
	}
}
