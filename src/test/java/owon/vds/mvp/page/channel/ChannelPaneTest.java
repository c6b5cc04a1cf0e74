package owon.vds.mvp.page.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import instr.context.scope.IChannel;
import instr.context.scope.IScopeChannel;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.model.comm.wf2.data.WaveFormMain;
import owon.vds.mvp.pane.dock.DefaultDockControl;
import owon.vds.mvp.view.MainWindow;
import owon.vds.mvp.view.info.InfoPane;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

import stubs.scope.ScopeStandIn;
import testutil.RunningApp;
import testutil.Ui;

/** The channel page in the running program, connected to the device stand-in (run under Xvfb). */
public class ChannelPaneTest {

	@Test
	public void smallerScaleMakesCh1TallerAndCouplingDcIsSent() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		ScopeStandIn dev = RunningApp.standIn();
		// The generator feeds CH1, so CH1 draws a trace for ch1Height to measure.
		RunningApp.generatorToCh1();
		RunningApp.showChannels(0, 1);
		// CH2's label in the info bar opens the page for CH2
		pressInfoBar(WaveFormMain.getChannelRGB(1).getColor().getRGB());
		// The page opens in the dock, so the current panel there is the channel pane.
		DefaultDockControl dc = (DefaultDockControl) cm.getDockControl();
		ChannelPane p = (ChannelPane) dc.getContentPane().getCurrentPanel();
		assertTrue(dc.isDockVisible());
		CComboBox channel = (CComboBox) Ui.after(Ui.named(p, CLabel.class, "M.Channel.Channel"));
		CComboBox scale = (CComboBox) Ui.after(Ui.named(p, CLabel.class, "M.Channel.Scale"));
		CComboBox coupling = (CComboBox) Ui.after(Ui.named(p, CLabel.class, "M.Channel.Coupling"));
		// Index 1 of the channel box is CH2.
		assertEquals(1, channel.getSelectedIndex());
		// CH1's label then turns the open page to CH1
		pressInfoBar(WaveFormMain.getChannelRGB(0).getColor().getRGB());
		assertTrue(dc.isDockVisible());
		assertEquals(0, channel.getSelectedIndex());
		// CH2 picked in the page's box is selected, so CH1's label turns the page back to CH1
		Ui.onEDT(() -> {
			channel.setSelectedIndex(1);
			return null;
		});
		pressInfoBar(WaveFormMain.getChannelRGB(0).getColor().getRGB());
		assertTrue(dc.isDockVisible());
		assertEquals(0, channel.getSelectedIndex());
		// The box index is saved so the finally block can restore it.
		int idx = scale.getSelectedIndex();
		IScopeChannel ch1 = cm.getScope().getScopeChannels().get(0);
		String label = cm.getScope().getScopeOptions().getVoltagebase(ch1.getScaleIndex() - 1).label;
		// Coupling starts as AC, so seeing DC later proves it was sent.
		assertEquals("AC", dev.setting(":CH1:COUPling"));
		// Waits for a trace before taking the baseline height.
		RunningApp.waitFor(() -> ch1Height() > 0, 10000);
		int before = ch1Height();
		try {
			Ui.onEDT(() -> {
				scale.setSelectedIndex(idx - 1);
				coupling.setSelectedItem(IChannel.Coupling.DC);
				return null;
			});
			RunningApp.waitFor(() -> label.equalsIgnoreCase(dev.setting(":CH1:SCALe")), 5000);
			RunningApp.waitFor(() -> "DC".equalsIgnoreCase(dev.setting(":CH1:COUPling")), 5000);
			// The trace must grow by more than half; for example, a baseline of 80 rows must
			// exceed 120.
			RunningApp.waitFor(() -> ch1Height() > before * 3 / 2, 10000);
		} finally {
			Ui.onEDT(() -> {
				scale.setSelectedIndex(idx);
				coupling.setSelectedItem(IChannel.Coupling.AC);
				return null;
			});
		}
	}

	/** presses the info bar where it shows the colour rgb first */
	private static void pressInfoBar(int rgb) throws Exception {
		// Uses the first InfoPane in the main window's content pane.
		InfoPane ip = Ui.all(Platform.getMainWindow().getFrame().getContentPane(), InfoPane.class).get(0);
		// The image has the pane's size and is painted on the event thread.
		BufferedImage bi = new BufferedImage(ip.getWidth(), ip.getHeight(), BufferedImage.TYPE_INT_RGB);
		Ui.onEDT(() -> {
			Graphics2D g = bi.createGraphics();
			ip.paint(g);
			g.dispose();
			return null;
		});
		// Scans column by column, so the pixel found is the topmost one in the leftmost column
		// holding the colour.
		for (int x = 0; x < bi.getWidth(); x++)
			for (int y = 0; y < bi.getHeight(); y++)
				if (bi.getRGB(x, y) == rgb) {
					int px = x, py = y;
					Ui.onEDT(() -> {
						// Only a press is dispatched, at the found pixel in the pane's own
						// coordinates.
						ip.dispatchEvent(new MouseEvent(ip, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, px,
								py, 1, false, MouseEvent.BUTTON1));
						return null;
					});
					return;
				}
		// Fails when no pixel of the bar has the colour.
		throw new AssertionError("colour not in the info bar");
	}

	/** @return the rows between the highest and the lowest pixel of CH1's colour in the chart */
	private static int ch1Height() {
		MainWindow mw = (MainWindow) Platform.getMainWindow();
		BufferedImage bi;
		Rectangle r;
		try {
			// The chart image is taken on the event thread; the chart rectangle is read on the
			// calling thread.
			bi = Ui.onEDT(() -> mw.getChartScreenBufferedImage());
			r = mw.getChartScreen().getPaintContext().getChartRectangle();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The bounds sit 2 units inside the chart rectangle, then are scaled by Engine_DH.xRate
		// and yRate into image pixels.
		int x0 = (int) ((r.x + 2) * Engine_DH.xRate), x1 = (int) ((r.x + r.width - 2) * Engine_DH.xRate);
		int y0 = (int) ((r.y + 2) * Engine_DH.yRate), y1 = (int) ((r.y + r.height - 2) * Engine_DH.yRate);
		// Alpha is masked on both sides, so only the RGB parts are compared.
		int ch1 = WaveFormMain.getChannelRGB(0).getColor().getRGB() & 0xFFFFFF;
		int top = Integer.MAX_VALUE, bottom = -1;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if ((bi.getRGB(x, y) & 0xFFFFFF) == ch1) {
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
		// Returns 0 when no pixel matches; otherwise bottom minus top, for example 180 − 100 = 80.
		return bottom < 0 ? 0 : bottom - top;
	}
}
