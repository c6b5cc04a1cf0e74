package owon.vds.base.util;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import owon.vds.base.util.i18n.Localizable;

/**
 * 国际化中心: holds the current language bundle, caches the texts read through it, and relabels every
 * registered {@link Localizable} when the language changes.
 */
public class LocalizeCenter {

	private ResourceBundle rb;
	/**
	 * Copy-on-write lets reLocalize iterate while Localizables register or unregister themselves.
	 */
	private final List<Localizable> localizables = new CopyOnWriteArrayList<Localizable>();
	private final Map<String, String> cache = new ConcurrentHashMap<String, String>();

	public LocalizeCenter(ResourceBundle rb) {
		this.rb = rb;
	}

	public void addLocalizable(Localizable l) {
		localizables.add(l);
	}

	public void removeLocalizable(Localizable l) {
		localizables.remove(l);
	}

	/** @return the text of the key in the current language (read once, then cached) */
	public String getCacheText(String key) {
		// A key missing from the bundle throws MissingResourceException, and nothing is cached for
		// it.
		return cache.computeIfAbsent(key, rb::getString);
	}

	/** Switches to the new bundle: clears the cache and relabels every registered Localizable. */
	public void reLocalize(ResourceBundle rb) {
		this.rb = rb;
		// Cleared before relabelling, so texts read during localize come from the new bundle.
		cache.clear();
		for (Localizable l : localizables) {
			l.localize(rb);
		}
	}
}
