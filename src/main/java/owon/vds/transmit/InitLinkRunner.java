/*
 * Runs the USB link-up sequence for one device id, but only while the source manager is
 * disconnected. It clears pending submitted jobs and posts Linking, then attempts connectUSB. On
 * failure it posts Offline and stops. On success it posts Connect and then runs the optional
 * sync-and-get runner.
 */
package owon.vds.transmit;

import owon.vds.transmit.comm.SourceManager;

import vds.impl.SubmitorFactory;
import vds.impl.scope.ConnectEvent;
import vds.impl.scope.EventBusUtil;

public class InitLinkRunner implements Runnable{

	private String id;
	private SourceManager sm;
	private Runnable sync_and_get;

	public InitLinkRunner(SourceManager sm, String id, Runnable sync_and_get) {
		this.sm = sm;
		this.id = id;
		this.sync_and_get = sync_and_get;
	}
	@Override
	public String toString() {
		return "m_initlink";
	}
	@Override
	public void run() {
		// When already connected nothing is cleared, posted or run, so running it again is
		// harmless.
		if (!sm.isConnected()) {
			SubmitorFactory.getSubmitable().clearJobs();
			EventBusUtil.defaultPost(new ConnectEvent(ConnectEvent.ConnectType.Linking));
			boolean b = sm.connectUSB(id);
			if (!b) {
				EventBusUtil.defaultPost(new ConnectEvent(ConnectEvent.ConnectType.Offline));
				return;
			} else {
				EventBusUtil.defaultPost(new ConnectEvent(ConnectEvent.ConnectType.Connect));
			}
			if (sync_and_get != null) {
				sync_and_get.run();
			}
		}
	}
}
