/*
 * Sends one text command per job and then pauses. merge always returns false, so each command is
 * queued separately in the order it was submitted.
 */
package owon.vds.transmit.job;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.base.util.log.DBG;

/**
 * 文本命令作业：写出命令，然后等待 done_gap_mS 毫秒。
 */
public class JobUnit_C implements JobUnit {

	private final String cmd;
	private final int done_gap_mS;

	public JobUnit_C(String cmd, int done_gap_mS) {
		this.cmd = cmd;
		this.done_gap_mS = done_gap_mS;
	}

	@Override
	public void doJob(ICommunicateManager sm) {
		try {
			if (DBG.cmddebug > 0) {
				DBG.configln("> " + cmd);
			}
			sm.write(cmd);
			if (done_gap_mS > 0) {
				Thread.sleep(done_gap_mS);
			}
		} catch (InterruptedException e) {
			// Restoring the interrupt flag makes a later sleep or wait on this thread throw, which
			// Flow's loop treats as the signal to exit. Other errors are only logged, so
			// JOB_FAILED is not fired for them.
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			DBG.errprintln("write failed: " + cmd + " (" + e + ")");
		}
	}

	/** 命令按顺序发送，不合并 */
	@Override
	public boolean merge(JobUnit ju) {
		return false;
	}

	@Override
	public String getName() {
		return cmd;
	}

	@Override
	public String toString() {
		return cmd;
	}
}
