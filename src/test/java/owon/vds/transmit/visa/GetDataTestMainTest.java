/*
 * Runs GetDataTest.main against a ScopeStandIn at its loopback address on a daemon thread. It
 * waits up to 5 seconds for the :CALibrate:PROGress? query to arrive. After the device is closed,
 * main must end within 5 seconds, which the final isAlive check confirms.
 */
package owon.vds.transmit.visa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.scope.ScopeStandIn;

/** The console check GetDataTest talks to the device address it is given. */
public class GetDataTestMainTest {

	@Test
	public void queriesTheDeviceAtTheGivenAddress() throws Exception {
		ScopeStandIn si = ScopeStandIn.start(0);
		Thread t = new Thread(() -> GetDataTest.main(new String[] { "127.0.0.1:" + si.port() }));
		// The thread is a daemon, so a main that never returns cannot keep the JVM running.
		t.setDaemon(true);
		try {
			t.start();
			long end = System.currentTimeMillis() + 5000;
			while (!si.commands().contains(":CALibrate:PROGress?") && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertTrue(si.commands().contains(":CALibrate:PROGress?"));
		} finally {
			si.close();
		}
		t.join(5000);
		assertFalse(t.isAlive());
	}
}
