/*
 * Starts the program once for the class, connected over LAN to the device that
 * RunningApp.standIn() returns. The tests then drive the shared ControlApps, scope and device
 * through the handshake, frequency changes, autoset, CAN decode, a short deep-memory fetch and a
 * refused connection. Because this state is shared, each test that changes channels, timebase,
 * memory, bus display or the link restores it in a finally block.
 */
package owon.vds.model.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import instr.context.Subscription;
import instr.context.fgen.Frequency;
import instr.context.fgen.IStandardWave;
import instr.context.scope.IScope;
import instr.context.scope.IChannel;
import instr.context.scope.IScopeChannel;
import instr.context.scope.bean.Channel;
import instr.context.scope.data.WaveformData;
import instr.context.scope.decode.IDecodeBus;
import instr.context.scope.event.DecodeChangeEvent;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.model.comm.AbsInterCommunicator;
import stubs.scope.ScopeStandIn;
import testutil.RunningApp;
import vds.impl.scope.EventBusUtil;
import vds.impl.scope.decode.BusPackage;
import vds.impl.scope.decode.CANFrame;
import vds.impl.scope.pack.ProtocolPackage;

/**
 * The program (started as Main joins it, see RunningApp) connected over LAN to the oscilloscope stand-in:
 * handshake and live packages, autoset, bus decode frames, deep memory running out, a refused connection.
 */
public class ControlAppsLanTest {

	private static ExtensionGroup_CM cm;
	private static ControlApps ca;
	private static ScopeStandIn si;
	private static IScope scope;

	@BeforeClass
	public static void connect() throws Exception {
		cm = RunningApp.start();
		ca = Platform.getControlApps();
		si = RunningApp.standIn();
		scope = cm.getScope();
	}

	@Test
	public void lanHandshakeReachesTheDeviceAndLinkIsLan() throws Exception {
		List<String> got = si.commands();
		// The command log must hold the identify queries and the trigger and run commands, plus at
		// least one CH1 scale and one generator frequency command, each with any argument.
		for (String c : new String[] { "*IDN?", "*ODN?", ":TRIGger:TYPE SINGle", ":RUN" }) {
			assertTrue(c, got.contains(c));
		}
		assertTrue(got.stream().anyMatch(c -> c.startsWith(":CH1:SCALe ")));
		assertTrue(got.stream().anyMatch(c -> c.startsWith(":FUNCtion:FREQuency ")));
		assertTrue(ca.sourceManager.isNETConnect());
		assertTrue(ca.isKeepGet());
	}

	@Test
	public void ch1TraceFollowsTheGeneratorFrequency() throws Exception {
		RunningApp.generatorToCh1();
		RunningApp.showChannels(0);
		// Looks up the index of the 200us timebase by its label; indexOf gives -1 if no label
		// matches.
		int tb = scope.getScopeOptions().getTimebases().stream().map(t -> t.label).collect(
				java.util.stream.Collectors.toList()).indexOf("200us");
		int tbBefore = scope.getScopeAcquisition().getScaleIndex();
		RunningApp.onEDT(() -> scope.getScopeAcquisition().setScaleIndex(tb));
		IStandardWave wave = cm.getFGen().getSelectStandardWave();
		Frequency before = wave.getFrequency();
		try {
			// 20 divisions of 200us: 1 kHz shows 4 periods of 250 pixels, 2 kHz 8 periods of 125 pixels
			assertEquals(250, periodPixels(wave, 1000.0), 3);
			assertEquals(125, periodPixels(wave, 2000.0), 3);
		} finally {
			RunningApp.onEDT(() -> {
				wave.setFrequency(before);
				scope.getScopeAcquisition().setScaleIndex(tbBefore);
			});
		}
	}

	/**
	 * Sets the generator to hz and waits until the device reports that frequency and the 200us
	 * timebase. After letting one package pass, it averages the x distance between rising
	 * crossings of the midpoint of CH1's lowest and highest sample in the next package that has a
	 * CH1 frame.
	 */
	private static double periodPixels(IStandardWave wave, double hz) throws Exception {
		RunningApp.onEDT(() -> wave.setFrequency(new Frequency(BigDecimal.valueOf(hz))));
		RunningApp.waitFor(() -> Math.abs(RunningApp.number(":FUNCtion:FREQuency", 0) - hz) < 1e-6
				&& "200us".equals(si.setting(":HORIzontal:SCALe")), 5000);
		RunningApp.nextPackage(e -> true, 5000);
		WaveformData d = RunningApp.frame(RunningApp.nextPackage(
				e -> RunningApp.frame(e.wfpack.lastFrames(), 0) != null, 5000).wfpack.lastFrames(), 0);
		short[] y = d.origin_data_16bits;
		int min = Short.MAX_VALUE, max = Short.MIN_VALUE;
		for (short v : y) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// first and last start at -1, so a negative first means no crossing has been seen yet.
		double mid = (min + max) / 2.0, first = -1, last = -1;
		int n = 0;
		for (int i = 1; i < y.length; i++) {
			// A rising crossing goes from below mid to at or above it; the first only sets the
			// start and each later one counts a period, so crossings at x 10, 260 and 510 give n =
			// 2 and a period of 250.
			if (y[i - 1] < mid && y[i] >= mid) {
				last = d.xpoints[i];
				if (first < 0) {
					first = last;
				} else {
					n++;
				}
			}
		}
		assertTrue("periods seen: " + n, n >= 2);
		return (last - first) / n;
	}

	@Test
	public void autosetReadsBackTheDevicesChoice() throws Exception {
		RunningApp.generatorToCh1();
		int n = si.channels(), tb = scope.getScopeAcquisition().getScaleIndex();
		int trg = scope.getScopeTrigger().getSingleTriggerSet().getChannel();
		List<IChannel> before = new ArrayList<>();
		for (int ch = 0; ch < n; ch++) {
			IChannel c = new Channel(ch);
			c.copy(scope.getScopeChannels().get(ch));
			before.add(c);
		}
		try {
			autoset();
		} finally {
			// leave the channels, timebase and trigger source as they were for the tests that follow
			RunningApp.onEDT(() -> {
				scope.getScopeAcquisition().setScaleIndex(tb);
				scope.getScopeTrigger().setSingleChannel(trg);
				for (int ch = 0; ch < n; ch++) {
					IScopeChannel c = scope.getScopeChannels().get(ch);
					IChannel b = before.get(ch);
					c.setDisplay(b.isDisplay());
					c.setScaleIndex(b.getScaleIndex());
					c.setOffset(b.getOffset());
					c.setCoupling(b.getCoupling());
					c.setInverse(b.isInverse());
					c.setBandWidthLimit(b.isBandWidthLimit());
				}
			});
		}
	}

	/**
	 * Starts autoset with a director that keeps the highest progress seen and opens a latch when
	 * done. The operate blocker must be on right after the call and off once done fires within 20
	 * seconds, and progress must have reached 50. Then the timebase label, each channel's display,
	 * scale and offset, and the trigger source must match the device.
	 */
	private void autoset() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AtomicInteger progress = new AtomicInteger();
		ca.interComm.autoset(new AbsInterCommunicator.DialogDirector() {
			@Override
			public void onProgress(int value) {
				progress.accumulateAndGet(value, Math::max);
			}

			@Override
			public void onDone() {
				done.countDown();
			}
		});
		assertTrue(ca.getOperateBlocker().isBlock());
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertFalse(ca.getOperateBlocker().isBlock());
		assertTrue(progress.get() >= 50);
		assertEquals(si.setting(":HORIzontal:SCALe"), scope.getScopeRepresenter().getTimebaseLabel());
		for (int ch = 0; ch < si.channels(); ch++) {
			IScopeChannel c = scope.getScopeChannels().get(ch);
			String n = ":CH" + (ch + 1);
			assertEquals(n, "ON".equals(si.setting(n + ":DISPlay")), c.isDisplay());
			assertEquals(n, si.setting(n + ":SCALe"), scope.getScopeOptions().getVoltagebase(c.getScaleIndex()).label);
			// The program's offset divided by 25 must match the device's number within 0.041, so
			// an offset of 50 matches 2.
			assertEquals(n, RunningApp.number(n + ":OFFSet", 0), c.getOffset() / 25.0, 0.041);
		}
		// Trigger channels count from 0 in the program and from 1 in the device's source name:
		// channel 0 is CH1.
		assertEquals(si.setting(":TRIGger:SINGle:EDGe:SOURce"),
				"CH" + (scope.getScopeTrigger().getSingleTriggerSet().getChannel() + 1));
	}

	@Test
	public void displayedCanBusDeliversTheStandInsFrames() throws Exception {
		IDecodeBus bus = scope.getDecodeBuses().getBuses().get(0);
		// Ids are collected only from packages with exactly one bus in mode 1, into a concurrent
		// set because the subscriber and the waiting test read and write it separately.
		Set<Integer> ids = ConcurrentHashMap.newKeySet();
		Subscription s = scope.subscribeDecodePackageReceived(e -> {
			BusPackage p = (BusPackage) e.bp;
			if (p.countOfBuses() == 1 && p.bus_mode.get(0) == 1) {
				for (CANFrame f : p.busFrames.get(0).canPackage.canFrames) {
					ids.add(f.id);
				}
			}
		});
		try {
			RunningApp.onEDT(() -> {
				bus.setProtocol(0);
				bus.setSource(1);
				bus.setDisplay(true);
				EventBusUtil.defaultPost(new DecodeChangeEvent(bus, DecodeChangeEvent.DecodeChangeType.DECODE_ALL));
			});
			RunningApp.waitFor(() -> ids.containsAll(ScopeStandIn.canIds()), 10000);
			assertEquals(new HashSet<>(ScopeStandIn.canIds()), ids);
		} finally {
			// The subscription is dropped first, then hiding the bus is reported with a
			// DECODE_DISPLAY event.
			s.unsubscribe();
			RunningApp.onEDT(() -> {
				bus.setDisplay(false);
				EventBusUtil.defaultPost(new DecodeChangeEvent(bus, DecodeChangeEvent.DecodeChangeType.DECODE_DISPLAY));
			});
		}
	}

	/** Collects what fetchDM delivers: samples per channel, channels done, end. */
	static class DMCollector implements ChannelDMFetchCallback {
		/**
		 * This map holds a running sample count per channel, at two bytes per sample, so a
		 * 2000-byte buffer adds 1000.
		 */
		final Map<Integer, Integer> samples = new ConcurrentHashMap<>();
		final AtomicInteger channelsDone = new AtomicInteger();
		final CountDownLatch end = new CountDownLatch(1);

		@Override
		public void onStart(int onWaveFormNumber) {
		}

		@Override
		public void onReceiveHead(int ch, int deepLen, ProtocolPackage pkg) {
		}

		@Override
		public void onReceive(int channel, int startPos, ByteBuffer bf) {
			// Each chunk must start where that channel's previous chunks ended: the first at 0,
			// the next at 500 after 500 samples.
			assertEquals(samples.getOrDefault(channel, 0).intValue(), startPos);
			samples.merge(channel, bf.remaining() / 2, Integer::sum);
		}

		@Override
		public void onEnd() {
			end.countDown();
		}

		@Override
		public void onChannelReceiveDone() {
			channelsDone.incrementAndGet();
		}
	}

	@Test
	public void deepMemoryFetchEndsWhenTheDeviceHasNoMoreSamples() throws Exception {
		RunningApp.showChannels(0);
		int mem = scope.getScopeAcquisition().getMemoryIndex();
		try {
			// the device records 1k samples and stops; the program then asks for 10k
			RunningApp.onEDT(() -> scope.getScopeAcquisition().setMemoryIndex(0));
			RunningApp.waitFor(() -> "1k".equals(si.setting(":ACQuire:DEPMEM")), 5000);
			RunningApp.nextPackage(e -> true, 5000);
			// Acquisition stops after a 1k package, so the fetch at the larger memory index can
			// only get the 1000 samples held. Each delivered channel must count exactly that, and
			// every one must report done.
			scope.getLifecycleHelper().stop();
			RunningApp.waitFor(() -> si.commands().contains(":STOP"), 5000);
			RunningApp.nextPackage(e -> true, 5000);
			RunningApp.onEDT(() -> scope.getScopeAcquisition().setMemoryIndex(1));
			DMCollector dm = new DMCollector();
			ca.fetchDM(scope, dm);
			assertTrue(dm.end.await(30, TimeUnit.SECONDS));
			assertTrue("CH1 delivered", dm.samples.containsKey(0));
			assertEquals(dm.samples.size(), dm.channelsDone.get());
			for (int n : dm.samples.values()) {
				assertEquals(1000, n);
			}
		} finally {
			RunningApp.onEDT(() -> scope.getScopeAcquisition().setMemoryIndex(mem));
			scope.getLifecycleHelper().run();
		}
	}

	@Test
	public void refusedConnectionLeavesTheProgramOffline() throws Exception {
		// Disconnects and waits until no link remains, so the failed connect starts from offline.
		ca.askDisconnect();
		RunningApp.waitFor(() -> !ca.sourceManager.isConnected(), 10000);
		try {
			int closedPort;
			// Binding port 0 takes a free port, and closing the socket at once leaves a local port
			// that refuses connections.
			try (ServerSocket s = new ServerSocket(0)) {
				closedPort = s.getLocalPort();
			}
			int before = si.commands().size();
			ca.askConnectNet("127.0.0.1:" + closedPort);
			Thread.sleep(1500);
			assertFalse(ca.sourceManager.isConnected());
			assertFalse(ca.isKeepGet());
			// offline, autoset neither blocks the program nor sends anything
			ca.interComm.autoset(null);
			assertFalse(ca.getOperateBlocker().isBlock());
			Thread.sleep(300);
			assertEquals(before, si.commands().size());
		} finally {
			// Reconnects to the device's port and waits for a package, so later tests find the
			// program online.
			ca.askConnectNet("127.0.0.1:" + si.port());
			RunningApp.waitFor(ca.sourceManager::isConnected, 10000);
			RunningApp.nextPackage(x -> true, 20000);
		}
	}
}
