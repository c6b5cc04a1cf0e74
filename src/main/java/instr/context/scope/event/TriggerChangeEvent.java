/*
 * Event naming a trigger control and which setting changed: general settings, external level and
 * Ext5, or CAN and LIN bus fields.
 */
package instr.context.scope.event;

import instr.context.scope.IScopeTrigger;

public final class TriggerChangeEvent {

	public enum TriggerChangeType{ALL,
		ENABLE_CHANGE,
		THREDSHOLD_BOTH, LEVEL, SWEEP, HOLDOFF,
		FORCE,
		HALF_LEVEL,
		EXT_LEVEL, EXT5,

		CAN_BAUD, CAN_SPOINT, CAN_STYPE, CAN_WHEN, CAN_ID, CAN_DATA, CAN_DLC,
		LIN_BAUD, LIN_SPOINT, LIN_STYPE, LIN_WHEN, LIN_ID, LIN_DATA, LIN_DLC;}

	public IScopeTrigger trgControl;
	public TriggerChangeType type;

	public TriggerChangeEvent(IScopeTrigger trgControl, TriggerChangeType type){
		this.trgControl=trgControl;
		this.type=type;
	}
}
