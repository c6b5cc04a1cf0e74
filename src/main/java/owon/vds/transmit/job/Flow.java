/*
 * Coordinates with JobQueueDispatcher through the dispatcher's monitor. addMission queues a
 * Runnable and notifies that monitor, so an idle waitForJobs wakes early, and each pass runs
 * missions before jobs. An InterruptedException ends the thread. Runtime errors from a pass or
 * from a single mission are logged and the loop continues.
 */
package owon.vds.transmit.job;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import owon.vds.base.util.log.DBG;

/**
 * 通讯线程：所有与设备的往来都在这一个线程里依次进行，所以请求与应答严格一一对应。
 * 每一轮：先执行加入的任务(mission，如建立/断开连接)；未连接时(skipToContinue 为真)丢弃排队的作业，稍候再来；
 * 然后执行作业队列中的作业；需要采集时(fd.isFetch())调用 tryGet() 读取一次数据，否则等待新作业。
 * fd.isExit() 为真时结束。
 */
public abstract class Flow extends Thread {
	/** 未连接时每轮的等待(ms) */
	public static final int SKIP_WAIT = 100;
	/** 不采集时等待新作业的最长时间(ms) */
	public static final int IDLE_WAIT = 20;

	private final JobQueueDispatcher jqd;
	private final FlowDelegate fd;
	private final ConcurrentLinkedQueue<Runnable> missions = new ConcurrentLinkedQueue<>();
	private Supplier<Boolean> skipToContinue;

	public Flow(JobQueueDispatcher jqd, FlowDelegate fd) {
		super("InfiniteDaemon");
		this.jqd = jqd;
		this.fd = fd;
		setDaemon(true);
	}

	/** 读取一次数据(采集中每轮调用) */
	protected abstract void tryGet() throws InterruptedException;

	/** 加入一个任务，在通讯线程的下一轮开始时执行 */
	public void addMission(Runnable mission) {
		if (mission != null) {
			missions.add(mission);
			synchronized (jqd) {
				jqd.notifyAll();
			}
		}
	}

	/** 加入一个带名字的任务(名字用于日志) */
	public void addMission(String name, Runnable mission) {
		// The wrapper only adds toString, so the name appears in the mission log line.
		addMission(new Runnable() {
			@Override
			public void run() {
				mission.run();
			}

			@Override
			public String toString() {
				return name;
			}
		});
	}

	/** 每轮询问一次：为真(如未连接)时跳过作业与采集 */
	public void setSkipToContinue(Supplier<Boolean> skipToContinue) {
		this.skipToContinue = skipToContinue;
	}

	public JobQueueDispatcher getJobQueueDispatcher() {
		return jqd;
	}

	@Override
	public void run() {
		while (!fd.isExit()) {
			try {
				runMissions();
				if (skipToContinue != null && skipToContinue.get()) {
					// 未连接时排队的作业被丢弃(连接后整体同步设置)
					jqd.dealJobs();
					Thread.sleep(SKIP_WAIT);
					continue;
				}
				jqd.dealJobs();
				if (fd.isFetch()) {
					tryGet();
				} else {
					jqd.waitForJobs(IDLE_WAIT);
				}
			} catch (InterruptedException e) {
				break;
			} catch (RuntimeException e) {
				DBG.errprintln("Flow: " + e);
				e.printStackTrace();
			}
		}
	}

	private void runMissions() {
		Runnable m;
		// Missions added while the queue is being drained run in the same pass, and one failing
		// mission does not stop the others.
		while ((m = missions.poll()) != null) {
			DBG.configln("mission: " + m);
			try {
				m.run();
			} catch (RuntimeException e) {
				DBG.errprintln("mission " + m + " failed: " + e);
				e.printStackTrace();
			}
		}
	}
}
