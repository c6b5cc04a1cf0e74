package owon.vds.mvp.page.save;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.extension.out.ExportWaveControl;
import owon.vds.model.reference.ReferenceWaveData;
import owon.vds.model.reference.ReferenceWaveForm;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.view.StorageDataFectherDialog;
import owon.vds.uibase.print.PrinterPreviewFrame;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CCheckBox;

import testutil.Dialogs;
import testutil.RunningApp;
import testutil.Ui;

/** The save page of the running program, connected to the device stand-in (run under Xvfb). */
public class SavePageTest {
	/**
	 * A fresh folder for each test, removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once in start() and shared by every test.
	 */
	private static ExtensionGroup_CM cm;
	private static MainWindowView mw;

	@BeforeClass
	public static void start() throws Exception {
		cm = RunningApp.start();
		mw = Platform.getMainWindow();
	}

	private static SavePane page() throws Exception {
		return (SavePane) Ui.openPage(SavePage.Name);
	}

	private static CButton button(SavePane sp, String key) {
		return Ui.named(sp, CButton.class, key);
	}

	/**
	 * Counts pure white pixels of the chart image, with alpha masked; the R1 test uses this as a
	 * measure of its trace.
	 */
	private static int whitePixels() {
		BufferedImage bi = mw.getChartScreenBufferedImage();
		int n = 0;
		for (int y = 0; y < bi.getHeight(); y++)
			for (int x = 0; x < bi.getWidth(); x++)
				if ((bi.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF)
					n++;
		return n;
	}

	@Test
	public void channelSavedToR1IsShownAndItsFileRecallsIntoR2() throws Exception {
		SavePane sp = page();
		ReferenceWaveForm rwf = cm.getReferenceWaveModel().getReferenceWaveForm();
		List<ReferenceWaveData> rn = rwf.getReferenceWaveDataList();
		// Makes CH1 visible, the source CH1, saving and display go to slot 0, and loading goes to
		// slot 1. Both slots are set invalid so that validity marks completion.
		Ui.onEDT(() -> {
			cm.getScope().getScopeChannels().get(0).setDisplay(true);
			rwf.setSource(0);
			rwf.setSaveToRn(0);
			rwf.setDisplayRn(0);
			rwf.setLoadToRn(1);
			rn.get(0).setValid(false);
			rn.get(1).setValid(false);
			return null;
		});
		int before = RunningApp.standIn().commands().size();
		Ui.onEDT(() -> {
			button(sp, "M.Reference.OK").doClick();
			return null;
		});
		// Slot 0 becomes valid once the save finishes; the wait lasts up to 20 s.
		RunningApp.waitFor(() -> rn.get(0).isValid(), 20000);
		// Only commands after the count are searched, for the CH1 wave-save begin.
		assertTrue(RunningApp.standIn().commands().subList(before, RunningApp.standIn().commands().size())
				.contains(":WAV:SAV:BEG CH1"));

		int white = whitePixels();
		CCheckBox display = Ui.named(sp, CCheckBox.class, "M.Reference.Display");
		Ui.onEDT(() -> {
			display.doClick();
			return null;
		});
		assertTrue(rn.get(0).isDisplay());
		assertNotNull(rn.get(0).getWaveformData());
		// Turning display on must add more than 100 white pixels, the R1 trace.
		assertTrue("the R1 trace is painted on the chart", whitePixels() > white + 100);

		File f = new File(tmp.getRoot(), "r1.ref");
		Dialogs.clickLater(button(sp, "M.Reference.SaveToFile"));
		// chooseFile answers the file dialog with f.
		Dialogs.chooseFile(f, 10000);
		// The file is written once it is longer than 500 bytes.
		RunningApp.waitFor(() -> f.length() > 500, 20000);

		Dialogs.clickLater(button(sp, "M.Reference.RecallFileTo"));
		Dialogs.chooseFile(f, 10000);
		RunningApp.waitFor(() -> rn.get(1).isValid(), 10000);
		byte[] r1 = rn.get(0).databuf.array(), r2 = rn.get(1).databuf.array();
		assertTrue(r1.length > 500);
		// The first 500 bytes are left out; the remaining bytes of the two slots must be equal.
		assertArrayEquals(Arrays.copyOfRange(r1, 500, r1.length), Arrays.copyOfRange(r2, 500, r2.length));
	}

	@Test
	public void aFileThatIsNoReferenceIsNotRecalled() throws Exception {
		File f = tmp.newFile("no.ref");
		// 2000 bytes of zeros; loadFileToRn must return false and leave slot 3 invalid.
		Files.write(f.toPath(), new byte[2000]);
		ReferenceWaveForm rwf = cm.getReferenceWaveModel().getReferenceWaveForm();
		rwf.setLoadToRn(3);
		rwf.getReferenceWaveDataList().get(3).setValid(false);
		assertFalse(cm.getReferenceWaveControl().loadFileToRn(f));
		assertFalse(rwf.getReferenceWaveDataList().get(3).isValid());
	}

	@Test
	public void nothingIsFetchedFromAChannelThatIsOff() throws Exception {
		SavePane sp = page();
		IScopeChannel ch2 = cm.getScope().getScopeChannels().get(1);
		ReferenceWaveForm rwf = cm.getReferenceWaveModel().getReferenceWaveForm();
		boolean on = ch2.isDisplay();
		try {
			Ui.onEDT(() -> {
				ch2.setDisplay(false);
				rwf.setSource(1);
				button(sp, "M.Reference.OK").doClick();
				return null;
			});
			// There is no completion to wait for, so a fixed 500 ms pause precedes the check of
			// the whole log.
			Thread.sleep(500);
			assertFalse(RunningApp.standIn().commands().contains(":WAV:SAV:BEG CH2"));
		} finally {
			Ui.onEDT(() -> {
				rwf.setSource(0);
				ch2.setDisplay(on);
				return null;
			});
		}
	}

	@Test
	public void chartIsSavedAsPicture() throws Exception {
		SavePane sp = page();
		File f = new File(tmp.getRoot(), "chart.png");
		Dialogs.clickLater(button(sp, "Action.SavaIMG"));
		Dialogs.chooseFile(f, 10000);
		Ui.onEDT(() -> null);// the picture is written by the button's action, which ends before this runs
		BufferedImage img = ImageIO.read(f), chart = mw.getChartScreenBufferedImage();
		assertEquals(chart.getWidth(), img.getWidth());
		assertEquals(chart.getHeight(), img.getHeight());
		// the picture is the chart: of what is drawn on the background, the grid and labels at least are the same
		int bg = chart.getRGB(0, 0), drawn = 0, same = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (chart.getRGB(x, y) != bg) {
					drawn++;
					// Alpha is masked on both sides, so only colour counts as the same.
					if ((img.getRGB(x, y) & 0xFFFFFF) == (chart.getRGB(x, y) & 0xFFFFFF))
						same++;
				}
		assertTrue(drawn > 1000);
		// At least a third of the drawn pixels must match; for example, 9000 drawn needs more than
		// 3000 the same.
		assertTrue(same + " of " + drawn, same > drawn / 3);
	}

	@Test
	public void settingsSavedToAFileAreLoadedBackButNotThoseOfAnotherModel() throws Exception {
		SavePane sp = page();
		IScopeChannel ch1 = cm.getScope().getScopeChannels().get(0);
		// The original limit is the value the settings file must load back, and the value restored
		// at the end.
		boolean bw = ch1.isBandWidthLimit();
		File f = new File(tmp.getRoot(), "mine.set");
		Dialogs.clickLater(button(sp, "Action.SaveSetting"));
		Dialogs.chooseFile(f, 10000);
		Ui.onEDT(() -> null);// written by the button's action

		Ui.onEDT(() -> {
			// Flips the limit, so only loading the file can restore it.
			ch1.setBandWidthLimit(!bw);
			return null;
		});
		Dialogs.clickLater(button(sp, "Action.OpenSetting"));
		Dialogs.chooseFile(f, 10000);
		RunningApp.waitFor(() -> ch1.isBandWidthLimit() == bw, 10000);

		Properties p = new Properties();
		try (InputStream is = new FileInputStream(f)) {
			p.load(is);
		}
		// Only productParam changes to another model name; every other setting stays as saved.
		p.setProperty("productParam", "VDS9999");
		File other = new File(tmp.getRoot(), "other.set");
		try (OutputStream os = new FileOutputStream(other)) {
			p.store(os, null);
		}
		Ui.onEDT(() -> {
			ch1.setBandWidthLimit(!bw);
			return null;
		});
		Dialogs.clickLater(button(sp, "Action.OpenSetting"));
		Dialogs.chooseFile(other, 10000);
		// closeOptionPane returns the message shown, which must be the load-setting warning, and
		// the flipped limit must stay.
		assertEquals(I18nProvider.bundle().getString("Info.LoadSettingWarning"), Dialogs.closeOptionPane(10000));
		assertEquals(!bw, ch1.isBandWidthLimit());
		Ui.onEDT(() -> {
			ch1.setBandWidthLimit(bw);
			return null;
		});
	}

	@Test
	public void deepMemoryOfChannelOneIsExportedWithTheDeviceSamples() throws Exception {
		SavePane sp = page();
		IScope scope = cm.getScope();
		// Memory index and CH2's display are saved for the finally block.
		int mem = scope.getScopeAcquisition().getMemoryIndex();
		boolean ch2 = scope.getScopeChannels().get(1).isDisplay();
		try {
			Ui.onEDT(() -> {
				scope.getScopeChannels().get(0).setDisplay(true);
				scope.getScopeChannels().get(1).setDisplay(false);
				scope.getScopeAcquisition().setMemoryIndex(0);
				cm.ewc.setExpTypidx(0);
				return null;
			});
			RunningApp.waitFor(() -> "1k".equalsIgnoreCase(RunningApp.standIn().setting(":ACQuire:DEPMEM")), 10000);
			scope.getLifecycleHelper().stop();
			RunningApp.waitFor(() -> RunningApp.standIn().commands().contains(":STOP"), 10000);
			File f = new File(tmp.getRoot(), "dm.csv");
			Dialogs.clickLater(button(sp, "Action.ExportWave"));
			Dialogs.chooseFile(f, 10000);
			// The export is done once the fetch dialog has appeared and then closed, within 30 s.
			Dialogs.waitWindow(StorageDataFectherDialog.class, w -> true, 10000);
			RunningApp.waitFor(() -> Ui.window(StorageDataFectherDialog.class, w -> true) == null, 30000);

			List<String> lines = Files.readAllLines(f.toPath());
			// Scale and offset are read from the file's header lines and fed back into the
			// conversion below.
			String scale = value(lines, "#Scale(mV/div)"), offset = value(lines, "#Offset(div)");
			assertEquals(scope.getScopeChannels().get(0).getVoltValue(), Double.parseDouble(scale), 1e-9);
			short[] dev = deviceMemory(0, scope.getScopeAcquisition().getDeepDataLen());
			// Data rows start after the "Index,CH1(mV)" header, one row per sample.
			int first = lines.indexOf("Index,CH1(mV)") + 1;
			assertEquals(dev.length, lines.size() - first);
			for (int i = 0; i < dev.length; i++) {
				String[] row = lines.get(first + i).split(",");
				assertEquals(Integer.toString(i), row[0]);
				// Each row must hold its index and the millivolt value toMillivolt gives for the
				// raw sample, within 1e-5.
				double mv = ExportWaveControl.toMillivolt(dev[i], Double.parseDouble(offset), Double.parseDouble(scale));
				assertEquals(mv, Double.parseDouble(row[1]), 1e-5);
			}
		} finally {
			// Acquisition restarts even when an assertion failed.
			scope.getLifecycleHelper().run();
			Ui.onEDT(() -> {
				scope.getScopeAcquisition().setMemoryIndex(mem);
				scope.getScopeChannels().get(1).setDisplay(ch2);
				return null;
			});
		}
	}

	/** the value after the first separator on the line starting with key */
	private static String value(List<String> lines, String key) {
		// Returns the second field of the first line beginning with key plus a comma, and fails if
		// there is none.
		for (String l : lines)
			if (l.startsWith(key + ","))
				return l.split(",")[1];
		throw new AssertionError("no " + key);
	}

	/** the deep-memory samples [0, n) of the channel, read from the stand-in over a connection of its own */
	private static short[] deviceMemory(int ch, int n) throws Exception {
		try (Socket s = new Socket("127.0.0.1", RunningApp.standIn().port())) {
			OutputStream os = s.getOutputStream();
			DataInputStream in = new DataInputStream(s.getInputStream());
			// Channel ch is sent as CH(ch+1), so 0 becomes CH1; then the range 0..n and the fetch
			// query follow.
			os.write((":WAV:BEG CH" + (ch + 1) + "\n:WAV:RANG 0," + n + "\n:WAV:FETC?\n").getBytes(StandardCharsets.US_ASCII));
			os.flush();
			// The reply is '#', one digit giving how many length digits follow, those digits, then
			// the data. For example, "#41000" is followed by 1000 bytes, which hold 500 samples.
			assertEquals('#', in.readByte());
			int digits = in.readByte() - '0';
			byte[] len = new byte[digits];
			in.readFully(len);
			byte[] data = new byte[Integer.parseInt(new String(len, StandardCharsets.US_ASCII))];
			in.readFully(data);
			// The end command is sent after the data is read; no reply is awaited.
			os.write(":WAV:END\n".getBytes(StandardCharsets.US_ASCII));
			short[] r = new short[data.length / 2];
			// Samples are 16-bit little-endian; an odd trailing byte would be dropped by the
			// division.
			ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(r);
			return r;
		}
	}

	@Test
	public void printPreviewShowsTheChart() throws Exception {
		SavePane sp = page();
		Dialogs.clickLater(button(sp, "Print.Preview"));
		PrinterPreviewFrame pf = Dialogs.waitWindow(PrinterPreviewFrame.class, w -> true, 10000);
		// The page image is taken before the frame is disposed.
		BufferedImage page = pf.getPageImage();
		Ui.onEDT(() -> {
			pf.dispose();
			return null;
		});
		// A pixel counts as dark when its packed RGB value is below 0x404040; more than a tenth of
		// the page must be dark, for example over 140000 pixels of a 1000 × 1400 page.
		int dark = 0;
		for (int y = 0; y < page.getHeight(); y++)
			for (int x = 0; x < page.getWidth(); x++)
				if ((page.getRGB(x, y) & 0xFFFFFF) < 0x404040)
					dark++;
		// the chart's dark background fills a good part of the white page
		assertTrue(dark > page.getWidth() * page.getHeight() / 10);
	}
}
