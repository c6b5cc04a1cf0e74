/*
 * Wraps a resource key so list items show current-language text each time toString runs, falling
 * back to the key itself.
 */
package owon.vds.model.util;

import java.util.ResourceBundle;

import owon.vds.base.util.i18n.I18nProvider;

/**
 * 可本地化的选项对象: 以资源关键字构造, toString()给出当前语言的文本, 用作下拉框条目。
 */
public class LObject {
	private final String key;

	public LObject(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return getText(I18nProvider.bundle(), key);
	}

	/** 取关键字对应的文本; 资源中没有该关键字时返回关键字本身 */
	public static String getText(ResourceBundle rb, String key) {
		// A null bundle, null key or missing key returns the key unchanged, so untranslated
		// entries stay visible.
		if (rb != null && key != null && rb.containsKey(key))
			return rb.getString(key);
		return key;
	}
}
