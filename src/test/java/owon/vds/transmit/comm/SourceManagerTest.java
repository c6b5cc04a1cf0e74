/*
 * Checks that SourceManagerSmart.connectAfterReboot reconnects to the same USB resource once the
 * device comes back. The first ScopeStandIn is closed, and a background thread starts a new one on
 * the same port after 1.5 seconds. A command written after reconnecting must then appear in the
 * new instance's command list within 3 seconds.
 */
package owon.vds.transmit.comm;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import owon.vds.app.comm.ext.SourceManagerSmart;
import stubs.scope.ScopeStandIn;
import testutil.VisaStub;

public class SourceManagerTest {

	private static final String USB = "USB0::0x5345::0x1234::456789::INSTR";

	@Test
	public void connectAfterRebootFindsTheSameResourceAgain() throws Exception {
		ScopeStandIn before = ScopeStandIn.start(0);
		int port = before.port();
		VisaStub.resources(USB, port);
		SourceManagerSmart sm = new SourceManagerSmart();
		assertTrue(sm.connectUSB(USB));
		// the scope reboots: its USB device is gone for a while, then comes back
		before.close();
		AtomicReference<ScopeStandIn> after = new AtomicReference<>();
		Thread back = new Thread(() -> {
			try {
				Thread.sleep(1500);
				// Reusing the port keeps VisaStub's mapping for USB pointing at the new instance.
				after.set(ScopeStandIn.start(port));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		back.start();
		try {
			sm.connectAfterReboot();
			back.join();
			assertTrue(sm.isConnected());
			sm.write(":RUN");
			long end = System.currentTimeMillis() + 3000;
			while (!after.get().commands().contains(":RUN") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertTrue(after.get().commands().contains(":RUN"));
		} finally {
			sm.disconnectSource();
			VisaStub.resources();
			// back is joined before after is read, so after is either set or left null by a failed
			// start before it is closed.
			back.join();
			if (after.get() != null) {
				after.get().close();
			}
		}
	}
}
