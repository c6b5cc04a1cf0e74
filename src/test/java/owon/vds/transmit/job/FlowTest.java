/*
 * Runs a real Flow thread over a JobQueueDispatcher whose ICommunicateManager only logs commands,
 * with tryGet overridden to log "fetch" and count down a latch. The test thread sets the volatile
 * flags linked, fetch and exit. The Flow thread reads them through the link and the FlowDelegate,
 * and the test polls the shared log with await. stop sets exit after each test and waits up to 2
 * seconds for the thread to end.
 */
package owon.vds.transmit.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import owon.vds.base.util.ICommunicateManager;

/** The communication thread's round: missions always, then (when linked) jobs, then one fetch. */
public class FlowTest {

	private final List<String> log = new CopyOnWriteArrayList<>();
	private volatile boolean linked, fetch, exit;

	private final ICommunicateManager link = new ICommunicateManager() {
		public boolean isConnected() {
			return linked;
		}

		public String query(String command) {
			log.add(command);
			return "";
		}

		public void write(String command) {
			log.add(command);
		}

		public void write(byte[] arr, int len) {
		}

		public int retryTimes() {
			return 3;
		}

		public boolean tryRescue() {
			return false;
		}
	};

	private final JobQueueDispatcher jobs = new JobQueueDispatcher(link, null);
	private final CountDownLatch fetched = new CountDownLatch(1);
	private final Flow flow = new Flow(jobs, new FlowDelegate() {
		public boolean isExit() {
			return exit;
		}

		public boolean isRuntime() {
			// isRuntime and isFetch both follow fetch, so one flag turns fetching on and off.
			return fetch;
		}

		public boolean isFetch() {
			return fetch;
		}
	}) {
		@Override
		protected void tryGet() throws InterruptedException {
			log.add("fetch");
			fetched.countDown();
			Thread.sleep(5);
		}
	};

	@After
	public void stop() throws Exception {
		exit = true;
		flow.join(2000);
	}

	private void await(String entry) throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		while (!log.contains(entry) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(entry + " in " + log, log.contains(entry));
	}

	@Test
	public void offlineOnlyMissionsRunAndAFailingMissionDoesNotStopTheFlow() throws Exception {
		// With the skip condition true while unlinked, jobs queued offline are expected to be
		// dropped rather than kept.
		flow.setSkipToContinue(() -> !link.isConnected());
		fetch = true;
		flow.start();
		jobs.addJobUnit(new JobUnit_C(":RUN", 0));
		long end = System.currentTimeMillis() + 3000;
		while (jobs.hasJobs() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertFalse("queued offline, the job is dropped", jobs.hasJobs());
		// m_bad throws, yet the mission after it must still run, which shows a failing mission
		// does not end the Flow.
		flow.addMission("m_bad", () -> {
			throw new IllegalStateException("mission failure");
		});
		flow.addMission("m_link", () -> {
			log.add("linked");
			linked = true;
		});
		await("linked");
		await("fetch");
		// :RUN was dropped while unlinked, so it must never be written, even after the link comes
		// up.
		assertFalse(log.contains(":RUN"));
		jobs.addJobUnit(new JobUnit_C(":STOP", 0));
		await(":STOP");
		// Two distinct fetch entries show the round repeats after linking.
		assertTrue(log.indexOf("fetch") < log.lastIndexOf("fetch"));
	}

	@Test
	public void jobsRunBeforeTheFetchAndNoFetchWhileNotKeepingGet() throws Exception {
		linked = true;
		flow.start();
		jobs.addJobUnit(new JobUnit_C(":CH1:DISPlay ON", 0));
		await(":CH1:DISPlay ON");
		// Waits 100 ms with fetch off to show that a round with jobs still makes no fetch.
		Thread.sleep(100);
		assertFalse(log.contains("fetch"));
		jobs.addJobUnit(new JobUnit_C(":RUN", 0));
		fetch = true;
		assertTrue(fetched.await(3, TimeUnit.SECONDS));
		// The entry just before the first fetch must be :RUN, so queued jobs are written before
		// that round's fetch.
		assertEquals(":RUN", log.get(log.indexOf("fetch") - 1));
		exit = true;
		flow.join(2000);
		assertFalse(flow.isAlive());
	}
}
