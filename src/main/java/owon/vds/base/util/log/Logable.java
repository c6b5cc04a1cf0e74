/*
 * Logging interface with one call for text and one for a whole line.
 */
package owon.vds.base.util.log;

public interface Logable {

	public void logln(Object msg);

	public void log(Object msg);

}
