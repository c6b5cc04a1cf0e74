/*
 * Records from the main window's record switch with RecordControl and plays the file back through
 * PlayerControl in the play window. record() toggles the switch on, waits for a frame count,
 * toggles it off and returns RecordControl's last file. The tests check full playback, that a cut
 * file plays only whole frames while non-record files are refused with the open file kept, and
 * that a frame longer than RecordControl.DATA_MAX is recorded over its whole width. The last test
 * reads CH1 straight from the file and compares its rising crossings with the live frame's.
 */
package owon.vds.mvp.view.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import instr.context.scope.data.WaveformData;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.IntStream;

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
import owon.vds.extension.record.RecordControl;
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
		// Recording continues until at least n frames are written, waiting up to 30 s.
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
		// Taken after recording stops, since more than n frames may have been written.
		int frames = cm.rc.getFrameCount();

		JFrame mf = Platform.getMainWindow().getFrame();
		// The Play button opens a dialog, so the click is queued and the test waits for the dialog
		// that holds a PlayInfoPane.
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
		// Playback counts as finished when it reaches the last frame, frames - 1, and has stopped.
		RunningApp.waitFor(() -> pc.getFrameIndex() == frames - 1 && !pc.isPlaying(), 20000);
		Ui.onEDT(() -> {
			win.dispose();
			return null;
		});
		// Closing the play window must take the data house out of record playback.
		RunningApp.waitFor(() -> !cm.getDataHouse().isPlayRecord(), 5000);
		Files.delete(f.toPath());
	}

	@Test
	public void onlyWholeFramesOfACutRecordArePlayedAndOtherFilesAreRefused() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		File f = record(cm, 3);
		int frames = cm.rc.getFrameCount();
		File cut = new File(tmp.getRoot(), "cut.rec");
		// Moving the file into the temporary folder lets the rule delete it afterwards.
		Files.move(f.toPath(), cut.toPath());
		try (RandomAccessFile raf = new RandomAccessFile(cut, "rw")) {
			// Dropping 10 bytes cuts the last frame short, so opening must count one frame fewer.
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
		// a file that ends inside a record's header too (as a 16-byte one): the same message
		byte[] head = Arrays.copyOf(Files.readAllBytes(cut.toPath()), RecordControl.MAGIC.length() + 6);
		// Each non-record file must throw the same IOException and leave the cut file open.
		for (byte[] b : new byte[][] { junk, head }) {
			Files.write(other.toPath(), b);
			try {
				Ui.onEDT(() -> {
					pc.open(other);
					return null;
				});
				fail("a file that is no record was opened");
			} catch (IOException e) {
				assertEquals("not a record file: " + other, e.getMessage());
				assertEquals(cut, pc.getFile());
			}
		}
	}

	/** rising crossings of the level halfway between the lowest and the highest point */
	private static int periods(int[] y) {
		// Example: y = {0, 10, 0, 10} gives mid 5 and rising crossings at i = 1 and i = 3, so 2.
		int mid = (Arrays.stream(y).min().getAsInt() + Arrays.stream(y).max().getAsInt()) / 2, n = 0;
		for (int i = 1; i < y.length; i++)
			if (y[i - 1] < mid && y[i] >= mid)
				n++;
		return n;
	}

	@Test
	public void aFrameOfMorePointsThanARecordHoldsIsRecordedOverTheWholeScreen() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		RunningApp.generatorToCh1();
		RunningApp.showChannels(0);
		RunningApp.setTimebase("0.0002");
		// Waits for a package whose CH1 frame has more points than a record holds, so recording
		// must shrink it.
		WaveformData live = RunningApp.frame(RunningApp.nextPackage(e -> {
			WaveformData d = RunningApp.frame(e.wfpack.lastFrames(), 0);
			return d != null && d.xpoints.length > RecordControl.DATA_MAX;
		}, 10000).wfpack.lastFrames(), 0);
		File f = record(cm, 1);
		// CH1 of the first frame of the file (layout in RecordControl), which playback spreads over the screen
		int[] played = null;
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			// Walks the first frame: magic and 4 bytes, a UTF string, 36 more bytes, a channel
			// count, then for each channel its number, 28 bytes, and length-prefixed sample bytes.
			in.skipBytes(RecordControl.MAGIC.length() + 4);
			in.readUTF();
			in.skipBytes(4 * 3 + 8 + 4 * 4);
			for (int chs = in.readInt(); chs > 0 && played == null; chs--) {
				int ch = in.readInt();
				in.skipBytes(4 * 7);
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				if (ch == 0)
					played = IntStream.range(0, b.length).map(i -> b[i]).toArray();
			}
		}
		assertTrue(played.length <= RecordControl.DATA_MAX);
		// Fitting within DATA_MAX with as many periods as the live frame shows the whole screen
		// was kept rather than its start.
		assertEquals(periods(live.getDataWithOffsetIn8bitForDraw()), periods(played));
		Files.delete(f.toPath());
	}
}
