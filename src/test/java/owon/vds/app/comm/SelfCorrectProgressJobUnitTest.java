/*
 * Runs the job synchronously against scripted replies and records in one list what it told the
 * ProgressObserver and when it called resumeKeep. The OperateBlocker is blocked before each run,
 * so the final isBlock check shows that the job released it.
 */
package owon.vds.app.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.model.aspect.IStopable;
import owon.vds.model.global.OperateBlocker;
import owon.vds.transmit.IRuntime;
import owon.vds.uibase.dialog.ProgressObserver;

/** The legacy self-correct job: range from the reply to ":SDSLCRS#", then progress from ":SDSLCSP#" replies. */
public class SelfCorrectProgressJobUnitTest {

	@Test
	public void progressRunsToTheRangeThenResumes() {
		// the last byte of each reply: the range (100 = 'd'), then the progress (50 = '2', 100 = 'd')
		String[] progress = { ":SDSLCSP2", ":SDSLCSPd" };
		OperateBlocker ob = new OperateBlocker();
		List<String> seen = run(new Function<String, String>() {
			int step;

			public String apply(String cmd) {
				// Any query other than the range query takes the next progress reply; Math.min
				// keeps repeating the last reply once both are used.
				return cmd.equals(":SDSLCRS#") ? ":SDSLCRSd" : progress[Math.min(step++, 1)];
			}
		}, ob);
		assertEquals("[max 100, value 50, value 100, shutdown, resume]", seen.toString());
		assertFalse(ob.isBlock());
	}

	@Test
	public void emptyRangeReplyStillClosesTheDialogAndResumes() {
		OperateBlocker ob = new OperateBlocker();
		// With every reply empty, no maximum or value is set, yet the dialog still closes and
		// acquisition resumes.
		List<String> seen = run(cmd -> "", ob);
		assertEquals("[shutdown, resume]", seen.toString());
		assertFalse(ob.isBlock());
	}

	/** runs the job against replies, with ob blocked before; returns what the dialog and the runtime saw */
	private static List<String> run(Function<String, String> replies, OperateBlocker ob) {
		List<String> seen = new ArrayList<>();
		// The job sees a connected manager that allows 3 retries, ignores writes and cannot
		// rescue.
		ICommunicateManager sm = new ICommunicateManager() {
			public String query(String cmd) {
				return replies.apply(cmd);
			}

			public boolean isConnected() {
				return true;
			}

			public void write(String cmd) {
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
		ob.block();
		// Every boolean method of this runtime answers false and every other method returns null,
		// so the job is told of no runtime state.
		IRuntime rt = (IRuntime) Proxy.newProxyInstance(IRuntime.class.getClassLoader(),
				new Class<?>[] { IRuntime.class }, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
		IStopable stopable = new IStopable() {
			public OperateBlocker getOperateBlocker() {
				return ob;
			}

			public void releaseConnect() {
			}

			public void resumeKeep() {
				seen.add("resume");
			}

			public void keepload() {
			}

			public boolean isTimeOperatable() {
				return true;
			}

			public IRuntime getIRuntime() {
				return rt;
			}
		};
		ProgressObserver po = new ProgressObserver() {
			public void setValue(int value) {
				seen.add("value " + value);
			}

			public void setMaximum(int max) {
				seen.add("max " + max);
			}

			public void shutdown() {
				seen.add("shutdown");
			}

			public Window getWindow() {
				return null;
			}
		};
		// doJob runs on the test thread, so seen is complete when it returns.
		new SelfCorrectProgressJobUnit(stopable, po).doJob(sm);
		return seen;
	}
}
