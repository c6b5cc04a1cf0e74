/*
 * Base job whose doJob does nothing and whose merge always returns false. Its name is this class's
 * simple name, even for subclasses.
 */
package owon.vds.transmit.job;

import owon.vds.base.util.ICommunicateManager;

public abstract class JobUnit_LightWeight implements JobUnit {

    @Override
    public boolean merge(JobUnit ju) {
        return false;
    }

    @Override
    public void doJob(ICommunicateManager sm) {

    }

    @Override
    public String getName() {
        return JobUnit_LightWeight.class.getSimpleName();
    }
}
