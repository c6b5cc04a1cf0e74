package owon.vds.mvp.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.model.util.LObject;
import owon.vds.mvp.page.function.UtilityPage;
import owon.vds.uibase.widget.custom.CButton;

import stubs.scope.ScopeStandIn;
import testutil.Dialogs;
import testutil.RunningApp;
import testutil.Ui;

/** The firmware upgrade opened from the utility page of the running program, with the device stand-in (Xvfb). */
public class UpgradeDialogTest {

	/**
	 * Set by open(); stays null when a test fails before the dialog appears, which close() checks.
	 */
	private UpgradeDialog d;
	private File dir;

	/** opens the dialog from the utility page */
	private UpgradeDialog open() throws Exception {
		RunningApp.start();
		// The button is pressed through clickLater, and the next line does the waiting for the
		// dialog.
		Dialogs.clickLater(Ui.named(Ui.openPage(UtilityPage.Name), CButton.class, "M.Utility.Upgrade"));
		// The filter accepts any UpgradeDialog; the wait lasts up to 10 s.
		d = Dialogs.waitWindow(UpgradeDialog.class, w -> true, 10000);
		// Every test writes its upgrade files into this folder.
		dir = Files.createTempDirectory("upgrade").toFile();
		return d;
	}

	/** upgrades with the file at path and returns the tip shown once the upgrade button is back */
	private String upgrade(String path) throws Exception {
		// Setting the path and pressing Start happen in one step on the event thread.
		Ui.onEDT(() -> {
			Ui.named(d, JTextField.class, "M.Utility.Upgrade.File").setText(path);
			Ui.named(d, JButton.class, "M.Utility.Upgrade.Start").doClick();
			return null;
		});
		JLabel tip = Ui.named(d, JLabel.class, "tips");
		// A non-empty tip together with Start enabled again marks the end of the upgrade; the wait
		// fails after 10 s.
		RunningApp.waitFor(() -> tip.getText().trim().length() > 0
				&& Ui.named(d, JButton.class, "M.Utility.Upgrade.Start").isEnabled(), 10000);
		// the dialog is wide enough for the whole tip
		assertTrue(tip.getText(), Ui.onEDT(() -> tip.getWidth() >= tip.getPreferredSize().width));
		return tip.getText();
	}

	/**
	 * Expected tips are looked up in the program's bundle, so they follow whatever locale it runs
	 * in.
	 */
	private static String text(String key) {
		return LObject.getText(I18nProvider.bundle(), key);
	}

	/** the device stand-in's firmware version, which an upgrade file for it is named for */
	private static String version() {
		// Upgrade file names in these tests embed this version.
		return ScopeStandIn.DEFAULT_VERSION;
	}

	@After
	public void close() throws Exception {
		// Skips the dispose when open() was never reached.
		if (d != null)
			Ui.onEDT(() -> {
				d.dispose();
				return null;
			});
	}

	@Test
	public void goodFileIsSentWholeAndEndsWithTip3() throws Exception {
		open();
		// Seed 7 gives the same 4321 bytes on every run.
		byte[] fw = new byte[4321];
		new Random(7).nextBytes(fw);
		File f = new File(dir, "VDS6102_" + version() + "_update.bin");
		Files.write(f.toPath(), fw);
		// Only commands logged after this count belong to this upgrade.
		int before = RunningApp.standIn().commands().size();
		assertEquals(text("M.Utility.Upgrade.Sent"), upgrade(f.getPath()));
		assertEquals(fw.length, RunningApp.standIn().firmwareBytes());
		List<String> sent = RunningApp.standIn().commands();
		sent = sent.subList(before, sent.size());
		int block = sent.indexOf("#<" + (fw.length + 100) + " bytes>");
		assertTrue(sent.toString(), block >= 0 && block < sent.indexOf(":UPLoad:COMPlete:ZIP?"));
	}

	@Test
	public void missingFileGivesTip1AndMisnamedFileTip4() throws Exception {
		open();
		int before = RunningApp.standIn().commands().size();
		// The name carries the version, so the only fault is that the file does not exist.
		assertEquals(text("M.Utility.Upgrade.Missing"), upgrade(new File(dir, "none_" + version() + ".bin").getPath()));
		// This file exists, but its name has no version in it.
		File f = new File(dir, "VDS6102_update.bin");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		// The expected tip is the Version text filled in with only the first five characters of
		// the version.
		assertEquals(String.format(text("M.Utility.Upgrade.Version"), version().substring(0, 5)), upgrade(f.getPath()));
		List<String> sent = RunningApp.standIn().commands();
		// No logged command starting with '#' means neither file sent a data block.
		assertTrue(sent.subList(before, sent.size()).stream().noneMatch(c -> c.startsWith("#")));
	}
}
