/*
 * Declares four entry points that receive offline, deep-memory and real-time channel data, each
 * passed the Engine_DH data house; only the offline one also takes a timebase index.
 */
package owon.vds.engine.fetch;

import owon.vds.engine.Engine_DH;
import owon.vds.engine.wf.OfflineChannelsInfo;
import owon.vds.scope.wf.ChannelsTransportInfo;
import owon.vds.scope.wf.dm.DMInfo;

public interface IMultiReceiver {

	void receiveOfflineData(OfflineChannelsInfo cti, Engine_DH dh, int tbIdx);

	void receiveOfflineDMData(DMInfo dmi, Engine_DH dh);
	
	void receiveRTData(ChannelsTransportInfo cti, Engine_DH dh);

	void receiveRTDMData(DMInfo dmi, Engine_DH dh);
	
}
