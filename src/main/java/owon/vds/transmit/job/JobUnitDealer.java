/*
 * Contract for adding job units and for clearing all the jobs it holds.
 */
package owon.vds.transmit.job;

public interface JobUnitDealer {
    void addJobUnit(JobUnit ju);
    void clearJobs();
}
