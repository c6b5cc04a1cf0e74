/*
 * Scans the main sources for quoted text keys and checks that both language files give each key a
 * non-blank text. It also checks that a locale switch relabels registered Localizables and the
 * cached texts, and that a language without its own file gets English. I18nProvider.updateLocale
 * changes shared state, so each test returns the locale to English afterwards.
 */
package owon.vds.base.util.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

import instr.context.scope.trg.bus.CANWhen;
import instr.context.scope.trg.bus.LINWhen;
import owon.vds.base.util.LocalizeCenter;

public class LanguageFilesTest {

	/** a text key written in the code: a key family, then dotted parts (a literal ending in '.' is a prefix) */
	private static final Pattern KEY = Pattern
			.compile("\"((?:M|Label|Action|Info|Error|Internal|Print)\\.[A-Za-z0-9_.%]*[A-Za-z0-9_%])\"");

	@After
	public void backToEnglish() {
		// Other tests would otherwise see the Chinese bundle left by switchingToChineseRelabels.
		I18nProvider.updateLocale(Locale.ENGLISH);
	}

	/**
	 * every key in src/main/java (but the names of shipped settings, e.g. "Print.margin"), and the keys
	 * the trigger panes build from CANWhen/LINWhen
	 */
	private static Set<String> keysTheCodeReads() throws IOException {
		Properties settings = new Properties();
		// Literals that name shipped settings in default.ini are settings, not texts, so they are
		// skipped.
		try (InputStream is = LanguageFilesTest.class.getResourceAsStream("/com/brinodex/uppersoft/dso/pref/default.ini")) {
			settings.load(is);
		}
		Set<String> keys = new TreeSet<String>();
		// The path is relative to the working directory, so the test must run from the project
		// root. The try block closes the stream that Files.walk opens.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Turning the stream into an Iterable allows a plain loop, in which the IOException
			// from readAllBytes can propagate; a lambda could not throw it.
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = KEY.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				while (m.find())
					if (!settings.containsKey(m.group(1)))
						keys.add(m.group(1));
			}
		}
		// These keys are built at run time, so they never appear as literals and must be added
		// here.
		for (CANWhen w : CANWhen.values())
			keys.add(w.key);
		for (LINWhen w : LINWhen.values())
			keys.add(w.key);
		return keys;
	}

	private static ResourceBundle file(String name) throws IOException {
		// Suffix ".properties" opens the English base file, and "_zh_CN.properties" opens the
		// Chinese one.
		try (InputStream is = LanguageFilesTest.class.getResourceAsStream("/" + I18nProvider.BASENAME + name)) {
			return new PropertyResourceBundle(is);
		}
	}

	@Test
	public void everyKeyTheCodeReadsIsInBothLanguageFiles() throws IOException {
		Set<String> keys = keysTheCodeReads();
		// This guards against an empty scan, for example from a wrong working directory, which
		// would let the check below pass with nothing in it.
		assertTrue(keys.contains("M.Bus.CAN.When.ERFRAME") && keys.contains("Label.DivUnit"));
		List<String> missing = new ArrayList<String>();
		for (String lang : new String[] { ".properties", "_zh_CN.properties" }) {
			ResourceBundle rb = file(lang);
			for (String k : keys)
				if (!rb.keySet().contains(k) || rb.getString(k).trim().isEmpty())
					missing.add(lang + ": " + k);
		}
		// Comparing against "[]" makes a failure message list every missing key.
		assertEquals("[]", missing.toString());
	}

	/** The language switch (UIEvent RELOCALE) relabels the registered views and the cached texts. */
	@Test
	public void switchingToChineseRelabels() {
		LocalizeCenter lc = new LocalizeCenter(I18nProvider.updateLocale(Locale.ENGLISH));
		assertEquals("div", lc.getCacheText("Label.DivUnit"));
		String[] title = new String[1];
		// The lambda writes into an array because a captured local variable must be effectively
		// final.
		lc.addLocalizable(rb -> title[0] = rb.getString("M.Trg.Name"));
		lc.reLocalize(I18nProvider.updateLocale(Locale.CHINA));
		assertEquals("触发", title[0]);
		assertEquals("格", lc.getCacheText("Label.DivUnit"));
		// updateLocale also switches the bundle of the shared provider.
		assertEquals("触发", I18nProvider.getResourceBundleProvider().bundle().getString("M.Trg.Name"));
	}

	/** A language without its own file is English, whatever the system language. */
	@Test
	public void otherLanguagesFallBackToEnglish() {
		Locale def = Locale.getDefault();
		try {
			// ResourceBundle.getBundle normally tries the default locale before the base file, so
			// setting the default to CHINA checks that GERMANY still gets English. The finally
			// block restores the default for the rest of the run.
			Locale.setDefault(Locale.CHINA);
			assertEquals("Trigger", I18nProvider.updateLocale(Locale.GERMANY).getString("M.Trg.Name"));
		} finally {
			Locale.setDefault(def);
		}
	}
}
