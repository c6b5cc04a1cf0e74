/*
 * Declares one callback, acceptDMData, for receiving DMInfo objects.
 */
package owon.vds.scope.wf.dm;

public interface IDMSourceManager {

	void acceptDMData(DMInfo dmi);
	
}
