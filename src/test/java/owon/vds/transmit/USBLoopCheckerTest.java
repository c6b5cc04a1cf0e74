/*
 * Checks the ConnectEvent that USBLoopChecker.checkUSBDevice posts on the default event bus. When
 * VisaStub offers a resource backed by a running ScopeStandIn, the event is USBFound with the
 * listed ids. When the VISA library reports it is not loaded, the event is USBDrvErr and the
 * result is empty. Each test unregisters its Events collector in finally so that later tests do
 * not feed it.
 */
package owon.vds.transmit;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import owon.vds.transmit.visa.VisaAdapter;
import stubs.scope.ScopeStandIn;
import testutil.VisaStub;
import vds.impl.scope.ConnectEvent;
import vds.impl.scope.EventBusUtil;

public class USBLoopCheckerTest {

	private static final String USB = "USB0::0x5345::0x1234::456789::INSTR";

	public static class Events {
		/**
		 * A copy-on-write list, so events added on a posting thread can be read by the test thread
		 * without extra locking.
		 */
		final List<ConnectEvent> got = new CopyOnWriteArrayList<>();

		@Subscribe
		public void on(ConnectEvent e) {
			got.add(e);
		}
	}

	@Test
	public void postsUSBFoundWithThePluggedInScope() throws Exception {
		ScopeStandIn scope = ScopeStandIn.start(0);
		Events events = new Events();
		EventBusUtil.getDefault().register(events);
		try {
			VisaStub.resources(USB, scope.port());
			List<String> ids = new USBLoopChecker().checkUSBDevice();
			assertEquals(Collections.singletonList(USB), ids);
			// Only the last event is checked, since earlier events may already be in the list.
			ConnectEvent last = events.got.get(events.got.size() - 1);
			assertEquals(ConnectEvent.ConnectType.USBFound, last.type);
			assertEquals(ids, last.ids);
		} finally {
			EventBusUtil.getDefault().unregister(events);
			// Resets VisaStub to no resources after the test.
			VisaStub.resources();
			scope.close();
		}
	}

	@Test
	public void postsUSBDrvErrWithoutAVisaLibrary() {
		Events events = new Events();
		EventBusUtil.getDefault().register(events);
		try {
			USBLoopChecker checker = new USBLoopChecker();
			// Replaces the checker's io with a VisaAdapter that reports the VISA library as not
			// loaded.
			checker.io = new VisaAdapter() {
				@Override
				public boolean getVisa32Load() {
					return false;
				}
			};
			assertEquals(Collections.emptyList(), checker.checkUSBDevice());
			assertEquals(ConnectEvent.ConnectType.USBDrvErr, events.got.get(events.got.size() - 1).type);
		} finally {
			EventBusUtil.getDefault().unregister(events);
		}
	}
}
