/*
 * Runs a task that reports progress to a ProgressObserver, and accepts a Runnable when asked to
 * cancel.
 */
package owon.vds.uibase.dialog;

public interface ProgressExecutor {

	void execute(ProgressObserver po);

	void cancel(Runnable onCancelled);

}
