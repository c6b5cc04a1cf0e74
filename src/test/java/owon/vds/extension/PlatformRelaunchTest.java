package owon.vds.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import owon.vds.app.Main;
import owon.vds.app.global.WorkBenchSmart;
import stubs.scope.ScopeStandIn;
import testutil.RunningApp;

/**
 * The relaunch on a different model, with the whole program in a process of its own (its own configuration
 * folder, the display of this one): set up for a VDS6102AF, it auto-connects over LAN to a stand-in that is a
 * VDS2062, closes its window (which saves the settings with the device's model) and connects again from the
 * work bench built for the VDS2062.
 */
public class PlatformRelaunchTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private ScopeStandIn s;
	private Process p;

	@After
	public void tearDown() {
		if (p != null)
			p.destroyForcibly();
		if (s != null)
			s.close();
	}

	@Test
	public void relaunchesForTheConnectedModel() throws Exception {
		// Port 0 takes any free port; s.port() gives the one actually used.
		s = ScopeStandIn.start(0, "VDS2062", "V2.0");
		File conf = new File(dir.getRoot(), WorkBenchSmart.CONFIGURATION_DIR);
		new File(conf, "pref").mkdirs();
		File pref = new File(conf, WorkBenchSmart.PREFERENCE_FILENAME);
		// Properties.load(InputStream) reads ISO 8859-1, so the file is written in that encoding.
		Files.write(pref.toPath(), "productParam=VDS6102AF\nproductVersion=V2.0\nNetAutoConnect=true\n"
				.getBytes(StandardCharsets.ISO_8859_1));
		Files.write(new File(conf, "pref/network.txt").toPath(),
				("\"127.0.0.1:" + s.port() + "\"").getBytes(StandardCharsets.UTF_8));

		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		File log = new File(dir.getRoot(), "out.txt");
		// The child uses the same Java and classpath with the temporary folder as its working
		// directory, so it finds the configuration written above. Its stderr is merged into the
		// log.
		p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Main.class.getName())
				.directory(dir.getRoot()).redirectErrorStream(true).redirectOutput(log).start();

		// the first work bench asks the model and closes; the second one, built for it, connects and asks again
		RunningApp.waitFor(() -> read(log).contains("softwareParam:VDS2062"), 90000);
		// Exactly two *ODN? queries means one per work bench; a third would mean another relaunch.
		assertEquals(2, s.commands().stream().filter("*ODN?"::equals).count());
		Properties saved = new Properties();
		try (InputStream is = new FileInputStream(pref)) {
			saved.load(is);
		}
		assertEquals("VDS2062", saved.getProperty("productParam"));
		// The program keeps running after the relaunch.
		assertTrue(p.isAlive());
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
