package owon.vds.base.function.measure;

/**
 * The measurement algorithms on one trace: sample times (ms) and values
 * (mV). Edges are found at the 10 %, 50 % and 90 % levels between the
 * minimum and maximum, with a hysteresis of 10 % of the peak-to-peak value.
 * Values that the trace cannot give (no edge, no full period) are NaN.
 */
public class WaveMeasure {
	private final double[] t;
	private final double[] v;
	/** the number of samples */
	private final int n;
	private double max = Double.NaN, min = Double.NaN;
	/** times of the rising and falling crossings of the 50 % level. */
	private double[] rises = new double[0], falls = new double[0];

	public WaveMeasure(double[] t_mS, double[] v_mV) {
		t = t_mS;
		v = v_mV;
		n = Math.min(t.length, v.length);
		if (n == 0) {
			return;
		}
		max = min = v[0];
		for (int i = 1; i < n; i++) {
			max = Math.max(max, v[i]);
			min = Math.min(min, v[i]);
		}
		rises = crossings(level(0.5), true);
		falls = crossings(level(0.5), false);
	}

	private double level(double frac) {
		return min + (max - min) * frac;
	}

	/** times the trace crosses lv upwards (or downwards), interpolated between samples. */
	private double[] crossings(double lv, boolean up) {
		double hyst = (max - min) * 0.1;
		if (!(hyst > 0)) {
			return new double[0];
		}
		double[] out = new double[n];
		int c = 0;
		//armed once the trace has been on the other side beyond the hysteresis.
		boolean armed = false;
		for (int i = 0; i < n; i++) {
			double d = up ? v[i] - lv : lv - v[i];
			if (d < -hyst / 2) {
				armed = true;
			} else if (armed && d >= 0 && i > 0) {
				double d0 = up ? v[i - 1] - lv : lv - v[i - 1];
				double f = d0 < 0 ? -d0 / (d - d0) : 0;
				out[c++] = t[i - 1] + (t[i] - t[i - 1]) * f;
				armed = false;
			}
		}
		return java.util.Arrays.copyOf(out, c);
	}

	/** time of the first whole edge from the 10 % to the 90 % level (falling: 90 % to 10 %), in ms. */
	private double edgeTime(boolean up) {
		double lo = level(up ? 0.1 : 0.9), hi = level(up ? 0.9 : 0.1);
		double[] a = crossings(lo, up), b = crossings(hi, up);
		for (double ta : a) {
			for (double tb : b) {
				if (tb >= ta) {
					double[] mids = up ? rises : falls;
					for (double m : mids) {
						if (m >= ta && m <= tb) {
							return tb - ta;
						}
					}
					break;
				}
			}
		}
		return Double.NaN;
	}

	public double getMax() {
		return max;
	}

	public double getMin() {
		return min;
	}

	public double getPkPk() {
		return max - min;
	}

	/**
	 * top minus base: the most frequent values of the upper and lower half of
	 * the range (flat tops of a pulse); max and min when a half has no such plateau.
	 */
	public double getAmplitude() {
		if (n == 0 || !(max > min)) {
			return getPkPk();
		}
		int bins = 100;
		int[] h = new int[bins];
		for (int i = 0; i < n; i++) {
			h[Math.min(bins - 1, (int) ((v[i] - min) / (max - min) * bins))]++;
		}
		int top = bins - 1, base = 0;
		for (int i = bins / 2; i < bins; i++) {
			if (h[i] > h[top]) {
				top = i;
			}
		}
		for (int i = 0; i < bins / 2; i++) {
			if (h[i] > h[base]) {
				base = i;
			}
		}
		double w = (max - min) / bins;
		double vt = h[top] > n / 20 ? min + (top + 0.5) * w : max;
		double vb = h[base] > n / 20 ? min + (base + 0.5) * w : min;
		return vt - vb;
	}

	public double getMean() {
		double s = 0;
		for (int i = 0; i < n; i++) {
			s += v[i];
		}
		return n == 0 ? Double.NaN : s / n;
	}

	public double getRms() {
		double s = 0;
		for (int i = 0; i < n; i++) {
			s += v[i] * v[i];
		}
		return n == 0 ? Double.NaN : Math.sqrt(s / n);
	}

	/** mean distance of successive rising crossings, in ms. */
	public double getPeriod() {
		if (rises.length < 2) {
			return Double.NaN;
		}
		return (rises[rises.length - 1] - rises[0]) / (rises.length - 1);
	}

	public double getFrequency_Hz() {
		double p = getPeriod();
		return 1000 / p;
	}

	/** from a rising crossing to the next falling one, in ms. */
	public double getPWidth() {
		return width(rises, falls);
	}

	/** from a falling crossing to the next rising one, in ms. */
	public double getNWidth() {
		return width(falls, rises);
	}

	private static double width(double[] from, double[] to) {
		for (double a : from) {
			for (double b : to) {
				if (b > a) {
					return b - a;
				}
			}
		}
		return Double.NaN;
	}

	public double getPDuty() {
		return getPWidth() / getPeriod() * 100;
	}

	public double getNDuty() {
		return getNWidth() / getPeriod() * 100;
	}

	public double getRiseTime() {
		return edgeTime(true);
	}

	public double getFallTime() {
		return edgeTime(false);
	}

	/** first rising crossing of the 50 % level, ms; NaN without one. */
	public double getFirstRise() {
		return rises.length == 0 ? Double.NaN : rises[0];
	}

	/**
	 * delay from this trace to another: from the first rising crossing here to
	 * the nearest rising crossing of the other, in ms (negative when it is earlier).
	 */
	public double getDelayTo(WaveMeasure other) {
		double a = getFirstRise();
		double best = Double.NaN;
		for (double b : other.rises) {
			if (Double.isNaN(best) || Math.abs(b - a) < Math.abs(best)) {
				best = b - a;
			}
		}
		return Double.isNaN(a) ? Double.NaN : best;
	}

	public double get(MeasureT mt) {
		switch (mt) {
		case Frequency:
			return getFrequency_Hz();
		case Period:
			return getPeriod();
		case Average:
			return getMean();
		case PKPK:
			return getPkPk();
		case Max:
			return getMax();
		case Min:
			return getMin();
		case Amplitude:
			return getAmplitude();
		case Vrms:
			return getRms();
		case RiseTime:
			return getRiseTime();
		case FallTime:
			return getFallTime();
		case PWidth:
			return getPWidth();
		case NWidth:
			return getNWidth();
		case PDuty:
			return getPDuty();
		case NDuty:
			return getNDuty();
		default:
			return Double.NaN;
		}
	}
}
