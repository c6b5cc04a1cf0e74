/*
 * Keeps the job list under its own monitor. Producers call addJobUnit. The communication thread
 * calls dealJobs, and waitForJobs when idle, which addJobUnit wakes with notifyAll.
 */
package owon.vds.transmit.job;

import java.beans.PropertyChangeSupport;
import java.util.LinkedList;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.base.util.log.DBG;

/**
 * 作业队列：各处提交的作业按先后排队(能与队中作业合并的不再排队)，由通讯线程调用 dealJobs()
 * 依次通过 ICommunicateManager 执行。未连接时队中的作业被丢弃(连接后会整体同步设置)。
 */
public class JobQueueDispatcher implements JobUnitDealer {

	/** 作业执行中抛出未处理异常时发出，新值为作业名 */
	public static final String JOB_FAILED = "JobFailed";

	private final ICommunicateManager sm;
	private final PropertyChangeSupport pcs;
	private final LinkedList<JobUnit> jobs = new LinkedList<>();

	public JobQueueDispatcher(ICommunicateManager sm, PropertyChangeSupport pcs) {
		this.sm = sm;
		this.pcs = pcs;
	}

	/** 新作业能合并进队中某个作业(ju.merge(queued) 为 true)时不再排队 */
	@Override
	public synchronized void addJobUnit(JobUnit ju) {
		if (ju == null) {
			return;
		}
		for (JobUnit queued : jobs) {
			// The new job is tested against each queued job in order, and the first merge that
			// returns true drops the new job.
			if (ju.merge(queued)) {
				return;
			}
		}
		jobs.add(ju);
		notifyAll();
	}

	@Override
	public synchronized void clearJobs() {
		jobs.clear();
	}

	public synchronized boolean hasJobs() {
		return !jobs.isEmpty();
	}

	public synchronized int size() {
		return jobs.size();
	}

	private synchronized JobUnit poll() {
		return jobs.poll();
	}

	/**
	 * 等到队中有作业或超时。
	 * 
	 * @return 队中是否有作业
	 */
	public synchronized boolean waitForJobs(long timeoutMs) throws InterruptedException {
		if (jobs.isEmpty() && timeoutMs > 0) {
			// If woken by a notify with no job, or by the timeout, this returns false. A timeout
			// of zero or less never waits.
			wait(timeoutMs);
		}
		return !jobs.isEmpty();
	}

	/**
	 * 依次执行队中的作业(包括执行期间新加入的)，未连接时丢弃它们。
	 * 
	 * @return 执行的作业数
	 */
	public int dealJobs() {
		if (!sm.isConnected()) {
			clearJobs();
			return 0;
		}
		int n = 0;
		JobUnit ju;
		// Each job is polled separately rather than under one lock, so jobs added while others run
		// are taken in this same call. The connection is checked again after each job.
		while ((ju = poll()) != null) {
			doJob(ju);
			n++;
			if (!sm.isConnected()) {
				clearJobs();
				break;
			}
		}
		return n;
	}

	private void doJob(JobUnit ju) {
		try {
			ju.doJob(sm);
		} catch (RuntimeException e) {
			DBG.errprintln("job failed: " + ju.getName() + " (" + e + ")");
			if (pcs != null) {
				pcs.firePropertyChange(JOB_FAILED, null, ju.getName());
			}
		}
	}
}
