/*
 * Tracks the open link in connectContext: -1 for none, 0 for USB, 1 for network. isConnected is
 * true for either link.
 */
package owon.vds.transmit.comm;

import owon.vds.base.util.ICommunicateManager;

public abstract class BufferredSourceManager implements ICommunicateManager{
	
	protected static final int INT_NoSource = -1;
	protected static final int INT_USBSource = 0;
	protected static final int INT_NETSource = 1;
	protected int connectContext = INT_NoSource;
	
	private boolean isUSBConnect() {
		return connectContext == INT_USBSource;
	}
	public boolean isNETConnect() {
		return connectContext == INT_NETSource;
	}
	
	@Override
	public boolean isConnected() {
		return connectContext != INT_NoSource;
	}


}
