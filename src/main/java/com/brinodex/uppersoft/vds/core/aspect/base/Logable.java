/*
 * Declares two logging methods, logln and log, each accepting any object to record.
 */
package com.brinodex.uppersoft.vds.core.aspect.base;

public interface Logable {
	public void logln(Object o);

	public void log(Object o);
}
