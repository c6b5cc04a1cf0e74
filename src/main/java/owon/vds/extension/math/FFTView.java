package owon.vds.extension.math;

import instr.context.scope.IFFTControl;
import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.nio.IntBuffer;
import java.util.List;
import java.util.ResourceBundle;

import owon.vds.base.fft.ComplexD;
import owon.vds.base.fft.FFTFunctionD;
import owon.vds.base.fft.Windowing;
import owon.vds.base.fft.WndType;
import owon.vds.base.util.Pref;
import owon.vds.base.util.format.UnitConversionUtil;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.aspect.UIContract;
import owon.vds.model.comm.wf2.data.WaveFormFFT;
import owon.vds.uibase.aspect.Decorate;
import owon.vds.uibase.draw.ScreenContext;

/**
 * The spectrum of the FFT source channel, computed on the PC from the FFT
 * section of the waveform package: the chosen window, an in-place FFT, and
 * the levels in Vrms or dBV over a frequency scale of 10 divisions from 0 Hz
 * to half the sample rate (a division is the FFT scale, sample rate / 20).
 */
public class FFTView implements ExtensionContract.ExtMVP, Decorate {
	public static final int HDIVS = 10, VDIVS = 10;
	/** 16-bit sample points per vertical division. */
	private static final double ADC16_PER_DIV = 25 * 256;
	private static final int MAX_LEN = 65536;

	private ExtensionGroup_CM cm;
	private UIContract.UIContext vc;
	private Windowing wnd = new Windowing();
	private ComplexD[] td = new ComplexD[0];
	private String title = "FFT";

	/** last spectrum: level of each bin in Vrms, bin width in Hz. */
	private double[] vrms;
	private double binHz;
	private int channel;
	/** volts per vertical division of the Vrms scale. */
	private double voltPerDiv = 1;
	/** dBV at the top edge of the chart. */
	private int topdBV = 20;

	public FFTView(ExtensionGroup_CM cm) {
		this.cm = cm;
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		vrms = null;
		int t = p.loadInt("FFT.dBVTop");
		topdBV = factory || t < -100 || t > 100 || p.getProperty("FFT.dBVTop") == null ? 20 : t;
		updateYScaleRate();
	}

	@Override
	public void onPersist(Pref p) {
		//the FFT settings themselves are persisted by the scope's FFT control.
		p.persistInt("FFT.dBVTop", topdBV);
	}

	@Override
	public void onBindUI(UIContract.UIContext vc, Engine_DH engine) {
		this.vc = vc;
	}

	public void localize(ResourceBundle rb) {
		if (rb != null && rb.containsKey("M.FFT.Name")) {
			title = rb.getString("M.FFT.Name");
		}
	}

	/** the Vrms scale follows the source channel's V/div and the FFT vertical zoom (X1..X10). */
	public void updateYScaleRate() {
		computeYScale();
		cm.pcs.firePropertyChange("REPAINT_CHARTSCREEN", null, null);
	}

	private void computeYScale() {
		IScope scope = cm.getScope();
		IFFTControl fc = scope.getFFTControl();
		int ch = fc.getFFTchl();
		if (ch < 0 || ch >= scope.getChannelsNumber()) {
			ch = 0;
		}
		IScopeChannel c = scope.getScopeChannels().get(ch);
		int zi = fc.getFftscaleIdx();
		int zoom = zi >= 0 && zi < IFFTControl.SCALES_VALUE.length ? IFFTControl.SCALES_VALUE[zi] : 1;
		voltPerDiv = c.getVoltValue() / 1000.0 / zoom;
	}

	/** the window that IFFTControl.getFFTwnd() names. */
	private WndType getWndType() {
		int i = cm.getFFTControl().getFFTwnd();
		WndType[] ws = WndType.values();
		return i >= 0 && i < ws.length ? ws[i] : WndType.Rectangle;
	}

	/**
	 * computes the spectrum of the FFT source from the last FFT data.
	 * @return levels in Vrms per bin, or null without data
	 */
	public double[] compute() {
		WaveFormFFT wf = cm.getWaveFormModel().getWaveFormFFT();
		wf.newData = false;
		IFFTControl fc = cm.getFFTControl();
		channel = fc.getFFTchl();
		List<Double> freqs = wf.getScaleFreqList();
		//both come with the first parsed package.
		IntBuffer ib = freqs == null || freqs.isEmpty() ? null : wf.getFFT_Buffer(channel);
		if (ib == null) {
			vrms = null;
			return null;
		}
		int n = ib.remaining();
		int len = Integer.highestOneBit(Math.min(n, MAX_LEN));
		if (len < 8) {
			vrms = null;
			return null;
		}
		int[] adc = new int[n];
		ib.duplicate().get(adc);
		int[] wadc = new int[len];
		wnd.windowsGenerate(len);
		wnd.setWndType(getWndType());
		wnd.wnding(adc, 0, n, wadc, 0, len);
		if (td.length != len) {
			td = new ComplexD[len];
			for (int i = 0; i < len; i++) {
				td[i] = new ComplexD();
			}
		}
		FFTFunctionD.fft_adc(wadc, 0, len, td);

		IScopeChannel c = cm.getScope().getScopeChannels().get(channel);
		double vdiv = c.getVoltValue() / 1000.0;
		int half = len / 2;
		double[] lv = new double[half];
		for (int k = 0; k < half; k++) {
			double mag = Math.hypot(td[k].re, td[k].im) / len * (k == 0 ? 1 : 2);
			double peakV = mag / ADC16_PER_DIV * vdiv;
			lv[k] = k == 0 ? peakV : peakV / Math.sqrt(2);
		}
		double fsHz = freqs.get(wf.getCurScaleIdx()) * 20 * 1e6;
		binHz = fsHz / len;
		vrms = lv;
		return lv;
	}

	/** frequency of the highest bin above DC, in Hz; NaN without a spectrum. */
	public double getPeakFrequency() {
		if (vrms == null) {
			return Double.NaN;
		}
		int best = 1;
		for (int k = 2; k < vrms.length; k++) {
			if (vrms[k] > vrms[best]) {
				best = k;
			}
		}
		return best * binHz;
	}

	public double getBinHz() {
		return binHz;
	}

	private boolean isdB() {
		return cm.getFFTControl().getFftvaluetype() == 1;
	}

	private double dBPerDiv() {
		int i = cm.getFFTControl().getFftscaleIdx();
		return i >= 0 && i < IFFTControl.dBValuePerDiv.length ? IFFTControl.dBValuePerDiv[i] : 20;
	}

	@Override
	public void adjustView(ScreenContext context, Rectangle r) {
		computeYScale();
	}

	@Override
	public void paintView(Graphics2D g2d, ScreenContext context, Rectangle r) {
		if (!cm.getFFTControl().isFFTon()) {
			return;
		}
		if (cm.getWaveFormModel().getWaveFormFFT().newData || vrms == null) {
			compute();
		}
		Color c = g2d.getColor();
		g2d.setColor(Color.DARK_GRAY);
		for (int i = 1; i < HDIVS; i++) {
			int x = r.x + r.width * i / HDIVS;
			g2d.drawLine(x, r.y, x, r.y + r.height);
		}
		for (int i = 1; i < VDIVS; i++) {
			int y = r.y + r.height * i / VDIVS;
			g2d.drawLine(r.x, y, r.x + r.width, y);
		}
		g2d.drawRect(r.x, r.y, r.width, r.height);
		boolean dB = isdB();
		double span = binHz * (vrms == null ? 0 : vrms.length);
		double levelSpan = dB ? dBPerDiv() * VDIVS : voltPerDiv * VDIVS;
		double top = dB ? topdBV : levelSpan;
		g2d.setColor(Color.WHITE);
		String scale = span > 0 ? UnitConversionUtil.getSimplifiedFrequencyLabel_Hz(span / HDIVS) + "/div" : "";
		String level = dB ? String.format("%.0fdB/div", dBPerDiv())
				: UnitConversionUtil.getSimplifiedVoltLabel_mV(voltPerDiv * 1000) + "rms/div";
		g2d.drawString(title + " " + cm.getScope().getScopeChannels().get(channel).getName() + "  " + scale + "  "
				+ level, r.x + 4, r.y + r.height - 4);
		if (vrms != null) {
			g2d.setColor(new Color(0xFF66FF));
			int n = vrms.length;
			int[] xs = new int[n], ys = new int[n];
			for (int k = 0; k < n; k++) {
				xs[k] = r.x + (int) ((long) k * r.width / n);
				double l = dB ? 20 * Math.log10(Math.max(vrms[k], 1e-9)) : vrms[k];
				double y = r.y + (top - l) / levelSpan * r.height;
				ys[k] = (int) Math.max(r.y, Math.min(r.y + r.height, y));
			}
			g2d.drawPolyline(xs, ys, n);
		}
		g2d.setColor(c);
		cm.fftctr.drawFFTCursor(g2d, r, span, top, levelSpan, dB);
	}
}
