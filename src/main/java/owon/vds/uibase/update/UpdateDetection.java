package owon.vds.uibase.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.IntConsumer;

/**
 * Detection of a newer software version at an update server: the server publishes a file "version.properties"
 * with the latest "version" and the name of its "package", which is downloaded from the same place.
 */
public class UpdateDetection implements IUpdateReference {

	public static final String VERSION_FILE = "version.properties";
	public static final String KEY_VERSION = "version";
	public static final String KEY_PACKAGE = "package";

	private final String base;

	/** @param baseUrl the address of the update server's folder */
	public UpdateDetection(String baseUrl) {
		this.base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
	}

	/**
	 * Compares two versions number by number ("V2.0.1" against "v2.1" compares 2,0,1 with 2,1); a missing number
	 * counts as 0, null is older than any version.
	 * 
	 * @return less than 0, 0 or more than 0 as v1 is older than, the same as or newer than v2
	 */
	public static int compareVersion(String v1, String v2) {
		if (v1 == null || v2 == null)
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		List<Long> n1 = numbers(v1), n2 = numbers(v2);
		if (n1.isEmpty() && n2.isEmpty())
			return v1.trim().compareToIgnoreCase(v2.trim());
		int len = Math.max(n1.size(), n2.size());
		for (int i = 0; i < len; i++) {
			long a = i < n1.size() ? n1.get(i) : 0;
			long b = i < n2.size() ? n2.get(i) : 0;
			if (a != b)
				return a < b ? -1 : 1;
		}
		return 0;
	}

	private static List<Long> numbers(String v) {
		List<Long> l = new ArrayList<>();
		long n = 0;
		boolean in = false;
		for (char c : v.toCharArray()) {
			if (c >= '0' && c <= '9') {
				n = n * 10 + (c - '0');
				in = true;
			} else if (in) {
				l.add(n);
				n = 0;
				in = false;
			}
		}
		if (in)
			l.add(n);
		return l;
	}

	private HttpURLConnection open(String name) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + name).openConnection();
		c.setConnectTimeout(HttpURLConnectionTimeout);
		c.setReadTimeout(HttpURLConnectionTimeout);
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
			int code = c.getResponseCode();
			c.disconnect();
			throw new IOException(base + name + ": HTTP " + code);
		}
		return c;
	}

	/** @return the published version file: the latest version and its package */
	public Properties fetchLatest() throws IOException {
		HttpURLConnection c = open(VERSION_FILE);
		Properties p = new Properties();
		try (InputStream is = c.getInputStream()) {
			p.load(new InputStreamReader(is, StandardCharsets.UTF_8));
		} finally {
			c.disconnect();
		}
		if (p.getProperty(KEY_VERSION) == null)
			throw new IOException(base + VERSION_FILE + " names no " + KEY_VERSION);
		return p;
	}

	/**
	 * downloads the package into the folder, reporting the percent done.
	 * 
	 * @return the downloaded file
	 */
	public File download(String pkg, File dir, IntConsumer progress) throws IOException {
		dir.mkdirs();
		File f = new File(dir, new File(pkg).getName());
		HttpURLConnection c = open(pkg);
		long len = c.getContentLengthLong();
		try (InputStream is = c.getInputStream(); OutputStream os = new FileOutputStream(f)) {
			byte[] buf = new byte[BUFFER_SIZE];
			long done = 0;
			int n;
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
				done += n;
				if (len > 0)
					progress.accept((int) (done * 100 / len));
			}
		} finally {
			c.disconnect();
		}
		progress.accept(100);
		return f;
	}
}
