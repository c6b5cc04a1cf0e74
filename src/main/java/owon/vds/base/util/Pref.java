package owon.vds.base.util;

import java.util.Properties;

/**
 * 配置属性表: a {@link Properties} with typed load/persist members.
 * <p>
 * Every value is kept as text. A key that is missing or does not parse gives 0, false or an
 * empty array, so that callers can test for 0 and fall back to their own default.
 * Keys not set in this table are looked up in the defaults given to the constructor.
 */
public class Pref extends Properties {

	private static final long serialVersionUID = 1L;

	public Pref() {
		super();
	}

	/** @param defaults the table consulted for keys this one does not hold */
	public Pref(Properties defaults) {
		super(defaults);
	}

	private String text(String key) {
		String v = getProperty(key);
		return v == null ? null : v.trim();
	}

	/** @return the int value of the key, 0 if missing or not a number */
	public int loadInt(String key) {
		String v = text(key);
		if (v == null || v.isEmpty())
			return 0;
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(v);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** @return true only if the key holds "true" (any case) */
	public boolean loadBoolean(String key) {
		return Boolean.parseBoolean(text(key));
	}

	/** @return the float value of the key, 0 if missing or not a number */
	public float loadFloat(String key) {
		String v = text(key);
		if (v == null || v.isEmpty())
			return 0;
		try {
			return Float.parseFloat(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @param len the number of bytes expected
	 * @return the len bytes stored as hex text by {@link #persistBytes}, or an empty array when the key
	 *         is missing, is not hex, or holds another number of bytes
	 */
	public byte[] loadBytes(String key, int len) {
		String v = text(key);
		if (v == null || v.length() != len * 2)
			return new byte[0];
		byte[] arr = new byte[len];
		for (int i = 0; i < len; i++) {
			int hi = Character.digit(v.charAt(i * 2), 16);
			int lo = Character.digit(v.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0)
				return new byte[0];
			arr[i] = (byte) ((hi << 4) | lo);
		}
		return arr;
	}

	public void persistInt(String key, int v) {
		setProperty(key, String.valueOf(v));
	}

	public void persistBoolean(String key, boolean v) {
		setProperty(key, String.valueOf(v));
	}

	public void persistFloat(String key, float v) {
		setProperty(key, String.valueOf(v));
	}

	/** Stores the bytes as hex text, two digits a byte. */
	public void persistBytes(String key, byte[] arr) {
		StringBuilder sb = new StringBuilder(arr.length * 2);
		for (byte b : arr) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		setProperty(key, sb.toString().toUpperCase());
	}
}
