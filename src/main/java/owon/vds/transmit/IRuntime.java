/*
 * Queries and controls run, stop, exit and keep-get state, DM availability and channel shutdown,
 * and returns the scope.
 */
package owon.vds.transmit;

import instr.context.scope.IScope;

public interface IRuntime {

	void reset();

	boolean isRuntime();

	boolean isRuntimeStop();

	boolean isExit();

	boolean isKeepGet();

	void setKeepGet(boolean b);

	void stopkeep();

	void stopkeepNForbidDM();

	boolean isDMAvailable();

	boolean isAllChannelShutDown();
	
	boolean allowTransformScreenWaveForm_Ready();

	IScope getScope();

}
