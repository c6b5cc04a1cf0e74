/*
 * Receives packed tune settings and per-channel volt-base index changes from the tune function.
 */
package owon.vds.app.tune;

import owon.vds.transmit.job.JobUnitDealer;

public interface TuneOperateDelegate extends JobUnitDealer {

	public void sendPackable(Packable pb);

	public void vbChangeForChannel(int chl, int vbidx);
}
//end of file
