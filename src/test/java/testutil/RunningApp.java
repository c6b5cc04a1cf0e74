package testutil;

import instr.context.Subscription;
import instr.context.scope.IScope;
import instr.context.scope.IScopeOptions;
import instr.context.scope.data.WaveformData;
import instr.context.scope.event.WaveformPackageEvent;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import owon.vds.app.Main;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import stubs.scope.ScopeStandIn;

/**
 * The whole program (owon.vds.app.Main, main window included) started once per
 * test JVM and connected over LAN to the device stand-in on 127.0.0.1.
 * Window tests: run under Xvfb.
 */
public final class RunningApp {
	private static ScopeStandIn standIn;
	private static ExtensionGroup_CM cm;

	private RunningApp() {
	}

	/** starts the stand-in and the program, connects them and waits for the first waveform package. */
	public static synchronized ExtensionGroup_CM start() throws Exception {
		if (cm != null) {
			return cm;
		}
		standIn = ScopeStandIn.start(0);
		// Main.main runs on its own daemon thread so this method can go on polling, and the thread
		// does not hold the JVM open.
		Thread t = new Thread(() -> Main.main(new String[0]), "vds-main");
		t.setDaemon(true);
		t.start();
		waitFor(() -> Platform.getControlManager() != null && Platform.getMainWindow() != null
				&& Platform.getControlApps() != null, 60000);
		cm = Platform.getControlManager();
		// The connection is asked for only after the control manager, main window and control apps
		// all exist.
		Platform.getControlApps().askConnectNet("127.0.0.1:" + standIn.port());
		nextPackage(e -> true, 30000);
		return cm;
	}

	public static ScopeStandIn standIn() {
		return standIn;
	}

	/** the stand-in's numeric setting of a node, or def when it was never set (the stand-in's own default). */
	public static double number(String node, double def) {
		String v = standIn.setting(node);
		// Trimmed and with a comma read as a decimal point, so a stored " 1,5" parses as 1.5.
		return v == null ? def : Double.parseDouble(v.trim().replace(',', '.'));
	}

	/** polls until the condition holds; fails after ms. */
	public static void waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + ms + " ms");
			}
			Thread.sleep(50);
		}
	}

	/** the next waveform package the program receives that passes the test; fails after ms. */
	public static WaveformPackageEvent nextPackage(Predicate<WaveformPackageEvent> test, long ms)
			throws InterruptedException {
		IScope scope = Platform.getControlManager().getScope();
		// Capacity 1 with offer: further matching packages are dropped instead of blocking the
		// thread that delivers them.
		BlockingQueue<WaveformPackageEvent> q = new ArrayBlockingQueue<>(1);
		Subscription s = scope.subscribeWaveformPackageReceived(e -> {
			if (test.test(e)) {
				q.offer(e);
			}
		});
		try {
			WaveformPackageEvent e = q.poll(ms, TimeUnit.MILLISECONDS);
			if (e == null) {
				throw new AssertionError("no waveform package within " + ms + " ms");
			}
			return e;
		} finally {
			// Unsubscribed even on timeout, so no listener is left behind for later calls.
			s.unsubscribe();
		}
	}

	/**
	 * the stand-in's CH1 carries its function generator (a 1 kHz sine by default):
	 * the program routes the generator out (it starts with the external trigger input selected).
	 */
	public static void generatorToCh1() throws Exception {
		onEDT(() -> cm.getUtilityControl().setFgenExtTrigSelect(1));
		// String.valueOf turns a setting that was never made into "null", so the poll keeps
		// waiting instead of throwing.
		waitFor(() -> "ON".equalsIgnoreCase(String.valueOf(standIn.setting(":FUNCtion:OUTPut"))), 5000);
	}

	/** shows the channels (0 = CH1) and waits for a package that holds all of them. */
	public static WaveformPackageEvent showChannels(int... chs) throws Exception {
		onEDT(() -> {
			for (int ch : chs) {
				cm.getScope().getScopeChannels().get(ch).setDisplay(true);
			}
		});
		// Packages that arrive right after setDisplay may still lack a newly shown channel, so
		// only a package holding every listed channel counts.
		return nextPackage(e -> {
			for (int ch : chs) {
				if (frame(e.wfpack.lastFrames(), ch) == null) {
					return false;
				}
			}
			return true;
		}, 10000);
	}

	/** sets the main timebase to the given seconds per division (an entry of the model's list). */
	public static void setTimebase(String seconds) throws Exception {
		List<IScopeOptions.TimebaseItem> tbs = cm.getScope().getScopeOptions().getTimebases();
		int i = 0;
		// Picks the first entry that is not below the given value, which is the exact match or the
		// next larger one. compareTo ignores scale, so "0.005" matches an entry of 5.0E-3. A value
		// above every entry runs off the end of the list.
		while (tbs.get(i).value.compareTo(new BigDecimal(seconds)) < 0) {
			i++;
		}
		int idx = i;
		onEDT(() -> cm.getTimeControl().setTimebaseIdx(idx, true));
	}

	/** the frame of a channel in a list of frames, or null. */
	public static WaveformData frame(List<WaveformData> frames, int ch) {
		for (WaveformData d : frames) {
			if (d.channel == ch) {
				return d;
			}
		}
		return null;
	}

	/** runs on the event dispatch thread and waits for it. */
	public static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
