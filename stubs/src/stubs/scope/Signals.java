/*
 * Part of the stand-in for the OWON VDS oscilloscope (see ScopeStandIn): what the stand-in's channels see and
 * how each channel's front end shows it. CH1 is wired to the stand-in's own function generator (":FUNCtion..."
 * settings); CH2..CH4 carry fixed test signals; a channel that a displayed decode bus or a CAN/LIN trigger
 * listens to carries the bus test traffic instead. The front end applies coupling, probe, volts/div,
 * 20 MHz bandwidth limit, 50 ohm input and inversion, giving divisions on screen.
 */
package stubs.scope;

import java.util.Locale;
import java.util.Map;

final class Signals {

	/** Fixed test signals: frequency (Hz), low and high level (V) and shape of CH2, CH3, CH4. */
	static final double[] TEST_FREQ = { 0, 1000, 5000, 20000 };
	static final double[] TEST_LOW = { 0, 0, -1.5, -0.3 };
	static final double[] TEST_HIGH = { 0, 2, 1.5, 0.3 };
	static final String[] TEST_SHAPE = { "", "SQUARE", "RAMP", "SINE" };

	/** ADC units per division in the waveform package. */
	static final int PER_DIV = 6400;

	final Map<String, String> s;
	final int channels;
	private final BusTraffic[] bus = new BusTraffic[4];
	/** Front end of each channel, read once from the settings. */
	private final String[] coupling = new String[4];
	private final boolean[] bwLimit = new boolean[4], fifty = new boolean[4], inverse = new boolean[4];
	private final double[] vpd = new double[4], offset = new double[4], freq = new double[4], mean = new double[4];
	private final int[] scale = new int[4];
	/** Generator (CH1) settings, read once. */
	private final boolean genOn;
	private final String genShape;
	private final double genAmpl, genOffset, genFreq, genSym, genDuty;
	private final double[] busLow = new double[4], busHigh = new double[4];

	/** @param s a snapshot of the device's settings (canonical node → value) */
	Signals(Map<String, String> s, int channels) {
		this.s = s;
		this.channels = channels;
		genOn = !get(":FUNC:OUTP").equalsIgnoreCase("OFF") && !get(":MULT:SEL").toUpperCase(Locale.ROOT).startsWith("EXT");
		genShape = get(":FUNC").toUpperCase(Locale.ROOT);
		genAmpl = Math.abs(num(":FUNC:AMPL", 1));
		genOffset = num(":FUNC:OFFS", 0);
		genFreq = num(":FUNC:FREQ", 1000);
		genSym = Math.min(1, Math.max(0, num(":FUNC:RAMP:SYMM", 50) / 100));
		genDuty = Math.min(1, Math.max(0, num(":FUNC:PULS:DTYC", 50) / 100));
		String trgMode = get(":TRIG:SING:MODE").toUpperCase(Locale.ROOT);
		if (trgMode.equals("CAN") || trgMode.equals("LIN")) {
			route(":TRIG:SING:" + trgMode, trgMode);
		}
		for (int b = 2; b >= 1; b--) {
			if (isOn(":BUS" + b + ":DISP")) {
				String mode = get(":BUS" + b + ":MODE").toUpperCase(Locale.ROOT);
				route(":BUS" + b + ":" + mode, mode);
			}
		}
		for (int ch = 0; ch < channels; ch++) {
			String c = ch(ch);
			coupling[ch] = get(c + ":COUPling").toUpperCase(Locale.ROOT);
			bwLimit[ch] = get(c + ":BANDWIDTH").equalsIgnoreCase("20M");
			fifty[ch] = get(c + ":IMPedance").toUpperCase(Locale.ROOT).startsWith("FIF");
			inverse[ch] = isOn(c + ":INVErse");
			int i = Scpi.indexOf(Scpi.VOLTS, get(c + ":SCALe"));
			scale[ch] = i < 0 ? 9 : i;
			double p = num(c + ":PROBe", 1);
			vpd[ch] = Scpi.VOLTS_MV[scale[ch]] / 1000.0 * (p > 0 ? p : 1);
			offset[ch] = num(c + ":OFFSet", 0);
			freq[ch] = computeFrequency(ch);
			mean[ch] = computeMean(ch);
		}
	}

	private void route(String prefix, String mode) {
		int ch = channelOf(get(prefix + ":SOUR"));
		if (ch < 0 || ch >= channels) {
			return;
		}
		boolean can = mode.equals("CAN");
		bus[ch] = new BusTraffic(can, num(prefix + ":BAUD", can ? 125000 : 19200));
		String stype = get(prefix + ":STYP").toUpperCase(Locale.ROOT);
		if (can) {
			busLow[ch] = stype.equals("RXTX") ? 0 : stype.equals("CANL") ? 1.5 : 3.5;
			busHigh[ch] = stype.equals("RXTX") ? 3.3 : 2.5;
		} else {
			busLow[ch] = stype.startsWith("INV") ? 5 : 0;
			busHigh[ch] = stype.startsWith("INV") ? 0 : 5;
		}
	}

	/** The bus traffic on a channel, or null. */
	BusTraffic bus(int ch) {
		return bus[ch];
	}

	String get(String node) {
		String v = s.get(Scpi.canonical(node));
		return v == null ? "" : v;
	}

	boolean isOn(String node) {
		return "ON".equalsIgnoreCase(get(node).trim());
	}

	double num(String node, double def) {
		try {
			return Scpi.number(get(node));
		} catch (RuntimeException e) {
			return def;
		}
	}

	static int channelOf(String name) {
		String n = name.trim().toUpperCase(Locale.ROOT);
		if (n.startsWith("CH") && n.length() == 3 && Character.isDigit(n.charAt(2))) {
			return n.charAt(2) - '1';
		}
		return -1;
	}

	static String ch(int ch) {
		return ":CH" + (ch + 1);
	}

	// ---------------------------------------------------------------- inputs (volts at the probe tip)

	private String shape(int ch) {
		return ch == 0 ? genShape : TEST_SHAPE[ch];
	}

	/** Fundamental frequency of a channel's input (Hz); 0 for a flat line or bus traffic. */
	double frequency(int ch) {
		return freq[ch];
	}

	private double computeFrequency(int ch) {
		if (bus[ch] != null) {
			return 0;
		}
		if (ch == 0) {
			return genOn && genAmpl > 0 ? genFreq : 0;
		}
		return TEST_FREQ[ch];
	}

	/** Peak-to-peak swing of a channel's input (V). */
	double amplitude(int ch) {
		if (bus[ch] != null) {
			return Math.abs(busHigh[ch] - busLow[ch]);
		}
		if (ch == 0) {
			return genOn ? genAmpl : 0;
		}
		return TEST_HIGH[ch] - TEST_LOW[ch];
	}

	/** Centre level (V) of the swing. */
	private double centre(int ch) {
		if (bus[ch] != null) {
			return (busHigh[ch] + busLow[ch]) / 2;
		}
		if (ch == 0) {
			return genOn ? genOffset : 0;
		}
		return (TEST_HIGH[ch] + TEST_LOW[ch]) / 2;
	}

	/** Shape value -1..1 at phase p (0..1). */
	private double unit(int ch, double p) {
		String shape = shape(ch);
		if (shape.startsWith("SQU")) {
			return p < 0.5 ? 1 : -1;
		}
		if (shape.startsWith("RAMP")) {
			double sym = ch == 0 ? genSym : 0.5;
			if (p < sym) {
				return -1 + 2 * p / sym;
			}
			return sym >= 1 ? 1 : 1 - 2 * (p - sym) / (1 - sym);
		}
		if (shape.startsWith("PULS")) {
			return p < genDuty ? 1 : -1;
		}
		return Math.sin(2 * Math.PI * p);
	}

	/** Average of the shape over a period. */
	private double unitMean(int ch) {
		String shape = shape(ch);
		if (shape.startsWith("PULS")) {
			return 2 * genDuty - 1;
		}
		return 0;
	}

	/** Volts at the probe tip of channel ch at device time t (s). */
	double input(int ch, double t) {
		if (bus[ch] != null) {
			return bus[ch].bit(t) == 0 ? busLow[ch] : busHigh[ch];
		}
		double f = freq[ch];
		if (f <= 0) {
			return centre(ch);
		}
		double p = t * f - Math.floor(t * f);
		return centre(ch) + amplitude(ch) / 2 * unit(ch, p);
	}

	/** Mean (DC) value of channel ch's input. */
	double mean(int ch) {
		return mean[ch];
	}

	private double computeMean(int ch) {
		if (bus[ch] != null) {
			return busHigh[ch];
		}
		return centre(ch) + amplitude(ch) / 2 * unitMean(ch);
	}

	// ---------------------------------------------------------------- front end

	int scaleIndex(int ch) {
		return scale[ch];
	}

	double probe(int ch) {
		double p = num(ch(ch) + ":PROBe", 1);
		return p > 0 ? p : 1;
	}

	/** Volts per division at the probe tip. */
	double voltsPerDiv(int ch) {
		return vpd[ch];
	}

	/** Vertical position in divisions. */
	double offsetDiv(int ch) {
		return offset[ch];
	}

	/** A channel on; with the FFT on, only its source (the program hides the others without telling the scope). */
	boolean displayed(int ch) {
		if (isOn(":MATH:FFT")) {
			return ch == channelOf(get(":MATH:FFT:SOUR"));
		}
		return isOn(ch(ch) + ":DISP");
	}

	/** Channel ch's signal as it reaches the ADC, in divisions from ground (position not included). */
	double div(int ch, double t) {
		if (coupling[ch].equals("GND")) {
			return 0;
		}
		double v = input(ch, t);
		double dc = mean[ch];
		double ac = v - dc;
		if (bwLimit[ch]) {
			double f = freq[ch];
			ac /= Math.sqrt(1 + (f / 20e6) * (f / 20e6));
		}
		v = coupling[ch].equals("AC") ? ac : dc + ac;
		if (ch == 0 && fifty[ch]) {
			v /= 2; // the generator's 50 ohm output into a 50 ohm input
		}
		if (inverse[ch]) {
			v = -v;
		}
		return v / vpd[ch];
	}

	/** The ADC sample of channel ch at time t: 6400 per division, position included, clipped to 16 bits. */
	short sample(int ch, double t) {
		double units = (div(ch, t) + offset[ch]) * PER_DIV;
		return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(units)));
	}
}
