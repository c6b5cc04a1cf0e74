/*
 * Exercises JobQueueDispatcher over a link that records every written command. Its test JobUnit,
 * Setting, merges into a queued job of the same name. The first test shows that a merged job takes
 * no new place in the queue, yet its value is sent in the queued job's position. The second shows
 * that a dispatcher over an unconnected SourceManagerSmart sends nothing and empties its queue.
 */
package owon.vds.transmit.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import owon.vds.app.comm.ext.SourceManagerSmart;
import owon.vds.base.util.ICommunicateManager;

/** Queue rules: order, merging, and nothing sent without a link. */
public class JobQueueDispatcherTest {

	/** like the program's EqualableJUM: merges into a queued job of the same setting, giving it the new value */
	private static class Setting implements JobUnit {
		final String name;
		String value;

		Setting(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public void doJob(ICommunicateManager sm) {
			// Writes name and value as one command line through JobUnit_C.
			new JobUnit_C(name + " " + value, 0).doJob(sm);
		}

		@Override
		public boolean merge(JobUnit ju) {
			// On a name match, the queued job ju takes this job's value and true is returned. The
			// expected queue size of 2 shows the dispatcher then does not add the incoming job.
			if (ju instanceof Setting && ((Setting) ju).name.equals(name)) {
				((Setting) ju).value = value;
				return true;
			}
			return false;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	@Test
	public void jobsRunInOrderAndAMergedJobIsNotQueuedAgain() {
		List<String> written = new ArrayList<>();
		ICommunicateManager sm = new ICommunicateManager() {
			public boolean isConnected() {
				return true;
			}

			public String query(String command) {
				return "";
			}

			public void write(String command) {
				written.add(command);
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
		JobQueueDispatcher d = new JobQueueDispatcher(sm, null);
		d.addJobUnit(new Setting(":CH1:SCALe", "1.00V"));
		d.addJobUnit(new JobUnit_C(":RUN", 0));
		d.addJobUnit(new Setting(":CH1:SCALe", "2.00V"));
		// The second SCALe setting merged, so 2 jobs remain. The SCALe job keeps its place before
		// :RUN but now carries 2.00V.
		assertEquals(2, d.size());
		assertEquals(2, d.dealJobs());
		assertEquals(Arrays.asList(":CH1:SCALe 2.00V", ":RUN"), written);
	}

	@Test
	public void jobsAreDroppedWhileNotConnected() {
		JobQueueDispatcher d = new JobQueueDispatcher(new SourceManagerSmart(), null);
		d.addJobUnit(new JobUnit_C(":RUN", 0));
		assertEquals(0, d.dealJobs());
		assertFalse(d.hasJobs());
	}
}
