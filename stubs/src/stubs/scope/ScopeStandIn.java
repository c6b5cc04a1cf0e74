/*
 * Stand-in for the OWON VDS oscilloscope (default model VDS6102AF, firmware V2.00.000) on its LAN port: a TCP
 * server on 127.0.0.1 that speaks the oscilloscope's SCPI-style protocol the way the PC software reads it, which
 * takes one socket read as one whole reply: one text reply in a single write for each query, nothing for a set
 * command, and binary replies as "#N<len><payload>" blocks with nothing after them. It keeps every setting it is
 * sent and answers from them; its waveform, bus, deep-memory and reference packages are computed from its input
 * signals (CH1 = its own function generator, CH2..CH4 = fixed test signals, bus test traffic on decoded channels).
 *
 * Start: ScopeStandIn.start(port) in a test (0 = any free port), or
 *   java -cp <test-classes> stubs.scope.ScopeStandIn [port [model [version]]]     (default port 8866)
 */
package stubs.scope;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ScopeStandIn implements AutoCloseable {

	public static final String DEFAULT_MODEL = "VDS6102AF";
	public static final String DEFAULT_VERSION = "V2.00.000";
	public static final int DEFAULT_PORT = 8866;
	/** Shortest time between two waveform packages (the screen refresh of the instrument, 50 per second). */
	static final long FRAME_MS = 20;

	private final ServerSocket server;
	private final ScopeDevice device;
	private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
	private volatile boolean closed;

	private ScopeStandIn(ServerSocket server, String model, String version) {
		this.server = server;
		this.device = new ScopeDevice(model, version, server.getLocalPort());
	}

	/** Starts the default model on a port of 127.0.0.1 (0 = any free port). */
	public static ScopeStandIn start(int port) throws IOException {
		return start(port, DEFAULT_MODEL, DEFAULT_VERSION);
	}

	/** Starts a given model ("VDS6104...", "VDS2062..." ...) and firmware version. */
	public static ScopeStandIn start(int port, String model, String version) throws IOException {
		ServerSocket ss = new ServerSocket(port, 4, InetAddress.getByName("127.0.0.1"));
		ScopeStandIn s = new ScopeStandIn(ss, model, version);
		Thread t = new Thread(s::acceptLoop, "scope-stand-in:" + ss.getLocalPort());
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Number of analog channels of the model. */
	public int channels() {
		return device.channels;
	}

	/** Every command line received so far, in order (an upgrade block shows as "#<n bytes>"). */
	public List<String> commands() {
		synchronized (commands) {
			return new ArrayList<>(commands);
		}
	}

	/**
	 * The last value set for a SCPI node, in any spelling (":CH1:SCALe", ":ACQ:MODE"), as the device answers it;
	 * for the factory defaults and the device's own choices (autoset) too. Null for a node never set.
	 */
	public String setting(String node) {
		return device.setting(node);
	}

	/** Size of the last firmware file uploaded (0 = none). */
	public int firmwareBytes() {
		return device.firmwareBytes();
	}

	/** The ids of the CAN frames the stand-in's bus traffic carries (each cycle, in order). */
	public static List<Integer> canIds() {
		return BusTraffic.canFrames().stream().map(f -> f.id).collect(Collectors.toList());
	}

	@Override
	public void close() {
		closed = true;
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (clients) {
			for (Socket c : clients) {
				try {
					c.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket c = server.accept();
				clients.add(c);
				Thread t = new Thread(() -> serve(c), "scope-stand-in-client:" + c.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!closed) {
					e.printStackTrace();
				}
				return;
			}
		}
	}

	/** Reads command lines (and length-prefixed blocks) and answers them, one reply per query. */
	private void serve(Socket c) {
		try (Socket s = c) {
			s.setTcpNoDelay(true);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			long lastFrame = 0;
			int b;
			while ((b = in.read()) >= 0) {
				if (b == '#' && line.size() == 0) {
					byte[] block = readBlock(in);
					if (block == null) {
						return;
					}
					commands.add("#<" + block.length + " bytes>");
					device.block(block);
					continue;
				}
				if (b != '\n') {
					line.write(b);
					continue;
				}
				String cmd = new String(line.toByteArray(), StandardCharsets.US_ASCII).trim();
				line.reset();
				if (cmd.isEmpty()) {
					continue;
				}
				commands.add(cmd);
				if (cmd.equalsIgnoreCase(":WAV:DATA?")) {
					long wait = lastFrame + FRAME_MS - System.currentTimeMillis();
					if (wait > 0) {
						Thread.sleep(wait);
					}
					lastFrame = System.currentTimeMillis();
				}
				ScopeDevice.Reply r;
				try {
					r = device.handle(cmd);
				} catch (RuntimeException e) {
					// a malformed command: a real device ignores it, a query gets an empty answer
					System.err.println("stand-in: cannot handle '" + cmd + "': " + e);
					r = cmd.contains("?") ? ScopeDevice.Reply.text("") : null;
				}
				if (r != null) {
					out.write(r.bytes());
					out.flush();
				}
			}
		} catch (SocketException | InterruptedException e) {
			// client gone or stand-in closed
		} catch (IOException e) {
			if (!closed) {
				e.printStackTrace();
			}
		} finally {
			clients.remove(c);
		}
	}

	/** Reads "N<N digits = len><len bytes>" after a '#'. */
	private static byte[] readBlock(InputStream in) throws IOException {
		int n = in.read() - '0';
		if (n < 1 || n > 9) {
			return null;
		}
		int len = 0;
		for (int i = 0; i < n; i++) {
			int d = in.read() - '0';
			if (d < 0 || d > 9) {
				return null;
			}
			len = len * 10 + d;
		}
		byte[] data = in.readNBytes(len);
		return data.length == len ? data : null;
	}

	/** Runs the stand-in: args = [port [model [version]]]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String model = args.length > 1 ? args[1] : DEFAULT_MODEL;
		String version = args.length > 2 ? args[2] : DEFAULT_VERSION;
		ScopeStandIn s = start(port, model, version);
		System.out.println("Oscilloscope stand-in " + model + " " + version + " listening on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}
}
