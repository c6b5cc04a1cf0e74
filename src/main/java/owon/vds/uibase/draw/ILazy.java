/*
 * Lets an object state whether its repaint may be deferred.
 */
package owon.vds.uibase.draw;

public interface ILazy {

	boolean allowLazyRepaint();

}
