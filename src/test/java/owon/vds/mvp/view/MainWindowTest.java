/*
 * Checks the main window of the running program: that it is the MainWindow shown with its chart
 * and the product name in the title, that a fade prompt darkens the chart and then goes away, and
 * that a LAN connection draws a CH1 sine across the chart. promptPixels paints the chart into an
 * image on the EDT and counts dark grey pixels, so the prompt is measured by pixel counts rather
 * than through its components. The trace test sets the generator routing and restores it to 0 in
 * finally.
 */
package owon.vds.mvp.view;

import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.model.comm.wf2.data.WaveFormMain;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.UIEvent;
import owon.vds.mvp.view.chart.ChartScreen;
import testutil.RunningApp;

/** The main window of the running program, connected over LAN to the device stand-in (run under Xvfb). */
public class MainWindowTest {

	@Test
	public void mainShowsTheMainWindow() throws Exception {
		RunningApp.start();
		MainWindowView mw = Platform.getMainWindow();
		assertTrue(mw instanceof MainWindow);
		assertTrue(mw.getFrame().isShowing());
		assertTrue(((MainWindow) mw).getChartScreen().isShowing());
		assertTrue(mw.getFrame().getTitle().contains(Platform.getMachineSupport().getSoftwareProductParam()));
	}

	@Test
	public void fadePromptShowsOverTheChartAndFades() throws Exception {
		RunningApp.start();
		ChartScreen cs = ((MainWindow) Platform.getMainWindow()).getChartScreen();
		// Dark grey pixels already on the chart before the prompt, used as the baseline.
		int base = promptPixels(cs);
		UIEvent.fade("a fading prompt");
		Thread.sleep(100);
		// More than 500 extra dark grey pixels within 100 ms shows the prompt box was drawn.
		assertTrue(promptPixels(cs) > base + 500);
		// The prompt counts as gone once fewer than 100 extra pixels remain, allowed up to FADE_MS
		// plus three seconds.
		RunningApp.waitFor(() -> promptPixels(cs) < base + 100, ChartScreen.FADE_MS + 3000);
	}

	/** @return the pixels of the chart in the dark grey of the prompt box */
	private static int promptPixels(ChartScreen cs) {
		BufferedImage bi = new BufferedImage(cs.getWidth(), cs.getHeight(), BufferedImage.TYPE_INT_RGB);
		try {
			// Painting happens on the EDT so the chart is not read while Swing changes it.
			RunningApp.onEDT(() -> {
				Graphics2D g = bi.createGraphics();
				cs.paint(g);
				g.dispose();
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		int n = 0;
		for (int x = 0; x < bi.getWidth(); x++)
			for (int y = 0; y < bi.getHeight(); y++) {
				int c = bi.getRGB(x, y), r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
				// Counts pure greys from 20 to 60: 0x282828 gives r = g = b = 40 and is counted,
				// while 0x282829 is not because blue differs.
				if (r == g && g == b && r >= 20 && r <= 60)
					n++;
			}
		return n;
	}

	@Test
	public void lanConnectionShowsCh1Trace() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		// Switches CH1 display on so its trace is drawn.
		cm.getScope().getScopeChannels().get(0).setDisplay(true);
		// CH1 of the stand-in is wired to its generator: a sine while the output is on
		cm.getUtilityControl().setFgenExtTrigSelect(1);
		try {
			// Waits first for a package with a CH1 frame, then for one more package, so the chart
			// has been drawn from CH1 data before the image is taken.
			RunningApp.nextPackage(e -> e.wfpack.lastFrames().stream().anyMatch(w -> w.channel == 0), 20000);
			RunningApp.nextPackage(e -> true, 20000);
			MainWindow mw = (MainWindow) Platform.getMainWindow();
			BufferedImage bi = mw.getChartScreenBufferedImage();
			ChartScreen cs = mw.getChartScreen();
			Rectangle r = cs.getPaintContext().getChartRectangle();
			// Two pixels inside the chart rectangle on each side keep the border out; xRate and
			// yRate turn chart coordinates into pixels of the buffered image.
			int x0 = (int) ((r.x + 2) * Engine_DH.xRate), x1 = (int) ((r.x + r.width - 2) * Engine_DH.xRate);
			int y0 = (int) ((r.y + 2) * Engine_DH.yRate), y1 = (int) ((r.y + r.height - 2) * Engine_DH.yRate);
			// Alpha is masked off on both sides of the colour compare.
			int ch1 = WaveFormMain.getChannelRGB(0).getColor().getRGB() & 0xFFFFFF;
			Set<Integer> cols = new HashSet<>(), rows = new HashSet<>();
			for (int x = x0; x < x1; x++)
				for (int y = y0; y < y1; y++)
					if ((bi.getRGB(x, y) & 0xFFFFFF) == ch1) {
						cols.add(x);
						rows.add(y);
					}
			assertTrue("CH1 drawn across the chart: " + cols.size() + " of " + (x1 - x0),
					cols.size() > (x1 - x0) * 6 / 10);
			assertTrue("CH1 swings: " + rows.size() + " rows", rows.size() > 10);
		} finally {
			cm.getUtilityControl().setFgenExtTrigSelect(0);
		}
	}
}
