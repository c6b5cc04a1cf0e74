package instr.context.scope.decode;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;

public interface IDecodeControl
{

	/**
	 * CAN and LIN each keep their own source, signal and sample point.
	 */
	IBusControl getCanControl();

	IBusControl getLinControl();

	IScope getScope();

	/**
	 * adjust threshold need need to display its voltage according to BASE in that. 
	 */
	IScopeChannel getChannel(int number);
	
}
