/*
 * Saves an object's state to a Pref store and restores it from one.
 */
package owon.vds.base.aspect;

import owon.vds.base.util.Pref;

public interface ILoadPersist {
	public void persist(Pref pref);
	public void load(Pref pref);
}
//end of file
