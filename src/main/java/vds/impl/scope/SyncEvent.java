/*
 * Event object holding an EventType and an optional machine name string.
 */
package vds.impl.scope;

public class SyncEvent {
	public enum EventType {
		LOCALS, DifferenceMachineType
	}

	public SyncEvent(EventType type) {
		this.type = type;
	}

	public EventType type;
	public String different_machineName;
}
