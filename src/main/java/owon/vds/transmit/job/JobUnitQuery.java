/*
 * Base job whose name is the request string it was built with. The no-argument form uses an empty
 * request, and merge always refuses.
 */
package owon.vds.transmit.job;

public abstract class JobUnitQuery implements JobUnit {
    String request;

    public JobUnitQuery(String request) {
        this.request = request;
    }

    public JobUnitQuery() {
        this("");
    }

    @Override
    public String getName() {
        return request;
    }

    @Override
    public boolean merge(JobUnit ju) {
        return false;
    }
}
