package testutil;

import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.greenrobot.eventbus.EventBus;

import owon.vds.app.comm.ext.SourceManagerSmart;
import owon.vds.transmit.job.JobQueueDispatcher;
import vds.impl.SubmitorFactory;
import vds.impl.command.Submitable;
import vds.impl.job.Submitor;
import vds.impl.scope.EventBusUtil;

/**
 * The program's command path down to a socket the test listens on (127.0.0.1, any free port):
 * a SourceManagerSmart connected with connectNet, a JobQueueDispatcher on it and a Submitor set in
 * SubmitorFactory, on a fresh EventBus. {@link #sent()} runs the queued jobs the way the daemon does
 * and returns the command lines that reached the socket. {@link #close()} puts back the EventBus and
 * the Submitable that were there before.
 */
public final class CommandLink implements AutoCloseable {

	private final ServerSocket server;
	private final SourceManagerSmart sm = new SourceManagerSmart();
	private final JobQueueDispatcher dispatcher;
	private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
	private final EventBus savedBus;
	private final Submitable savedSubmitable;
	private Socket peer;

	/** @param answers reply for a received line, or null for none (a query must get one) */
	public CommandLink(Function<String, String> answers) throws Exception {
		// Saved before the reset so that close() can put them back for the tests that follow.
		savedBus = EventBusUtil.getDefault();
		savedSubmitable = SubmitorFactory.getSubmitable();
		EventBusUtil.resetEventBus();
		// Port 0 lets the system pick a free port. The backlog of 1 is enough because serve
		// accepts a single connection.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> serve(answers), "command-link");
		// A daemon thread, so a listener still blocked in accept or readLine does not keep the
		// test JVM alive.
		t.setDaemon(true);
		t.start();
		// The server is already bound, so connectNet can succeed even before the listener thread
		// reaches accept.
		if (!sm.connectNet("127.0.0.1:" + server.getLocalPort())) {
			throw new AssertionError("connectNet failed");
		}
		dispatcher = new JobQueueDispatcher(sm, new PropertyChangeSupport(this));
		SubmitorFactory.setSubmitable(new Submitor(dispatcher));
	}

	public CommandLink() throws Exception {
		this(null);
	}

	private void serve(Function<String, String> answers) {
		try (Socket s = server.accept()) {
			// Kept so that close() can close the accepted socket and end the blocked readLine.
			peer = s;
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				// Queued before any reply, so every received line is reported even when answers
				// gives null.
				lines.add(line);
				String reply = answers == null ? null : answers.apply(line);
				if (reply != null) {
					out.write((reply + "\n").getBytes(StandardCharsets.US_ASCII));
					out.flush();
				}
			}
		} catch (Exception e) {
			// closed
		}
	}

	public JobQueueDispatcher dispatcher() {
		return dispatcher;
	}

	public SourceManagerSmart sourceManager() {
		return sm;
	}

	/** runs the queued jobs and returns the lines received since the last call */
	public List<String> sent() throws InterruptedException {
		dispatcher.dealJobs();
		List<String> got = new ArrayList<>();
		String l;
		// Collection ends after 300 ms with no new line; a line that arrives later is returned by
		// the next call.
		while ((l = lines.poll(300, TimeUnit.MILLISECONDS)) != null) {
			got.add(l);
		}
		return got;
	}

	@Override
	public void close() throws Exception {
		sm.disconnectSource();
		server.close();
		if (peer != null) {
			peer.close();
		}
		SubmitorFactory.setSubmitable(savedSubmitable);
		// The saved bus is written back by reflection into the static field defaultInstance.
		Field f = EventBusUtil.class.getDeclaredField("defaultInstance");
		f.setAccessible(true);
		f.set(null, savedBus);
	}
}
