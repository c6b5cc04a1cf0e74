package owon.vds.extension.math;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import owon.vds.base.util.Pref;
import owon.vds.base.util.format.UnitConversionUtil;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;
import owon.vds.extension.marker.Axis;
import owon.vds.extension.marker.CursorSet;
import owon.vds.model.aspect.UIContract;

/**
 * Frequency domain cursors of the FFT view: Axis.X gives the frequencies and
 * their difference, Axis.Y the levels (Vrms or dBV) and their difference.
 */
public class FFTCursorControl extends CursorSet implements ExtensionContract.ExtMVP {
	private UIContract.UIContext vc;
	/** scale of the spectrum being drawn: frequency at the right edge, level at the top, level span. */
	private double spanHz = 1, topLevel, levelSpan = 1;
	private boolean dB;

	public FFTCursorControl() {
		super("Marker.Freq");
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		load(p, factory);
	}

	@Override
	public void onPersist(Pref p) {
		persist(p);
	}

	@Override
	public void onBindUI(UIContract.UIContext vc, Engine_DH engine) {
		this.vc = vc;
	}

	/**
	 * draws the cursors over a spectrum.
	 * @param spanHz frequency at the right edge (left edge is 0 Hz)
	 * @param topLevel level at the top edge (Vrms or dBV)
	 * @param levelSpan level from the top to the bottom edge
	 */
	public void drawFFTCursor(Graphics2D g2d, Rectangle r, double spanHz, double topLevel, double levelSpan,
			boolean dB) {
		this.spanHz = spanHz;
		this.topLevel = topLevel;
		this.levelSpan = levelSpan;
		this.dB = dB;
		drawCursors(g2d, r, Color.CYAN);
	}

	public double frequencyAt(double p) {
		return p * spanHz;
	}

	public double levelAt(double p) {
		return topLevel - p * levelSpan;
	}

	private String level(double v) {
		return dB ? String.format("%.2fdBV", v) : UnitConversionUtil.getSimplifiedVoltLabel_mV(v * 1000) + "rms";
	}

	@Override
	protected String[] labels(Axis axis, double p0, double p1) {
		if (axis == Axis.X) {
			double f0 = frequencyAt(p0), f1 = frequencyAt(p1);
			return new String[] { "F1: " + UnitConversionUtil.getSimplifiedFrequencyLabel_Hz(f0),
					"F2: " + UnitConversionUtil.getSimplifiedFrequencyLabel_Hz(f1),
					"\u0394F: " + UnitConversionUtil.getSimplifiedFrequencyLabel_Hz(Math.abs(f1 - f0)) };
		}
		double l0 = levelAt(p0), l1 = levelAt(p1);
		String d = dB ? String.format("%.2fdB", Math.abs(l1 - l0)) : level(Math.abs(l1 - l0));
		return new String[] { "L1: " + level(l0), "L2: " + level(l1), "\u0394L: " + d };
	}
}
