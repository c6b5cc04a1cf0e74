package instr.context.scope.delegate;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * interface for scope delegates at LaunchFrameLifycycle<br>
 */
public interface LifecycleHelper {
	
	/**
	 * calculate all channels vb data, calculate var Actual1 & Actual2
	 */
	void doSyncFactorySet2Machine(BooleanSupplier machine_ready_supplier);

	/**no branching by "Update_SwitchAcqMode"*/
	void invokeLater_Autoset(Consumer<Integer> progressHandler,  Runnable doneJob);

	void initDetail();

	/**
	 * run and stop start and end the delegate's work in the launch-frame lifecycle; initDetail is
	 * a separate setup step.
	 */
	void run();

	void stop();
}
