/*
 * Declares a single re_paint callback for objects that can redraw themselves.
 */
package owon.vds.uibase.aspect;

public interface Paintable {
	public void re_paint();
}
