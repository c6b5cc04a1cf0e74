/*
 * Runs UpdateAction.handleUpdateAction against an UpdateServerStandIn that serves a version string
 * and a small package. Each test gets a fresh temporary folder as the settings directory;
 * setting() writes the server's URL into it, and a test that skips it expects no request at all.
 * The download test waits for the offer dialog, answers yes, polls for the complete package in
 * IUpdateReference.TempDir, and waits for a second dialog that names the file. tearDown closes the
 * server, answers any dialogs still open, and deletes the package and its folder if that leaves
 * the folder empty.
 */
package owon.vds.mvp.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import owon.vds.uibase.update.IUpdateReference;
import stubs.update.UpdateServerStandIn;
import testutil.Dialogs;
import testutil.Ui;

/** The start-up update check against the update server stand-in (window test: run under Xvfb). */
public class UpdateActionTest {
	/**
	 * A new empty folder for each test, passed to handleUpdateAction as the settings directory.
	 */
	@Rule
	public TemporaryFolder conf = new TemporaryFolder();

	private UpdateServerStandIn server;
	private final byte[] pkg = "new package".getBytes(StandardCharsets.UTF_8);

	@Before
	public void setUp() throws Exception {
		// Port 0 is passed so the server takes a free port; it starts out announcing the version
		// that is running, so nothing is newer unless a test changes it.
		server = UpdateServerStandIn.start(0, UpdateAction.getRunningVersion(), "vds-test-pkg.zip", pkg);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		closeOptionPanes();
		// Deletes the downloaded package; the folder is removed only when empty, so other files in
		// it are left alone.
		File f = new File(IUpdateReference.TempDir, "vds-test-pkg.zip");
		f.delete();
		String[] left = f.getParentFile().list();
		if (left != null && left.length == 0)
			f.getParentFile().delete();
	}

	private void setting() throws Exception {
		Files.write(new File(conf.getRoot(), UpdateAction.SETTING_FILE).toPath(),
				(UpdateAction.KEY_URL + "=" + server.url() + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void offersNewerVersionAndDownloadsIt() throws Exception {
		setting();
		String newer = UpdateAction.getRunningVersion() + ".1";
		server.setVersion(newer);
		UpdateAction.handleUpdateAction(null, null, conf.getRoot().getPath());
		JOptionPane offer = waitForOptionPane(10000);
		assertTrue(String.valueOf(offer.getMessage()).contains(newer));
		// The answer is set on the EDT, which closes the modal dialog and lets the download go on.
		SwingUtilities.invokeAndWait(() -> offer.setValue(JOptionPane.YES_OPTION));
		File f = new File(IUpdateReference.TempDir, "vds-test-pkg.zip");
		// Polls until the file exists and has all its bytes, because it can exist while it is
		// still being written.
		long end = System.currentTimeMillis() + 10000;
		while (!(f.isFile() && f.length() == pkg.length) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertArrayEquals(pkg, Files.readAllBytes(f.toPath()));
		JOptionPane done = waitForOptionPane(10000);
		assertTrue(String.valueOf(done.getMessage()).contains(f.getName()));
	}

	@Test
	public void saysNothingForTheSameVersion() throws Exception {
		setting();
		UpdateAction.handleUpdateAction(null, null, conf.getRoot().getPath());
		// Exactly one request shows the version was fetched even though no dialog follows.
		assertEquals("the version file was read", 1, server.requests());
		// An empty invokeAndWait waits for events already queued on the EDT, so a dialog queued by
		// the check would be showing before the assertion.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNull(findOptionPane());
	}

	@Test
	public void noSettingNoCheck() throws Exception {
		UpdateAction.handleUpdateAction(null, null, conf.getRoot().getPath());
		// With no settings file the server must see no request.
		assertEquals(0, server.requests());
	}

	@Test
	public void unreachableServerSaysNothing() throws Exception {
		setting();
		// Closing the server first makes the URL in the settings unreachable.
		server.close();
		UpdateAction.handleUpdateAction(null, null, conf.getRoot().getPath());
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNull(findOptionPane());
	}

	/** a showing option pane, or null */
	private static JOptionPane findOptionPane() {
		// Finds a showing JDialog whose content holds a JOptionPane and returns that pane.
		JDialog d = Ui.window(JDialog.class, w -> !Ui.all(w.getContentPane(), JOptionPane.class).isEmpty());
		return d == null ? null : Ui.all(d.getContentPane(), JOptionPane.class).get(0);
	}

	private static JOptionPane waitForOptionPane(long ms) throws Exception {
		Dialogs.waitWindow(JDialog.class, w -> !Ui.all(w.getContentPane(), JOptionPane.class).isEmpty(), ms);
		return findOptionPane();
	}

	/** answers the dialogs left open. */
	private static void closeOptionPanes() throws Exception {
		JOptionPane p;
		// Keeps answering with CLOSED_OPTION until no option pane is found, pausing 100 ms so each
		// dialog can close before the next search.
		while ((p = findOptionPane()) != null) {
			JOptionPane q = p;
			SwingUtilities.invokeAndWait(() -> q.setValue(JOptionPane.CLOSED_OPTION));
			Thread.sleep(100);
		}
	}
}
