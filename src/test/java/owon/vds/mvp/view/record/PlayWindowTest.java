package owon.vds.mvp.view.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.extension.record.PlayerControl;
import owon.vds.model.comm.wf2.data.WaveFormRecord;

import testutil.Dialogs;
import testutil.RunningApp;
import testutil.Ui;

/** Recording from the main window and playing back in the play window, with the device stand-in (Xvfb). */
public class PlayWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** records at least n frames with the main window's record switch; returns the record file */
	private static File record(ExtensionGroup_CM cm, int n) throws Exception {
		JFrame f = Platform.getMainWindow().getFrame();
		JToggleButton rec = Ui.named(f.getContentPane(), JToggleButton.class, "M.Record.Record");
		Ui.onEDT(() -> {
			rec.doClick();
			return null;
		});
		assertTrue(cm.rc.isRecording());
		RunningApp.waitFor(() -> cm.rc.getFrameCount() >= n, 30000);
		Ui.onEDT(() -> {
			rec.doClick();
			return null;
		});
		assertFalse(cm.rc.isRecording());
		return cm.rc.getLastFile();
	}

	@Test
	public void recordedFramesArePlayedBack() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		File f = record(cm, 5);
		int frames = cm.rc.getFrameCount();

		JFrame mf = Platform.getMainWindow().getFrame();
		Dialogs.clickLater(Ui.named(mf.getContentPane(), JButton.class, "M.Record.Play"));
		JDialog win = Dialogs.waitWindow(JDialog.class, d -> !Ui.all(d.getContentPane(), PlayInfoPane.class).isEmpty(),
				10000);
		PlayerControl pc = cm.playCtrl;
		assertEquals(f, pc.getFile());
		assertEquals(frames, pc.getFrameCount());
		assertEquals(0, pc.getFrameIndex());
		WaveFormRecord wfr = cm.getWaveFormModel().getWaveFormRecord();
		assertTrue(wfr.channelHeaderList.stream().anyMatch(h -> h.number == 0));
		assertTrue(cm.getDataHouse().isPlayRecord());

		JToggleButton play = Ui.all(win.getContentPane(), JToggleButton.class).get(0);
		Ui.onEDT(() -> {
			play.doClick();
			return null;
		});
		RunningApp.waitFor(() -> pc.getFrameIndex() == frames - 1 && !pc.isPlaying(), 20000);
		Ui.onEDT(() -> {
			win.dispose();
			return null;
		});
		RunningApp.waitFor(() -> !cm.getDataHouse().isPlayRecord(), 5000);
		Files.delete(f.toPath());
	}

	@Test
	public void onlyWholeFramesOfACutRecordArePlayedAndOtherFilesAreRefused() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		File f = record(cm, 3);
		int frames = cm.rc.getFrameCount();
		File cut = new File(tmp.getRoot(), "cut.rec");
		Files.move(f.toPath(), cut.toPath());
		try (RandomAccessFile raf = new RandomAccessFile(cut, "rw")) {
			raf.setLength(raf.length() - 10);
		}
		PlayerControl pc = cm.playCtrl;
		Ui.onEDT(() -> {
			pc.open(cut);
			return null;
		});
		assertEquals(frames - 1, pc.getFrameCount());

		File other = tmp.newFile("other.rec");
		byte[] junk = new byte[100];
		Arrays.fill(junk, (byte) 'x');
		Files.write(other.toPath(), junk);
		try {
			Ui.onEDT(() -> {
				pc.open(other);
				return null;
			});
			fail("a file that is no record was opened");
		} catch (IOException e) {
			assertEquals(cut, pc.getFile());
		}
	}
}
