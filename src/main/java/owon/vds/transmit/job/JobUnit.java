/*
 * A named unit of work that runs against a communication manager and can merge.
 */
package owon.vds.transmit.job;

import owon.vds.base.util.ICommunicateManager;

public interface JobUnit {
    void doJob(ICommunicateManager sm);
    boolean merge(JobUnit ju);
    String getName();
}
