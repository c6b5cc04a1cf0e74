/*
 * Extends the communication manager with a call that takes channel transport data and a call that
 * returns multi-detail bytes.
 */
package owon.vds.scope.wf;

import owon.vds.base.util.ICommunicateManager;

public interface INDManager extends ICommunicateManager{

	void acceptNMData(ChannelsTransportInfo data);

	byte[] acceptMultiDetail();

}
