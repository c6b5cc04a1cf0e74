package owon.vds.extension;

import instr.context.scope.delegate.IBoard;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.greenrobot.eventbus.Subscribe;

import owon.vds.model.global.ControlApps;
import owon.vds.mvp.MainWindowView;

import vds.impl.scope.ConnectEvent;
import vds.impl.scope.EventBusUtil;

/**
 * The program's platform: holds the machine support and the current work bench, and starts a new work bench when
 * the connected device is another model than the one the running work bench was built for (relaunch).
 */
public final class Platform {

	public interface MachineSupportFactory {
		MachineSupport createMachineSupport();
	}

	public interface PrincipleFactory {
		WorkBench createWorkBench();
	}

	private static MachineSupport ms;
	private static volatile WorkBench wb;

	/** the parts of the work bench under construction, known from its main window on. */
	private static volatile MainWindowView pendingMw;
	private static volatile ExtensionGroup_CM pendingCm;

	private static volatile boolean relaunch;
	/** device model and version of the last relaunch, so that a device that never matches can't loop. */
	private static String lastRelaunchParam, lastRelaunchVersion;

	private static final MachineSupportChecker checker = new MachineSupportChecker();

	/** the subscriber of the device's model check (public: the event bus calls it by reflection). */
	public static class MachineSupportChecker {
		@Subscribe
		public void on(ConnectEvent e) {
			if (e.type == ConnectEvent.ConnectType.MachineSupportCheck)
				onMachineSupportCheck(e.board);
		}
	}

	private Platform() {
	}

	/** creates the single machine support; must run before launch, the work bench reads it while it is built. */
	public static void init(MachineSupportFactory msf) {
		ms = msf.createMachineSupport();
	}

	/**
	 * builds the work bench and waits until its window has ended; builds a new one as long as a relaunch was asked
	 * for meanwhile.
	 */
	public static void launch(PrincipleFactory pf) {
		do {
			relaunch = false;
			if (!EventBusUtil.getDefault().isRegistered(checker))
				EventBusUtil.getDefault().register(checker);
			WorkBench w = pf.createWorkBench();
			wb = w;
			w.join();
			if (relaunch) {
				// drop every subscriber of the ended work bench, the new one registers its own.
				EventBusUtil.resetEventBus();
				w.reset();
			}
			wb = null;
			pendingMw = null;
			pendingCm = null;
		} while (relaunch);
	}

	/** the main window tells which work bench parts exist before the work bench itself is known. */
	public static void bindMainWindow(MainWindowView mw, ExtensionGroup_CM cm) {
		pendingMw = mw;
		pendingCm = cm;
	}

	public static MachineSupport getMachineSupport() {
		return ms;
	}

	public static MainWindowView getMainWindow() {
		WorkBench w = wb;
		if (w != null && w.getMainWindow() != null)
			return w.getMainWindow();
		return pendingMw;
	}

	public static ControlApps getControlApps() {
		WorkBench w = wb;
		if (w != null && w.getControlApps() != null)
			return w.getControlApps();
		MainWindowView mw = pendingMw;
		return mw == null ? null : mw.getControlApps();
	}

	public static ExtensionGroup_CM getControlManager() {
		WorkBench w = wb;
		if (w != null && w.getControlManager() != null)
			return w.getControlManager();
		return pendingCm;
	}

	/**
	 * the device told its model (*ODN?) and version (*IDN?): keep them in the machine support and, when the running
	 * software is built for another model, close the window so that launch builds a work bench for the device and
	 * connects it again the same way.
	 */
	static void onMachineSupportCheck(IBoard board) {
		ExtensionGroup_CM cm = getControlManager();
		if (board == null && cm != null)
			board = cm.getScope().getSoftwareControl();
		if (board == null)
			return;
		String param = board.getMachineNameInner();
		String version = board.getBoardVersion();
		if (param == null || param.isEmpty() || version == null || version.isEmpty())
			return;
		param = param.toUpperCase();
		version = version.toUpperCase();
		ms.setDeviceProductParam(param);
		ms.setDeviceProductVersion(version);
		if (ms.getMachineSupport())
			return;
		if (param.equals(lastRelaunchParam) && version.equals(lastRelaunchVersion))
			return;
		ControlApps ca = getControlApps();
		MainWindowView mw = getMainWindow();
		if (ca == null || mw == null)
			return;
		lastRelaunchParam = param;
		lastRelaunchVersion = version;
		ms.setConnectResource(ca.getConnectResource());
		ms.setConnectType(ca.getConnectType());
		relaunch = true;
		System.err.println("relaunch for " + param + " " + version);
		SwingUtilities.invokeLater(() -> {
			Frame f = mw.getFrame();
			f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		});
	}
}
