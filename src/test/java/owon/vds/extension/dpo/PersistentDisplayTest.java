package owon.vds.extension.dpo;

import static org.junit.Assert.assertEquals;

import instr.context.scope.IScopeChannel;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import testutil.RunningApp;
import vds.impl.SubmitorFactory;

public class PersistentDisplayTest {

	/** groups of adjacent rows of the chart image that are mostly CH1 red: the flat CH1 traces. */
	private static List<Integer> redLines(BufferedImage bi) {
		List<Integer> lines = new ArrayList<>();
		int last = -10;
		for (int y = 0; y < bi.getHeight(); y++) {
			int n = 0;
			for (int x = 0; x < bi.getWidth(); x++) {
				int c = bi.getRGB(x, y);
				// A pixel counts as CH1 when red is above 180 and green and blue are below 80.
				if (((c >> 16) & 0xFF) > 180 && ((c >> 8) & 0xFF) < 80 && (c & 0xFF) < 80) {
					n++;
				}
			}
			// A row counts only when over a third of its width is red, as for a flat trace across
			// the chart.
			if (n > bi.getWidth() / 3) {
				// Red rows within 3 pixels of the previous one are the same thick trace. Starting
				// last at -10 makes the first red row always count.
				if (y - last > 3) {
					lines.add(y);
				}
				last = y;
			}
		}
		return lines;
	}

	/** the chart once CH1 is drawn at the offset, after a reset of the kept traces if asked. */
	private static List<Integer> chart(ExtensionGroup_CM cm, IScopeChannel ch1, int offset, boolean reset)
			throws Exception {
		RunningApp.onEDT(() -> ch1.setOffset(offset));
		// This waits until a package was taken at the new offset, so the chart is not read before
		// the change reaches the data.
		RunningApp.nextPackage(e -> RunningApp.frame(e.wfpack.lastFrames(), 0) != null
				&& RunningApp.frame(e.wfpack.lastFrames(), 0).before_stop_offset == offset, 10000);
		if (reset) {
			RunningApp.onEDT(() -> cm.getResetPersistenceRunnable().run());
		}
		// One more package makes the chart reflect the reset.
		RunningApp.nextPackage(e -> true, 10000);
		return redLines(Platform.getMainWindow().getChartScreenBufferedImage());
	}

	@Test
	public void infinitePersistenceKeepsEarlierTracesUntilReset() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		// CH1 without the generator is a flat line at its position
		SubmitorFactory.reInit().command(":FUNCtion:OUTPut OFF");
		RunningApp.showChannels(0);
		IScopeChannel ch1 = cm.getScope().getScopeChannels().get(0);
		int pos = ch1.getOffset();
		// The last persistence mode is used as the infinite one.
		RunningApp.onEDT(() -> cm.displayControl.setPersistence(PersistentDisplay.MODES.length - 1));
		try {
			// The trace is reset at 50, so one line is seen. Moving to -50 without a reset shows
			// the old and new lines. A reset at -50 leaves one.
			assertEquals(1, chart(cm, ch1, 50, true).size());
			assertEquals(2, chart(cm, ch1, -50, false).size());
			assertEquals(1, chart(cm, ch1, -50, true).size());
		} finally {
			// Persistence and the CH1 position are restored for whatever runs next in the same
			// program.
			RunningApp.onEDT(() -> {
				cm.displayControl.setPersistence(0);
				ch1.setOffset(pos);
			});
		}
	}
}
