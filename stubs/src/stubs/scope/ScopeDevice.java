/*
 * Part of the stand-in for the OWON VDS oscilloscope (see ScopeStandIn): the instrument itself. It keeps every
 * setting it is sent (SCPI node → value), answers queries from them, runs the acquisition state machine
 * (run / stop / single, trigger search, roll mode), autoset, self-calibration, internal tuning values, deep
 * memory and reference reads and the firmware upgrade, and answers each command line with a text reply,
 * a binary block, or nothing for a set command.
 */
package stubs.scope;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class ScopeDevice {

	/** A reply: text (sent with "\n") or a binary block payload (sent as #N<len><payload>). */
	static final class Reply {
		final String text;
		final byte[] block;

		private Reply(String text, byte[] block) {
			this.text = text;
			this.block = block;
		}

		static Reply text(String t) {
			return new Reply(t, null);
		}

		static Reply block(byte[] b) {
			return new Reply(null, b);
		}

		byte[] bytes() {
			if (block != null) {
				String len = Integer.toString(block.length);
				byte[] head = ("#" + len.length() + len).getBytes(StandardCharsets.US_ASCII);
				byte[] out = Arrays.copyOf(head, head.length + block.length);
				System.arraycopy(block, 0, out, head.length, block.length);
				return out;
			}
			return (text + "\n").getBytes(StandardCharsets.US_ASCII);
		}
	}

	/** Autoset and calibration durations (ms). */
	static final long AUTOSET_MS = 1200, CALIBRATE_MS = 2000;
	/** Timebases from this index on roll (100ms/div). */
	static final int ROLL_FROM = Scpi.TIMEBASE.indexOf("100ms");
	/** Nodes the state machine watches. */
	static final String SWEEP = Scpi.canonical(":TRIGger:SINGle:SWEEp"), TIMEBASE = Scpi.canonical(":HORIzontal:SCALe");

	final String model;
	final String version;
	final int channels;
	private final int port;
	private final long t0 = System.nanoTime();

	private final Map<String, String> settings = new LinkedHashMap<>();
	/** Tuning values by node and the volts/div index and precision they belong to. */
	private final Map<String, String> tune = new HashMap<>();
	private final Map<String, String> savedTune = new HashMap<>();

	private boolean running = true;
	private boolean singleArmed;
	private boolean forced;
	private double rollStart;
	private Capture last;
	private Capture frozen;

	private long autosetStart = -1;
	private boolean autosetDone;
	private long calibrateStart = -1;
	private boolean upgraded;
	private int firmwareBytes;

	private Capture memory;
	private int memoryChannel = -1;
	private long rangeOffset;
	private int rangeSize;
	private Capture reference;
	private int referenceChannel = -1;

	ScopeDevice(String model, String version, int port) {
		this.model = model;
		this.version = version;
		this.port = port;
		this.channels = channelsOf(model);
		reset();
		put(":NET:IPAD", "127.0.0.1");
		put(":NET:GAT", "127.0.0.1");
		put(":NET:SMAS", "255.0.0.0");
		put(":NET:PORT", Integer.toString(port));
		put(":NET:MAC", "02:00:00:56:61:02");
		put(":WIFI:MODE", "AP");
		put(":WIFI:SSID", model);
		put(":WIFI:PSK", "");
		put(":WIFI:IPAD", "192.168.4.1");
		put(":WIFI:PORT", "3000");
		put(":SYNCout", "TRGOut");
	}

	static int channelsOf(String model) {
		String m = model.toUpperCase(Locale.ROOT);
		for (String four : new String[] { "VDS2064", "VDS3104", "VDS6104", "YZS6104", "YZ06104", "YZ16104", "VDS2254" }) {
			if (m.startsWith(four)) {
				return 4;
			}
		}
		return 2;
	}

	double now() {
		return (System.nanoTime() - t0) / 1e9;
	}

	private void put(String node, String value) {
		settings.put(Scpi.canonical(node), value);
	}

	/** Factory settings (the LAN/Wi-Fi settings are kept). */
	private void reset() {
		for (int ch = 0; ch < 4; ch++) {
			String c = Signals.ch(ch);
			put(c + ":DISP", ch < 2 ? "ON" : "OFF");
			put(c + ":OFFS", "0.00");
			put(c + ":SCAL", "1.00V");
			put(c + ":INVE", "OFF");
			put(c + ":COUP", "DC");
			put(c + ":BANDWIDTH", "OFF");
			put(c + ":UNIT", "VOLTage");
			put(c + ":PROB", "1.0");
			put(c + ":IMP", "ONEMeg");
		}
		put(":ACQ:MODE", "SAMPle");
		put(":ACQ:DEPMEM", "10k");
		put(":ACQ:PREC", "8");
		put(":HORI:OFFS", "0.00");
		put(":HORI:SCAL", "500us");
		put(":HORI:ZOOM", "OFF");
		put(":HORI:ZOOM:SCAL", "100us");
		put(":HORI:ZOOM:OFFS", "0.00");
		put(":MATH:FFT", "OFF");
		put(":MATH:FFT:SOUR", "CH1");
		put(":TRIG:TYPE", "SINGle");
		put(":TRIG:SING:MODE", "EDGe");
		put(":TRIG:SING:HOLD", "100ns");
		put(":TRIGger:SINGle:SWEEp", "Auto");
		for (String t : new String[] { "EDG", "VID", "SLOP", "PULS", "CAN", "LIN" }) {
			put(":TRIG:SING:" + t + ":SOUR", "CH1");
		}
		put(":TRIG:SING:EDG:SLOP", "RISE");
		put(":TRIG:SING:EDG:LEV", "0.00");
		put(":TRIG:SING:EDG:COUP", "DC");
		put(":TRIG:SING:VID:MODU", "PAL");
		put(":TRIG:SING:VID:SYNC", "LINE");
		put(":TRIG:SING:VID:LNUM", "1");
		put(":TRIG:SING:SLOP:WHEN", "PGReater");
		put(":TRIG:SING:SLOP:ULevel", "1.00");
		put(":TRIG:SING:SLOP:LLevel", "0.00");
		put(":TRIG:SING:SLOP:TIME", "1.00us");
		put(":TRIG:SING:PULS:WHEN", "PGReater");
		put(":TRIG:SING:PULS:TIME", "1.00us");
		put(":TRIG:SING:PULS:LEV", "0.00");
		put(":TRIG:SING:PULS:COUP", "DC");
		put(":TRIG:EXT:RAT", "1");
		put(":TRIG:EXT:LEV", "0.000");
		for (String b : new String[] { "CAN", "LIN" }) {
			String p = ":TRIG:SING:" + b;
			put(p + ":BAUD", b.equals("CAN") ? "125000" : "19200");
			put(p + ":SPO", "50");
			put(p + ":STYP", b.equals("CAN") ? "CANH" : "NORMal");
			put(p + ":WHEN", b.equals("CAN") ? "SOF" : "SYNC");
			put(p + ":ID", "0x0");
			put(p + ":DATA", "0x0");
			put(p + (b.equals("CAN") ? ":DLC" : ":DL"), "1");
		}
		for (int bus = 1; bus <= 2; bus++) {
			String p = ":BUS" + bus;
			put(p + ":DISP", "OFF");
			put(p + ":MODE", "CAN");
			for (String b : new String[] { "CAN", "LIN" }) {
				put(p + ":" + b + ":SOUR", "CH1");
				put(p + ":" + b + ":LEV", "0.00");
				put(p + ":" + b + ":BAUD", b.equals("CAN") ? "125000" : "19200");
				put(p + ":" + b + ":SPO", "50");
				put(p + ":" + b + ":STYP", b.equals("CAN") ? "CANH" : "NORMal");
			}
		}
		put(":FUNC", "Sine");
		put(":FUNC:FREQ", "1000.0");
		put(":FUNC:AMPL", "1.0");
		put(":FUNC:OFFS", "0.0");
		put(":FUNC:RAMP:SYMM", "50.0");
		put(":FUNC:PULS:DTYC", "50.0");
		put(":FUNC:OUTP", "ON");
		put(":MULT:SEL", "FUNCtion");
		running = true;
		singleArmed = false;
		frozen = null;
		rollStart = now();
	}

	/** The value last set for a node (any spelling), or its current value for a tuning node. */
	synchronized String setting(String node) {
		String c = Scpi.canonical(node);
		if (c.startsWith(":DEB:")) {
			return tune.getOrDefault(tuneKey(c), tuneDefault(c));
		}
		return settings.get(c);
	}

	synchronized Map<String, String> snapshot() {
		return new HashMap<>(settings);
	}

	// ---------------------------------------------------------------- commands

	/** Handles a command line (";"-separated commands); the replies of its queries, "\n"-joined. */
	synchronized Reply handle(String line) {
		finishAutoset();
		StringBuilder text = null;
		for (String part : line.split(";")) {
			String cmd = part.trim();
			if (cmd.isEmpty()) {
				continue;
			}
			int sp = indexOfSpace(cmd);
			String header = sp < 0 ? cmd : cmd.substring(0, sp);
			String args = sp < 0 ? "" : cmd.substring(sp + 1).trim();
			if (header.endsWith("?")) {
				Reply r = query(Scpi.canonical(header), args);
				if (r.block != null) {
					return r;
				}
				text = text == null ? new StringBuilder(r.text) : text.append('\n').append(r.text);
			} else {
				set(Scpi.canonical(header), args);
			}
		}
		return text == null ? null : Reply.text(text.toString());
	}

	private static int indexOfSpace(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.isWhitespace(s.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	private void set(String node, String args) {
		switch (node) {
		case "*RST":
			reset();
			return;
		case ":RUN":
			running = true;
			frozen = null;
			singleArmed = "SINGLE".equalsIgnoreCase(settings.get(SWEEP));
			rollStart = now();
			return;
		case ":STOP":
			if (running) {
				frozen = last != null ? last : acquire().capture;
			}
			running = false;
			singleArmed = false;
			return;
		case ":TRIG:FORC":
			forced = true;
			return;
		case ":TRIG:HALF":
			halfLevel();
			return;
		case ":AUT":
			autosetStart = System.currentTimeMillis();
			autosetDone = false;
			return;
		case ":CAL":
			calibrateStart = System.currentTimeMillis();
			return;
		case ":WAV:BEG":
			memoryChannel = Signals.channelOf(args);
			memory = running ? acquire().capture : frozen;
			if (memory == null) {
				memory = acquire().capture;
			}
			rangeOffset = 0;
			rangeSize = 0;
			return;
		case ":WAV:RANG": {
			String[] r = args.split(",");
			rangeOffset = (long) Scpi.number(r[0]);
			rangeSize = r.length > 1 ? (int) Scpi.number(r[1]) : 0;
			return;
		}
		case ":WAV:END":
			memory = null;
			memoryChannel = -1;
			return;
		case ":WAV:SAV:BEG":
			referenceChannel = Signals.channelOf(args);
			reference = running ? acquire().capture : frozen;
			return;
		case ":WAV:SAV:END":
			reference = null;
			referenceChannel = -1;
			return;
		case ":DEB:SAV:PAR":
			savedTune.clear();
			savedTune.putAll(tune);
			return;
		default:
			break;
		}
		if (node.startsWith(":DEB:")) {
			tune.put(tuneKey(node), args);
			return;
		}
		settings.put(node, args);
		if (node.equals(SWEEP) && args.equalsIgnoreCase("Single")) {
			running = true;
			frozen = null;
			singleArmed = true;
		}
		if (node.equals(TIMEBASE)) {
			rollStart = now();
		}
	}

	private Reply query(String node, String args) {
		switch (node) {
		case "*IDN":
			return Reply.text("OWON " + series() + " " + version);
		case "*ODN":
			return Reply.text("OWON " + model);
		case ":WAV:DATA":
		case ":GETDATA": {
			Acquired a = acquire();
			return Reply.block(a.capture.wavePackage(a.status, a.empty, current()));
		}
		case ":BUS:DATA": {
			Capture c = running ? (last != null ? last : acquire().capture) : frozen;
			if (c == null) {
				c = acquire().capture;
			}
			return Reply.block(c.busPackage());
		}
		case ":WAV:PRE":
			return Reply.block(memory == null || memoryChannel < 0 || memoryChannel >= channels ? new byte[0]
					: memory.memoryHeader(memoryChannel, current()));
		case ":WAV:FETC":
			return Reply.block(memory == null || memoryChannel < 0 || memoryChannel >= channels ? new byte[0]
					: memory.memory(memoryChannel, rangeOffset, rangeSize));
		case ":WAV:SAV:FETC":
			return Reply.block(reference == null || referenceChannel < 0 || referenceChannel >= channels ? new byte[0]
					: reference.reference(referenceChannel));
		case ":AUT:PROG":
			return Reply.text(autosetDone ? "100" : Integer.toString(progress(autosetStart, AUTOSET_MS)));
		case ":CAL:PROG":
			return Reply.text(Integer.toString(progress(calibrateStart, CALIBRATE_MS)));
		case ":UPL:COMP:ZIP":
			return Reply.text(upgraded ? "1" : "0");
		case ":TRIG:SING:HOLD":
			return Reply.text(Scpi.plainSeconds(Scpi.seconds(settings.get(node))));
		case ":TRIG:SING:SLOP:SLOP":
		case ":TRIG:SING:PULS:DIR":
			return Reply.text(Integer.toString(comparation(when(node))));
		case ":TRIG:SING:SLOP:SIGN":
		case ":TRIG:SING:PULS:SIGN":
			return Reply.text(when(node).toUpperCase(Locale.ROOT).startsWith("N") ? "1" : "0");
		default:
			break;
		}
		if (node.startsWith(":DEB:")) {
			return Reply.text(tune.getOrDefault(tuneKey(node), tuneDefault(node)));
		}
		String v = settings.get(node);
		return Reply.text(v == null ? "" : v);
	}

	/** "VDS 6102" from "VDS6102AF": series letters, space, model number. */
	private String series() {
		int i = 0;
		while (i < model.length() && !Character.isDigit(model.charAt(i))) {
			i++;
		}
		int j = i;
		while (j < model.length() && Character.isDigit(model.charAt(j))) {
			j++;
		}
		return model.substring(0, i) + " " + model.substring(i, j);
	}

	private String when(String node) {
		String v = settings.get(node.substring(0, node.lastIndexOf(':')) + ":WHEN");
		return v == null ? "PGReater" : v;
	}

	/** 0 greater, 1 "GLess" (equal), 2 less. */
	private static int comparation(String when) {
		String w = when.length() > 1 ? when.substring(1).toUpperCase(Locale.ROOT) : "";
		return w.startsWith("GL") ? 1 : w.startsWith("L") ? 2 : 0;
	}

	private static int progress(long start, long duration) {
		if (start < 0) {
			return 0;
		}
		return (int) Math.min(100, (System.currentTimeMillis() - start) * 100 / duration);
	}

	Signals current() {
		return new Signals(snapshot(), channels);
	}

	// ---------------------------------------------------------------- tuning values

	private String tuneKey(String node) {
		Signals s = current();
		String prec = s.get(":ACQ:PREC");
		if (node.startsWith(":DEB:CH")) {
			int ch = node.charAt(7) - '1';
			int vb = ch >= 0 && ch < channels ? s.scaleIndex(ch) : 0;
			return node + "@" + vb + "/" + prec;
		}
		return node + "@" + prec;
	}

	private static String tuneDefault(String node) {
		if (node.endsWith(":ZOOM")) {
			return "1000";
		}
		if (node.endsWith(":STEP")) {
			return "100";
		}
		if (node.endsWith(":FULL")) {
			return "1000";
		}
		return "0";
	}

	// ---------------------------------------------------------------- upgrade

	/** A binary block in the command stream: byte 0 = 0x04, 99 reserved bytes, then the firmware file. */
	synchronized void block(byte[] payload) {
		if (payload.length > 100 && payload[0] == 0x04) {
			firmwareBytes = payload.length - 100;
			upgraded = true;
		}
	}

	synchronized int firmwareBytes() {
		return firmwareBytes;
	}

	// ---------------------------------------------------------------- autoset

	private void finishAutoset() {
		if (autosetStart < 0 || progress(autosetStart, AUTOSET_MS) < 100) {
			return;
		}
		autosetStart = -1;
		autosetDone = true;
		Signals s = current();
		double triggerFreq = 0;
		int triggerCh = -1;
		for (int ch = 0; ch < channels; ch++) {
			String c = Signals.ch(ch);
			double vpp = s.amplitude(ch);
			if (vpp < 0.01 && Math.abs(s.mean(ch)) < 0.01) {
				put(c + ":DISP", "OFF");
				continue;
			}
			put(c + ":DISP", "ON");
			put(c + ":COUP", "DC");
			put(c + ":INVE", "OFF");
			put(c + ":BANDWIDTH", "OFF");
			double probe = s.probe(ch);
			int vb = 11;
			for (int i = 1; i <= 11; i++) {
				if (Math.max(vpp, 0.01) <= 5 * Scpi.VOLTS_MV[i] / 1000.0 * probe) {
					vb = i;
					break;
				}
			}
			put(c + ":SCAL", Scpi.VOLTS.get(vb));
			double vpd = Scpi.VOLTS_MV[vb] / 1000.0 * probe;
			double centre = Math.round(-s.mean(ch) / vpd * 25) / 25.0;
			put(c + ":OFFS", Scpi.fmt2(Math.max(-5, Math.min(5, centre))));
			if (triggerCh < 0 && s.frequency(ch) > 0) {
				triggerCh = ch;
				triggerFreq = s.frequency(ch);
			}
		}
		if (triggerCh >= 0) {
			int tb = Scpi.TIMEBASE.size() - 1;
			for (int i = 1; i < Scpi.TIMEBASE.size(); i++) {
				if (Scpi.timebaseSeconds(i) >= 0.2 / triggerFreq * (1 - 1e-9)) {
					tb = i;
					break;
				}
			}
			put(":HORI:SCAL", Scpi.TIMEBASE.get(Math.min(tb, 34)));
			put(":TRIG:SING:MODE", "EDGe");
			put(":TRIG:SING:EDG:SOUR", "CH" + (triggerCh + 1));
			put(":TRIG:SING:EDG:SLOP", "RISE");
			put(":TRIG:SING:EDG:COUP", "DC");
			Signals after = current();
			put(":TRIG:SING:EDG:LEV", Scpi.fmt2(after.mean(triggerCh) / after.voltsPerDiv(triggerCh)));
		}
		put(":HORI:OFFS", "0.00");
		put(":ACQ:MODE", "SAMPle");
		put(":TRIGger:SINGle:SWEEp", "Auto");
		running = true;
		singleArmed = false;
		frozen = null;
		rollStart = now();
	}

	// ---------------------------------------------------------------- acquisition

	static final class Acquired {
		final Capture capture;
		final int status;
		final boolean empty;

		Acquired(Capture capture, int status, boolean empty) {
			this.capture = capture;
			this.status = status;
			this.empty = empty;
		}
	}

	/** One ":WAV:DATA?" worth of acquisition, following the run state and the trigger. */
	synchronized Acquired acquire() {
		Map<String, String> snap = snapshot();
		double now = now();
		if (!running) {
			if (frozen == null) {
				frozen = new Capture(snap, channels, now - postTrigger(snap), -1);
			}
			return new Acquired(frozen, Capture.STOP, false);
		}
		Capture probe = new Capture(snap, channels, now, -1);
		double tLimit = now - Capture.postTrigger(probe.tb, probe.hoffDiv);
		String sweep = snap.getOrDefault(SWEEP, "Auto").toUpperCase(Locale.ROOT);
		if (probe.tbIndex >= ROLL_FROM && !sweep.equals("SINGLE")) {
			long rolled = (long) ((now - rollStart) * probe.sr);
			last = new Capture(snap, channels, tLimit, rolled);
			return new Acquired(last, Capture.SCAN, false);
		}
		Double tc = findTrigger(probe.sig, tLimit);
		boolean force = forced;
		forced = false;
		if (tc == null && !force && !sweep.equals("AUTO")) {
			return new Acquired(last != null ? last : probe, Capture.READY, true);
		}
		last = new Capture(snap, channels, tc != null ? tc : tLimit, -1);
		if (singleArmed) {
			singleArmed = false;
			running = false;
			frozen = last;
			return new Acquired(last, Capture.STOP, false);
		}
		return new Acquired(last, tc != null ? Capture.TRIGD : Capture.AUTO, false);
	}

	private static double postTrigger(Map<String, String> snap) {
		Capture c = new Capture(snap, 1, 0, -1);
		return Capture.postTrigger(c.tb, c.hoffDiv);
	}

	/** Sets the trigger level to the middle of the source's swing. */
	private void halfLevel() {
		Signals s = current();
		String mode = trgType(s);
		int ch = Signals.channelOf(s.get(":TRIG:SING:" + mode + ":SOUR"));
		if (ch < 0 || ch >= channels) {
			return;
		}
		double mid = s.mean(ch) / s.voltsPerDiv(ch) * (s.isOn(Signals.ch(ch) + ":INVE") ? -1 : 1);
		put(":TRIG:SING:" + (mode.equals("SLOP") ? "SLOP:ULevel" : mode + ":LEV"), Scpi.fmt2(mid));
	}

	/** Short node name of the trigger type: EDG, PULS, SLOP, VID, CAN or LIN. */
	private static String trgType(Signals s) {
		String m = Scpi.canonical(":" + s.get(":TRIG:SING:MODE"));
		return m.isEmpty() ? "EDG" : m.substring(1);
	}

	/** Device time of the latest trigger event at or before tLimit, or null. */
	private Double findTrigger(Signals s, double tLimit) {
		String type = trgType(s);
		String p = ":TRIG:SING:" + type;
		int ch = Signals.channelOf(s.get(p + ":SOUR"));
		if (ch < 0 || ch >= channels) {
			return null;
		}
		if (type.equals("CAN") || type.equals("LIN")) {
			return busTrigger(s, p, ch, tLimit);
		}
		if (type.equals("VID")) {
			return null; // no video signal on the stand-in's inputs
		}
		boolean rising;
		double level;
		if (type.equals("SLOP")) {
			rising = !s.get(p + ":WHEN").toUpperCase(Locale.ROOT).startsWith("N");
			level = (s.num(p + ":ULevel", 0) + s.num(p + ":LLevel", 0)) / 2;
		} else if (type.equals("PULS")) {
			rising = !s.get(p + ":WHEN").toUpperCase(Locale.ROOT).startsWith("N");
			level = s.num(p + ":LEV", 0);
		} else {
			rising = !s.get(p + ":SLOP").toUpperCase(Locale.ROOT).startsWith("F");
			level = s.num(p + ":LEV", 0);
		}
		boolean ac = s.get(p + ":COUP").equalsIgnoreCase("AC");
		BusTraffic bus = s.bus(ch);
		double f = s.frequency(ch);
		double span, step;
		if (bus != null) {
			span = bus.cycleSeconds();
			step = 0.5 / bus.baud;
		} else if (f > 0) {
			span = 1 / f;
			step = span / 4000;
		} else {
			return null;
		}
		double sign = s.isOn(Signals.ch(ch) + ":INVE") ? -1 : 1;
		double dc = ac ? sign * s.mean(ch) / s.voltsPerDiv(ch) : 0;
		java.util.function.DoubleUnaryOperator v = t -> s.div(ch, t) - dc;
		double hi = v.applyAsDouble(tLimit);
		for (double t = tLimit - step; t >= tLimit - span - step; t -= step) {
			double lo = v.applyAsDouble(t);
			boolean cross = rising ? lo < level && hi >= level : lo > level && hi <= level;
			if (cross) {
				double a = t, b = t + step;
				for (int i = 0; i < 50; i++) {
					double m = (a + b) / 2;
					double vm = v.applyAsDouble(m);
					if (rising ? vm >= level : vm <= level) {
						b = m;
					} else {
						a = m;
					}
				}
				return b;
			}
			hi = lo;
		}
		return null;
	}

	/** CAN/LIN trigger: the latest frame event matching the trigger condition. */
	private Double busTrigger(Signals s, String p, int ch, double tLimit) {
		BusTraffic bus = s.bus(ch);
		if (bus == null) {
			return null;
		}
		String when = s.get(p + ":WHEN").toUpperCase(Locale.ROOT);
		long id = parseHex(s.get(p + ":ID"));
		long data = parseHex(s.get(p + ":DATA"));
		Predicate<BusTraffic.Frame> test;
		int field;
		boolean atEnd = false;
		if (bus.can) {
			switch (when) {
			case "SOF":
				test = f -> true;
				field = -1;
				break;
			case "EOF":
				test = f -> true;
				field = -1;
				atEnd = true;
				break;
			case "FID":
				test = f -> f.id == id;
				field = BusTraffic.F_DLC;
				break;
			case "RFID":
				test = f -> f.id == id && f.format == 1;
				field = BusTraffic.F_DLC;
				break;
			case "DFID":
				test = f -> f.id == id && f.format == 0;
				field = BusTraffic.F_DLC;
				break;
			case "IDDATA":
				test = f -> f.id == id && f.format == 0 && dataOf(f) == data;
				field = BusTraffic.F_CRC;
				break;
			default:
				return null; // error conditions: the test traffic has no errors
			}
		} else {
			switch (when) {
			case "SYNC":
				test = f -> true;
				field = BusTraffic.F_PID;
				break;
			case "ID":
				test = f -> f.id == id;
				field = BusTraffic.F_DATA;
				break;
			case "IDDATA":
				test = f -> f.id == id && dataOf(f) == data;
				field = BusTraffic.F_CHECKSUM;
				break;
			default:
				return null;
			}
		}
		List<BusTraffic.Seen> l = bus.framesIn(tLimit - 2 * bus.cycleSeconds(), tLimit, Integer.MAX_VALUE);
		for (int i = l.size() - 1; i >= 0; i--) {
			BusTraffic.Seen seen = l.get(i);
			if (!test.test(seen.frame)) {
				continue;
			}
			double t = seen.t0;
			if (atEnd) {
				t += seen.frame.bits.size() / bus.baud;
			} else if (field >= 0 && seen.frame.start[field] >= 0) {
				t += seen.frame.start[field] / bus.baud;
			}
			if (t <= tLimit) {
				return t;
			}
		}
		return null;
	}

	private static long dataOf(BusTraffic.Frame f) {
		long v = 0;
		for (int d : f.data) {
			v = (v << 8) | d;
		}
		return v;
	}

	private static long parseHex(String text) {
		String t = text.trim();
		if (t.startsWith("0x") || t.startsWith("0X")) {
			t = t.substring(2);
		}
		try {
			return t.isEmpty() ? 0 : Long.parseUnsignedLong(t, 16);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
