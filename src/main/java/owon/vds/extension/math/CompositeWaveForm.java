package owon.vds.extension.math;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.nio.IntBuffer;

import owon.vds.base.util.Pref;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.aspect.UIContract;
import owon.vds.model.comm.wf2.data.WaveFormMath;
import owon.vds.uibase.GDefine;
import owon.vds.uibase.draw.LineUtil;
import owon.vds.uibase.draw.ScreenContext;

/**
 * The math trace: source A (op) source B of the latest frames, computed in
 * volts point by point and drawn in the main and zoom views on its own scale.
 */
public class CompositeWaveForm implements ExtensionContract.ExtMVP {
	public static final Color MATH_COLOR = new Color(0x66FF99);
	/** 8-bit points of a trace that lie within the chart, each way from the baseline. */
	private static final int LIMIT = 4 * GDefine.HalfAREA_PIXEL_HEIGHT;

	private ExtensionGroup_CM cm;
	private MathControl mc;
	private UIContract.UIContext vc;
	/** [0] main view, [1] zoom view. */
	private final double[][] values = new double[2][];
	private final boolean[] dirty = new boolean[2];

	public CompositeWaveForm(ExtensionGroup_CM cm) {
		this.cm = cm;
		mc = new MathControl(cm.pcs, cm.getAllChannelsNumber());
	}

	public MathControl getMathControl() {
		return mc;
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		mc.load(p, factory);
		dirty[0] = dirty[1] = true;
	}

	@Override
	public void onPersist(Pref p) {
		mc.persist(p);
	}

	@Override
	public void onBindUI(UIContract.UIContext vc, Engine_DH engine) {
		this.vc = vc;
	}

	/** the chart changed: compute again from the last frames, whose sources may have changed scale meanwhile. */
	public void adjustView(ScreenContext pc, Rectangle bound) {
		dirty[pc.onZoomView ? 1 : 0] = true;
	}

	public void paintView(Graphics2D g2d, ScreenContext pc, Rectangle r) {
		if (!mc.isOn()) {
			return;
		}
		boolean zoom = pc.onZoomView;
		if (zoom && !cm.getScope().getScopeAcquisition().getZoomOnOff()) {
			return;
		}
		WaveFormMath wm = getWaveFormMath(zoom);
		if (wm.needcalc || dirty[zoom ? 1 : 0]) {
			calculate(zoom);
		}
		if (values[zoom ? 1 : 0] == null) {
			return;
		}
		Color c = g2d.getColor();
		g2d.setColor(MATH_COLOR);
		wm.paintWaveforms(g2d, pc, r);
		g2d.setColor(c);
	}

	/** the label "M" at the math baseline on the left of the chart. */
	public void paintItem(Graphics2D g2d, ScreenContext pc, Rectangle r, ExtensionGroup_CM cm, boolean selected) {
		if (!mc.isOn()) {
			return;
		}
		int hcenter = pc.onZoomView ? pc.getHcenterZoom() : pc.getHcenterMain();
		double vrate = pc.onZoomView ? pc.getVrateMathZoom() : pc.getVrateMathMain();
		int yb = hcenter - (int) (mc.getPosition() * vrate);
		Color c = g2d.getColor();
		g2d.setColor(MATH_COLOR);
		LineUtil.paintChannelLabel(yb, r.y, r.y + r.height, g2d, "M", 2, selected);
		g2d.setColor(c);
	}

	/**
	 * computes the math trace from the last frames of the view and hands its
	 * points to the view's WaveFormMath for drawing.
	 * @return the values in the operator's unit (V, V², ratio), or null without both sources
	 */
	public double[] calculate(boolean zoom) {
		int v = zoom ? 1 : 0;
		WaveFormMath wm = getWaveFormMath(zoom);
		wm.needcalc = false;
		dirty[v] = false;
		int ca = mc.getSourceA(), cb = mc.getSourceB();
		int[] a = wm.getDataBuffer(ca);
		int[] b = wm.getDataBuffer(cb);
		int[] x = wm.getXpointsBuffer(ca);
		if (a == null || b == null || x == null) {
			values[v] = null;
			return null;
		}
		int n = Math.min(Math.min(a.length, b.length), x.length);
		double va = voltPerDiv(ca, wm.getVoltbaseIndex(ca)), vb = voltPerDiv(cb, wm.getVoltbaseIndex(cb));
		MathControl.Operator op = mc.getOperator();
		double[] res = new double[n];
		for (int i = 0; i < n; i++) {
			double ya = a[i] * va / GDefine.PIXELS_PER_DIV;
			double yb = b[i] * vb / GDefine.PIXELS_PER_DIV;
			res[i] = op.apply(ya, yb);
		}
		double scale = stepScale(defaultScale(op, va, vb), mc.getScaleStep());
		int[] pix = new int[n];
		for (int i = 0; i < n; i++) {
			double p = Double.isNaN(res[i]) ? 0 : res[i] / scale * GDefine.PIXELS_PER_DIV;
			pix[i] = (int) Math.round(Math.max(-LIMIT, Math.min(LIMIT, p))) + mc.getPosition();
		}
		int[] xp = x.length == n ? x : java.util.Arrays.copyOf(x, n);
		wm.createDrawthing(xp, IntBuffer.wrap(pix));
		values[v] = res;
		return res;
	}

	/** the last computed values of the main (false) or zoom (true) view. */
	public double[] getValues(boolean zoom) {
		return values[zoom ? 1 : 0];
	}

	private WaveFormMath getWaveFormMath(boolean zoom) {
		return zoom ? cm.getWaveFormModel().getWaveFormMathZoom() : cm.getWaveFormModel().getWaveFormMath();
	}

	/** volts per division of a channel at the scale its frame was taken with. */
	private double voltPerDiv(int ch, int vbIdx) {
		IScope scope = cm.getScope();
		IScopeChannel c = scope.getScopeChannels().get(ch);
		double mv = c.getVoltValue();
		if (vbIdx >= 0 && vbIdx != c.getScaleIndex()) {
			mv *= scope.getScopeOptions().ratioOfVoltagebase(vbIdx, c.getScaleIndex()).doubleValue();
		}
		return mv / 1000.0;
	}

	private static double defaultScale(MathControl.Operator op, double va, double vb) {
		switch (op) {
		case MUL:
			return va * vb;
		case DIV:
			return va / vb;
		default:
			return Math.max(va, vb);
		}
	}

	/** the 1-2-5 value nearest to v, moved by steps. */
	static double stepScale(double v, int steps) {
		if (!(v > 0)) {
			return 1;
		}
		int[] m = { 1, 2, 5 };
		double lg = Math.log10(v);
		int best = 0;
		double bestd = Double.MAX_VALUE;
		int e0 = (int) Math.floor(lg);
		for (int e = e0 - 1; e <= e0 + 1; e++) {
			for (int i = 0; i < 3; i++) {
				double d = Math.abs(Math.log10(m[i]) + e - lg);
				if (d < bestd - 1e-9) {
					bestd = d;
					best = e * 3 + i;
				}
			}
		}
		best += steps;
		int e = Math.floorDiv(best, 3);
		return m[Math.floorMod(best, 3)] * Math.pow(10, e);
	}
}
