/*
 * Carries one connection-stage notification: a stage type plus, for the USB-found case, a list of
 * ids; both constructors leave board null.
 */
package vds.impl.scope;

import instr.context.scope.delegate.IBoard;

import java.util.List;

public class ConnectEvent {
	public ConnectType type;
	public List<String> ids;
	public IBoard board;
	
	public enum ConnectType {
		Offline,
		USBFound,
		USBDrvErr,
		MachineNotSupport,
		MachineSupportCheck,
		Linking,
		Connect,
		Detect,
		Initialize,
		KeepGet,
		UpdateTrg;
		
		/**
		 * Detect and Initialize display as Match and Syncing; every other constant shows its
		 * declared name.
		 */
		public String toString() {
			if (this==Detect) {
				return "Match";
			}else if (this==Initialize) {
				return "Syncing";
			}
			return super.toString();
		}
	}
	
	public ConnectEvent(ConnectType type) {
		this.type = type;
	}
	
	public ConnectEvent(List<String> ids) {
		this(ConnectType.USBFound);
		this.ids = ids;
	}

}
