package owon.vds.mvp.page.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.extension.math.CompositeWaveForm;
import owon.vds.uibase.draw.ScreenContext;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

import testutil.RunningApp;
import testutil.Ui;

/** The math page in the running program, connected to the device stand-in (run under Xvfb). */
public class MathPaneTest {

	@Test
	public void mathFFTAndXYAreShown() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		RunningApp.generatorToCh1();
		// 2 ms/div: FFT bins of some 30 Hz
		RunningApp.setTimebase("0.002");
		RunningApp.showChannels(0, 1);
		MathPane p = (MathPane) Ui.openPage(MathPage.Name);
		CComboBox a = (CComboBox) Ui.after(Ui.named(p, CLabel.class, "M.Math.SourceA"));
		CComboBox op = (CComboBox) Ui.after(Ui.named(p, CLabel.class, "M.Math.Operator"));
		CComboBox b = (CComboBox) Ui.after(Ui.named(p, CLabel.class, "M.Math.SourceB"));
		CCheckBox math = Ui.named(p, CCheckBox.class, MathPage.Name);
		CCheckBox fft = Ui.named(p, CCheckBox.class, "M.FFT.Name");
		CCheckBox xy = Ui.named(p, CCheckBox.class, "M.XY.Name");

		// CH1 + CH2
		Ui.onEDT(() -> {
			// Source A index 0 is CH1, operator index 0 is addition, and source B index 1 is CH2.
			a.setSelectedIndex(0);
			op.setSelectedIndex(0);
			b.setSelectedIndex(1);
			math.doClick();
			return null;
		});
		// A new package is awaited so the math trace is drawn before the chart is read.
		RunningApp.nextPackage(e -> true, 10000);
		int w = chart().getWidth();
		assertTrue("math trace across the chart", columns(CompositeWaveForm.MATH_COLOR.getRGB()) > w / 2);
		double[] v = cm.getCompositeWaveForm().getValues(false);
		// AC coupled: sine 1 Vpp + square 2 Vpp
		assertEquals("CH1+CH2 peak to peak (V)", 3.0,
				Arrays.stream(v).max().getAsDouble() - Arrays.stream(v).min().getAsDouble(), 0.25);
		// Math goes off and FFT comes on in the same event-thread step.
		Ui.onEDT(() -> {
			math.doClick();
			fft.doClick();
			return null;
		});
		RunningApp.waitFor(() -> "ON".equalsIgnoreCase(RunningApp.standIn().setting(":MATH:FFT")), 5000);
		RunningApp.nextPackage(e -> true, 10000);
		RunningApp.nextPackage(e -> true, 10000);
		// 0xFF66FF is the spectrum's colour; more than half the columns must hold it.
		assertTrue("spectrum drawn", columns(0xFF66FF) > w / 2);
		// No column may hold CH2's colour while the FFT is shown.
		assertEquals("only the FFT source is shown", 0, columns(ScreenContext.CHANNEL_COLORS.get(1).getRGB()));
		assertEquals("spectrum peak (Hz)", 1000, cm.getFFTView().getPeakFrequency(), 50);

		Ui.onEDT(() -> {
			fft.doClick();
			xy.doClick();
			return null;
		});
		RunningApp.waitFor(() -> "OFF".equalsIgnoreCase(RunningApp.standIn().setting(":MATH:FFT")), 5000);
		RunningApp.showChannels(0, 1);
		// 0x00FF00 is the XY figure's colour; a lower bar of 20 columns applies because a figure
		// spans less width than a trace.
		assertTrue("XY figure drawn", columns(0x00FF00) > 20);
		Ui.onEDT(() -> {
			xy.doClick();
			return null;
		});
	}

	private static BufferedImage chart() {
		return Platform.getMainWindow().getChartScreenBufferedImage();
	}

	/** the columns of the chart image holding a pixel of the colour. */
	private static int columns(int rgb) {
		// Each column is counted at most once, since the scan breaks at its first match; alpha is
		// masked on both sides.
		BufferedImage bi = chart();
		int n = 0;
		for (int x = 0; x < bi.getWidth(); x++)
			for (int y = 0; y < bi.getHeight(); y++)
				if ((bi.getRGB(x, y) & 0xFFFFFF) == (rgb & 0xFFFFFF)) {
					n++;
					break;
				}
		return n;
	}
}
