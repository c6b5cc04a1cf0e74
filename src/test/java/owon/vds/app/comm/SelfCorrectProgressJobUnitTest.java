package owon.vds.app.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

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
		List<String> seen = new ArrayList<>();
		// the last byte of each reply: the range (100 = 'd'), then the progress (50 = '2', 100 = 'd')
		String[] progress = { ":SDSLCSP2", ":SDSLCSPd" };
		ICommunicateManager sm = new ICommunicateManager() {
			int step;

			public String query(String cmd) {
				return cmd.equals(":SDSLCRS#") ? ":SDSLCRSd" : progress[Math.min(step++, 1)];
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
		OperateBlocker ob = new OperateBlocker();
		ob.block();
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
		new SelfCorrectProgressJobUnit(stopable, po).doJob(sm);
		assertEquals("[max 100, value 50, value 100, shutdown, resume]", seen.toString());
		assertFalse(ob.isBlock());
	}
}
