/*
 * Pairs a trigger status with the scope that reported it.
 */
package instr.context.scope.event;

import instr.context.scope.IScope;

public class AcquisitionStatusEvent {

	public TrgStatus trgStatus;
	public IScope scope;

	public AcquisitionStatusEvent(TrgStatus ts, IScope scope) {
		this.trgStatus = ts;
		this.scope = scope;
	}

}
