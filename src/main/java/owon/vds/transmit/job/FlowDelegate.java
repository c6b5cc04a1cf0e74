/*
 * Declares three boolean state checks (exit, runtime, fetch) for a caller to poll.
 */
package owon.vds.transmit.job;

public interface FlowDelegate {
    boolean isExit();
    boolean isRuntime();
    boolean isFetch();
}
