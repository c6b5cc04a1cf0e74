package owon.vds.extension.math;

import java.beans.PropertyChangeSupport;

import owon.vds.base.util.Pref;
import owon.vds.uibase.GDefine;

/**
 * Settings of the math trace: on/off, the two source channels, the operation,
 * the vertical scale (a 1-2-5 step around the sources' scale) and position.
 */
public class MathControl {
	/** the operation that makes the math trace of sources A and B. */
	public enum Operator {
		ADD("+"), SUB("-"), MUL("\u00d7"), DIV("\u00f7");

		public final String sign;

		Operator(String sign) {
			this.sign = sign;
		}

		public double apply(double a, double b) {
			switch (this) {
			case ADD:
				return a + b;
			case SUB:
				return a - b;
			case MUL:
				return a * b;
			default:
				// A zero divisor gives NaN for any a, never an infinity.
				return b == 0 ? Double.NaN : a / b;
			}
		}

		@Override
		public String toString() {
			return sign;
		}
	}

	/** how far the scale index may move from the default scale, both ways. */
	public static final int SCALE_STEPS = 6;

	private PropertyChangeSupport pcs;
	private int channels;
	private boolean on;
	private int sourceA = 0;
	private int sourceB = 1;
	private Operator operator = Operator.ADD;
	/** 1-2-5 steps from the default scale; positive = more units per div. */
	private int scaleStep;
	/** vertical position of the math baseline, in 8-bit points (25 per div). */
	private int position;

	public MathControl(PropertyChangeSupport pcs, int channels) {
		this.pcs = pcs;
		this.channels = channels;
	}

	public void load(Pref p, boolean factory) {
		// Every field is reset first, so any setting that is absent or out of range in p keeps
		// this default.
		on = false;
		sourceA = 0;
		// With a single channel, both sources default to channel 0.
		sourceB = Math.min(1, channels - 1);
		operator = Operator.ADD;
		scaleStep = 0;
		position = 0;
		if (factory) {
			return;
		}
		on = p.loadBoolean("Math.on");
		int a = p.loadInt("Math.sourceA"), b = p.loadInt("Math.sourceB");
		if (a >= 0 && a < channels) {
			sourceA = a;
		}
		// sourceB is replaced only when the key is present and names an existing channel.
		if (p.getProperty("Math.sourceB") != null && b >= 0 && b < channels) {
			sourceB = b;
		}
		int op = p.loadInt("Math.operator");
		// Stored by ordinal, so reordering the enum changes the meaning of saved settings.
		if (op >= 0 && op < Operator.values().length) {
			operator = Operator.values()[op];
		}
		if (p.getProperty("Math.scaleStep") != null) {
			int s = p.loadInt("Math.scaleStep");
			// An out-of-range step falls back to 0 rather than to the nearest limit: 9 becomes 0,
			// while -6 is kept.
			scaleStep = Math.abs(s) <= SCALE_STEPS ? s : 0;
		}
		if (p.getProperty("Math.position") != null) {
			// Clamped to plus or minus HalfAREA_PIXEL_HEIGHT, the same range setPosition enforces.
			position = Math.max(-GDefine.HalfAREA_PIXEL_HEIGHT, Math.min(GDefine.HalfAREA_PIXEL_HEIGHT, p.loadInt("Math.position")));
		}
	}

	public void persist(Pref p) {
		p.persistBoolean("Math.on", on);
		p.persistInt("Math.sourceA", sourceA);
		p.persistInt("Math.sourceB", sourceB);
		p.persistInt("Math.operator", operator.ordinal());
		p.persistInt("Math.scaleStep", scaleStep);
		p.persistInt("Math.position", position);
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
		changed();
	}

	public int getSourceA() {
		return sourceA;
	}

	public void setSourceA(int ch) {
		sourceA = ch;
		changed();
	}

	public int getSourceB() {
		return sourceB;
	}

	public void setSourceB(int ch) {
		sourceB = ch;
		changed();
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator op) {
		operator = op;
		changed();
	}

	public int getScaleStep() {
		return scaleStep;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int pos) {
		position = Math.max(-GDefine.HalfAREA_PIXEL_HEIGHT, Math.min(GDefine.HalfAREA_PIXEL_HEIGHT, pos));
		changed();
	}

	private void changed() {
		// The old value is null, so both events fire on every call, even when nothing actually
		// changed.
		pcs.firePropertyChange("MATH_CHANGE", null, this);
		pcs.firePropertyChange("REPAINT_CHARTSCREEN", null, null);
	}
}
