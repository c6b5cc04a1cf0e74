/*
 * Carries a single noDistub flag, fixed at construction.
 */
package owon.vds.transmit;

public class DeviceFoundResultBroadcast {
	public boolean noDistub;

	public DeviceFoundResultBroadcast(boolean noDistub) {
		this.noDistub = noDistub;
	}
}
