/*
 * Part of the stand-in for the OWON VDS oscilloscope (see ScopeStandIn): the SCPI command tree of the
 * stand-in (long and short mnemonics, so ":ACQuire:MODE" and ":ACQ:MODE" name the same node) and the
 * value tables and number formats the oscilloscope uses (timebase, volts/div, deep memory labels).
 */
package stubs.scope;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Scpi {

	private Scpi() {
	}

	/** Mnemonics of the command tree, written SCPI-style: the capitals are the short form. */
	private static final String[] MNEMONICS = { "ACQuire", "MODE", "DEPMEM", "PRECision", "HORIzontal", "OFFSet",
			"SCALe", "ZOOM", "MATH", "FFT", "SOURce", "DISPlay", "BAUD", "SPOint", "LEVel", "STYPe", "BANDWIDTH",
			"INVErse", "PROBe", "UNIT", "COUPling", "IMPedance", "TRIGger", "SINGle", "EDGe", "SLOPe", "VIDeo",
			"MODU", "SYNC", "LNUM", "WHEN", "ULevel", "LLevel", "TIME", "PULSe", "DIR", "SIGN", "HOLDoff", "SWEEp",
			"EXTernal", "RATio", "FORCe", "HALF", "TYPE", "CAN", "LIN", "ID", "DLC", "DL", "DATA", "FUNCtion",
			"FREQuency", "AMPLitude", "RAMP", "SYMMetry", "DTYCycle", "OUTPut", "MULT", "SELect", "CALibrate",
			"PROGress", "AUToset", "DEB", "STEP", "FULLscale", "SAVe", "PARameter", "UPLoad", "COMPlete", "ZIP",
			"WAVeform", "BEGin", "PREamble", "RANGe", "FETCh", "END", "NETwork", "IPADdress", "GATeway", "SMASk",
			"PORT", "MAC", "WIFI", "PSK", "SYNCout", "RUN", "STOP", "BUS", "CH" };

	private static final Map<String, String> SHORT = new HashMap<>();
	static {
		for (String m : MNEMONICS) {
			StringBuilder s = new StringBuilder();
			for (char c : m.toCharArray()) {
				if (Character.isUpperCase(c)) {
					s.append(c);
				}
			}
			SHORT.put(m.toUpperCase(Locale.ROOT), s.toString());
			SHORT.put(s.toString(), s.toString());
		}
	}

	/**
	 * The canonical name of a node: every mnemonic in its short form, upper case, numeric suffix kept,
	 * without the query mark. ":TRIGger:SINGle:EDGe:LEVel?" gives ":TRIG:SING:EDG:LEV".
	 */
	static String canonical(String header) {
		String c = CACHE.get(header);
		if (c == null) {
			c = canonicalOf(header);
			if (CACHE.size() < 10000) {
				CACHE.put(header, c);
			}
		}
		return c;
	}

	private static final Map<String, String> CACHE = new java.util.concurrent.ConcurrentHashMap<>();

	private static String canonicalOf(String header) {
		String h = header.trim();
		if (h.endsWith("?")) {
			h = h.substring(0, h.length() - 1);
		}
		if (h.startsWith("*")) {
			return h.toUpperCase(Locale.ROOT);
		}
		StringBuilder out = new StringBuilder();
		for (String part : h.split(":")) {
			if (part.isEmpty()) {
				continue;
			}
			String u = part.toUpperCase(Locale.ROOT);
			int d = u.length();
			while (d > 0 && Character.isDigit(u.charAt(d - 1))) {
				d--;
			}
			String letters = u.substring(0, d);
			String s = SHORT.get(letters);
			out.append(':').append(s != null ? s : letters).append(u.substring(d));
		}
		return out.toString();
	}

	/** A number as the program writes it: "1.25", "1.0E+7", or "0,500" from a default-locale format. */
	static double number(String text) {
		String t = text.trim().replace(',', '.');
		if (t.startsWith("0x") || t.startsWith("0X")) {
			return Long.parseLong(t.substring(2), 16);
		}
		return Double.parseDouble(t);
	}

	static String fmt2(double v) {
		return String.format(Locale.ENGLISH, "%.2f", v);
	}

	/** A time with its unit ("100ns", "1.50us", "2ms", "1s") or plain seconds, in seconds. */
	static double seconds(String text) {
		String t = text.trim().replace(',', '.').replace("\u03bc", "u");
		String[] units = { "ns", "us", "ms", "s" };
		double[] mult = { 1e-9, 1e-6, 1e-3, 1 };
		for (int i = 0; i < units.length; i++) {
			if (t.toLowerCase(Locale.ROOT).endsWith(units[i])) {
				return Double.parseDouble(t.substring(0, t.length() - units[i].length()).trim()) * mult[i];
			}
		}
		return Double.parseDouble(t);
	}

	static String plainSeconds(double s) {
		return new BigDecimal(s).round(new java.math.MathContext(6)).stripTrailingZeros().toPlainString();
	}

	/** Timebase labels (seconds per division) in the order of the program's TIMEBASE lists. */
	static final List<String> TIMEBASE = Arrays.asList("1.0ns", "2.0ns", "5.0ns", "10ns", "20ns", "50ns", "100ns",
			"200ns", "500ns", "1.0us", "2.0us", "5.0us", "10us", "20us", "50us", "100us", "200us", "500us", "1.0ms",
			"2.0ms", "5.0ms", "10ms", "20ms", "50ms", "100ms", "200ms", "500ms", "1.0s", "2.0s", "5.0s", "10s", "20s",
			"50s", "100s", "200s", "500s", "1000s");

	/** Volts/div labels, at the BNC (probe x1), in the order of the program's voltage lists. */
	static final List<String> VOLTS = Arrays.asList("1.00mV", "2.00mV", "5.00mV", "10.0mV", "20.0mV", "50.0mV",
			"100mV", "200mV", "500mV", "1.00V", "2.00V", "5.00V", "10.0V", "20.0V");
	static final int[] VOLTS_MV = { 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000 };

	/** Deep memory labels and their sample counts. */
	static final List<String> DEEP = Arrays.asList("1k", "10k", "100k", "1M", "10M", "25M", "50M", "100M", "250M");
	static final int[] DEEP_SAMPLES = { 1000, 10000, 100000, 1000000, 10000000, 25000000, 50000000, 100000000,
			250000000 };

	/** Index of a label in a table, ignoring case; -1 if absent. */
	static int indexOf(List<String> table, String label) {
		for (int i = 0; i < table.size(); i++) {
			if (table.get(i).equalsIgnoreCase(label.trim())) {
				return i;
			}
		}
		return -1;
	}

	static double timebaseSeconds(int index) {
		return seconds(TIMEBASE.get(index));
	}
}
