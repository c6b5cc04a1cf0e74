/*
 * Holds one static Submitable shared by all callers; reInit simply returns whatever was last
 * stored.
 */
package vds.impl;

import vds.impl.command.Submitable;

public class SubmitorFactory {
	private static Submitable sb;

	public static Submitable getSubmitable() {
		return sb;
	}

	public static void setSubmitable(Submitable s) {
		sb = s;
	}

	public static Submitable reInit() {
		return getSubmitable();
	}
}
