package stubs.update;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the software update server (a host these machines lack): a plain HTTP server on 127.0.0.1 that
 * serves "version.properties" (the latest version and its package name) and the package file itself, as
 * owon.vds.uibase.update.UpdateDetection reads them. Point the program at it with
 * configuration/com.brinodex.uppersoft.dso/update.properties: UpdateURL=http://127.0.0.1:PORT/
 * <p>
 * main(args): port (default 8867), version (default 9.9.9).
 */
public class UpdateServerStandIn {
	private HttpServer server;
	private volatile String version;
	private final String pkg;
	private final byte[] content;
	private final AtomicInteger requests = new AtomicInteger();

	private UpdateServerStandIn(String version, String pkg, byte[] content) {
		this.version = version;
		this.pkg = pkg;
		this.content = content;
	}

	/** starts serving the version and a package of the given content; port 0 = any free port. */
	public static UpdateServerStandIn start(int port, String version, String pkg, byte[] content)
			throws IOException {
		UpdateServerStandIn s = new UpdateServerStandIn(version, pkg, content);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	private void handle(HttpExchange ex) throws IOException {
		requests.incrementAndGet();
		String path = ex.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/version.properties")) {
			body = ("version=" + version + "\npackage=" + pkg + "\n").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/" + pkg)) {
			body = content;
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** the version published from now on. */
	public void setVersion(String v) {
		version = v;
	}

	/** how many requests came in. */
	public int requests() {
		return requests.get();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8867;
		String v = args.length > 1 ? args[1] : "9.9.9";
		String pkg = "vds-pc-" + v + ".zip";
		UpdateServerStandIn s = start(port, v, pkg, ("VDS PC software " + v + "\n").getBytes(StandardCharsets.UTF_8));
		System.out.println("update server stand-in: " + s.url() + " publishes " + v + " (" + pkg + ")");
	}
}
