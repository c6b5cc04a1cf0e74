/*
 * Each test starts offline with no VISA resources listed and records every ConnectEvent from the
 * default event bus. Afterwards it clears the resources, disconnects and reconnects over LAN to
 * the device's port, then waits for a package. The test asks for an absent USB resource and
 * expects Linking and Offline with no link. Next it lists the resource pointing at the device's
 * port, waits for USBFound naming it, connects, and expects packages over a VisaAdapter.
 */
package owon.vds.model.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import owon.vds.extension.Platform;
import owon.vds.transmit.visa.VisaAdapter;
import testutil.RunningApp;
import testutil.VisaStub;
import vds.impl.scope.ConnectEvent;
import vds.impl.scope.ConnectEvent.ConnectType;
import vds.impl.scope.EventBusUtil;

/**
 * The whole program over USB: VISA stand-in → device stand-in. The program's USBLoopChecker loads the VISA
 * library when the program starts, so jna.library.path must name stubs/visa/build if another test started it.
 */
public class ControlAppsUSBTest {

	private static final String USB = "USB0::0x5345::0x1234::456789::INSTR";

	public static class Events {
		/**
		 * A copy-on-write list, since the event bus adds to it while test code streams over it.
		 */
		final List<ConnectEvent> got = new CopyOnWriteArrayList<>();

		@Subscribe
		public void on(ConnectEvent e) {
			got.add(e);
		}

		boolean has(ConnectType t) {
			return got.stream().anyMatch(e -> e.type == t);
		}
	}

	private final Events events = new Events();
	private ControlApps ca;

	@Before
	public void goOffline() throws Exception {
		VisaStub.resources();
		RunningApp.start();
		ca = Platform.getControlApps();
		EventBusUtil.getDefault().register(events);
		// Disconnects and waits, so each test begins offline whatever link an earlier test left.
		ca.askDisconnect();
		RunningApp.waitFor(() -> !ca.sourceManager.isConnected(), 10000);
	}

	@After
	public void backToLan() throws Exception {
		EventBusUtil.getDefault().unregister(events);
		VisaStub.resources();
		ca.askDisconnect();
		RunningApp.waitFor(() -> !ca.sourceManager.isConnected(), 10000);
		ca.askConnectNet("127.0.0.1:" + RunningApp.standIn().port());
		RunningApp.nextPackage(e -> true, 30000);
	}

	@Test
	public void findsTheScopeWhileOfflineAndAcquiresOverUSB() throws Exception {
		// a resource that isn't there: the link fails and the program stays offline
		ca.askConnectUSB("USB0::0x5345::0x1234::999999::INSTR");
		RunningApp.waitFor(() -> events.has(ConnectType.Linking) && events.has(ConnectType.Offline), 10000);
		assertFalse(ca.sourceManager.isConnected());

		VisaStub.resources(USB, RunningApp.standIn().port());
		RunningApp.waitFor(() -> events.has(ConnectType.USBFound), 10000);
		ConnectEvent found = events.got.stream().filter(e -> e.type == ConnectType.USBFound).findFirst().get();
		assertEquals(USB, found.ids.get(0));

		ca.askConnectUSB(found.ids.get(0));
		RunningApp.nextPackage(e -> true, 30000);
		assertTrue(ca.sourceManager.getIO() instanceof VisaAdapter);
	}
}
