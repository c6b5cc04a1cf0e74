/*
 * Wraps one decoded bus package for delivery to listeners.
 */
package instr.context.scope.event;

import instr.context.scope.data.IBusPackage;

public class DecodePackageEvent {

	public IBusPackage bp;

	public DecodePackageEvent(IBusPackage bp){
		this.bp = bp;
	}

}
