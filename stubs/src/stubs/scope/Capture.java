/*
 * Part of the stand-in for the OWON VDS oscilloscope (see ScopeStandIn): one acquisition. It holds the settings
 * in force when it was taken and the device time of its trigger point, and builds from them the binary packages
 * the PC software reads: the ":WAV:DATA?" package (header, main/zoom traces, FFT samples), the ":WAV:PRE?" header
 * and ":WAV:FETC?" samples of the deep memory, the ":WAV:SAV:FETCh?" reference block and the ":BUS:DATA?" frames.
 */
package stubs.scope;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Capture {

	/** Trigger status codes of the package. */
	static final int AUTO = 0, TRIGD = 1, STOP = 2, READY = 3, SCAN = 4;

	/** Header size: the frames start at 12 + FIELDS. */
	static final int FIELDS = 1012, HEAD = 12 + FIELDS;
	/** Largest number of samples per trace sent in a package (the program holds 50000). */
	static final int MAX_TRACE = 10000;
	/** Horizontal: 20 divisions of 50 pixels. */
	static final int DIVS = 20, PX_PER_DIV = 50, SCREEN = 1000;
	/** The frequency counter's reference clock (Hz). */
	static final int CLOCK = 10_000_000;

	final Signals sig;
	final int channels;
	final double tTrig;
	final int tbIndex;
	final double tb;
	final double hoffDiv;
	final int deepIndex;
	final int deep;
	final double sr;
	/** Roll mode: samples acquired so far (-1 = not rolling). */
	final long rolled;

	Capture(Map<String, String> snapshot, int channels, double tTrig, long rolled) {
		this.sig = new Signals(snapshot, channels);
		this.channels = channels;
		this.tTrig = tTrig;
		this.rolled = rolled;
		int tbi = Scpi.indexOf(Scpi.TIMEBASE, sig.get(":HORI:SCAL"));
		tbIndex = tbi < 0 ? 18 : tbi;
		tb = Scpi.timebaseSeconds(tbIndex);
		hoffDiv = sig.num(":HORI:OFFS", 0);
		int di = Scpi.indexOf(Scpi.DEEP, sig.get(":ACQ:DEPMEM"));
		deepIndex = di < 0 ? 1 : di;
		deep = Scpi.DEEP_SAMPLES[deepIndex];
		sr = sampleRate(sig, channels, tb, deep);
	}

	/** Sample rate (Sa/s): the memory spread over the screen, at most the ADC rate shared by the channels on. */
	static double sampleRate(Signals sig, int channels, double tb, int deep) {
		int on = 0;
		for (int ch = 0; ch < channels; ch++) {
			if (sig.displayed(ch)) {
				on++;
			}
		}
		double max = on <= 1 ? 1e9 : on == 2 ? 500e6 : 250e6;
		String prec = sig.get(":ACQ:PREC").trim();
		if (prec.equals("12")) {
			max /= 2;
		} else if (prec.equals("14")) {
			max = Math.min(max, 125e6);
		}
		return Math.min(max, deep / (DIVS * tb));
	}

	/** Pixel of the trigger point (the horizontal offset moves it left). */
	double triggerPixel() {
		return SCREEN / 2 - hoffDiv * PX_PER_DIV;
	}

	/** Device time shown at a screen pixel. */
	double timeAt(double px) {
		return tTrig + (px - triggerPixel()) * tb / PX_PER_DIV;
	}

	/** Time from the trigger point to the right screen edge. */
	static double postTrigger(double tb, double hoffDiv) {
		return (SCREEN - (SCREEN / 2 - hoffDiv * PX_PER_DIV)) * tb / PX_PER_DIV;
	}

	/** Samples the memory holds for the screen. */
	long screenSamples() {
		return Math.max(1, Math.round(sr * DIVS * tb));
	}

	int traceLength() {
		return (int) Math.min(screenSamples(), MAX_TRACE);
	}

	/** The on-screen trace of a channel: traceLength() samples spread over the screen. */
	short[] trace(int ch) {
		int n = traceLength();
		short[] out = new short[n];
		double t0 = timeAt(0), dt = DIVS * tb / n;
		for (int i = 0; i < n; i++) {
			out[i] = sig.sample(ch, t0 + i * dt);
		}
		return out;
	}

	boolean zoomOn() {
		return sig.isOn(":HORI:ZOOM");
	}

	double zoomTb() {
		int i = Scpi.indexOf(Scpi.TIMEBASE, sig.get(":HORI:ZOOM:SCAL"));
		return i < 0 ? tb : Scpi.timebaseSeconds(i);
	}

	/** Device time at the left edge of the zoom window. */
	double zoomStart() {
		double tbz = zoomTb();
		double centre = timeAt(SCREEN / 2) - sig.num(":HORI:ZOOM:OFFS", 0) * tbz;
		return centre - DIVS / 2 * tbz;
	}

	int zoomLength() {
		return (int) Math.max(2, Math.min(MAX_TRACE, Math.round(sr * DIVS * zoomTb())));
	}

	short[] zoomTrace(int ch) {
		int n = zoomLength();
		short[] out = new short[n];
		double t0 = zoomStart(), dt = DIVS * zoomTb() / n;
		for (int i = 0; i < n; i++) {
			out[i] = sig.sample(ch, t0 + i * dt);
		}
		return out;
	}

	List<Integer> displayedChannels() {
		List<Integer> l = new ArrayList<>();
		for (int ch = 0; ch < channels; ch++) {
			if (sig.displayed(ch)) {
				l.add(ch);
			}
		}
		return l;
	}

	/** Draw mode of a trace of n samples over the screen: 0 real, 1 zip, 2 gap. */
	static int drawMode(int n) {
		return n == SCREEN ? 0 : n > 0.4 * SCREEN ? 1 : 2;
	}

	// ---------------------------------------------------------------- :WAV:DATA?

	/**
	 * The live package. status: trigger status code; empty: header only (count of channels -1).
	 * current: the settings now (for the current scale/offset fields; the capture's are the "before stop" ones).
	 */
	byte[] wavePackage(int status, boolean empty, Signals current) {
		List<Integer> chs = displayedChannels();
		short[][] traces = new short[channels][];
		short[][] zooms = new short[channels][];
		int n = traceLength(), nz = zoomOn() ? zoomLength() : 0;
		if (!empty) {
			for (int ch : chs) {
				traces[ch] = trace(ch);
				if (zoomOn()) {
					zooms[ch] = zoomTrace(ch);
				}
			}
		}
		int fftSource = fftSource();
		short[] fft = empty || fftSource < 0 ? null : fft(fftSource);
		int size = HEAD + 4;
		if (!empty) {
			size += chs.size() * (2 + 2 * n) + chs.size() * (2 + 2 * nz);
			if (fft != null) {
				size += 2 + 2 * fft.length;
			}
		}
		ByteBuffer bb = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		writeHeader(bb, status, empty ? -1 : chs.size(), n, current, traces);
		bb.putShort(24, (short) (fft == null ? 0 : 1));
		bb.putInt(26, fft == null ? 0 : fft.length);
		bb.putShort(102, (short) (empty ? 0 : chs.size() > 0 && zoomOn() ? chs.size() : 0));
		bb.putInt(104, nz);
		bb.putShort(108, (short) drawMode(nz));
		bb.putInt(604, 0);
		bb.putInt(608, SCREEN - 1);
		if (!empty) {
			bb.position(HEAD);
			for (int ch : chs) {
				bb.putShort((short) ch);
				for (short v : traces[ch]) {
					bb.putShort(v);
				}
			}
			if (zoomOn()) {
				for (int ch : chs) {
					bb.putShort((short) ch);
					for (short v : zooms[ch]) {
						bb.putShort(v);
					}
				}
			}
			bb.putInt(0);
			if (fft != null) {
				bb.putShort((short) fftSource);
				for (short v : fft) {
					bb.putShort(v);
				}
			}
		}
		return bb.array();
	}

	/**
	 * The fixed header fields (to byte 792). count: channels in the frames (-1 = empty package); n: samples
	 * per trace; traces: the channels' traces for min/max/average (null entries allowed).
	 */
	void writeHeader(ByteBuffer bb, int status, int count, long n, Signals current, short[][] traces) {
		bb.put(0, "VDSWAVEPKG".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
		bb.putShort(10, (short) FIELDS);
		bb.putShort(12, (short) status);
		String prec = sig.get(":ACQ:PREC").trim();
		bb.putShort(14, (short) (prec.isEmpty() ? 8 : Integer.parseInt(prec)));
		bb.putShort(16, (short) count);
		bb.putInt(18, (int) n);
		bb.putShort(22, (short) 1);
		bb.putShort(30, (short) drawMode((int) Math.min(n, Integer.MAX_VALUE)));
		bb.putShort(32, (short) (rolled >= 0 ? 1 : 0));
		bb.putInt(34, (int) Math.max(0, Math.min(rolled, screenSamples())));
		for (int ch = 0; ch < 4; ch++) {
			double f = ch < channels ? sig.frequency(ch) : 0;
			int base = 0, ref = 0;
			if (f > 0 && ch < channels && !sig.get(Signals.ch(ch) + ":COUP").equalsIgnoreCase("GND")) {
				base = (int) Math.max(1, Math.min(1e8, Math.floor(f)));
				ref = (int) Math.round(base / f * CLOCK);
			}
			bb.putInt(38 + 4 * ch, base);
			bb.putInt(54 + 4 * ch, ref);
			short min = 0, max = 0, avg = 0;
			if (traces != null && ch < channels && traces[ch] != null && traces[ch].length > 0) {
				long sum = 0;
				min = Short.MAX_VALUE;
				max = Short.MIN_VALUE;
				for (short v : traces[ch]) {
					min = (short) Math.min(min, v);
					max = (short) Math.max(max, v);
					sum += v;
				}
				avg = (short) (sum / traces[ch].length);
			}
			bb.putShort(72 + 2 * ch, min);
			bb.putShort(80 + 2 * ch, max);
			bb.putShort(88 + 2 * ch, avg);
			bb.putShort(260 + 2 * ch, (short) (ch < channels ? sig.scaleIndex(ch) : 9));
			bb.putFloat(268 + 4 * ch, (float) (ch < channels ? sig.offsetDiv(ch) : 0));
			bb.putShort(768 + 2 * ch, (short) (ch < channels ? current.scaleIndex(ch) : 9));
			bb.putFloat(776 + 4 * ch, (float) (ch < channels ? current.offsetDiv(ch) : 0));
		}
		bb.putInt(98, CLOCK);
		int onoff = 0;
		for (int ch = 0; ch < channels; ch++) {
			if (sig.displayed(ch)) {
				onoff |= 1 << (4 * ch);
			}
		}
		bb.putShort(284, (short) onoff);
		bb.putShort(294, (short) tbIndex);
		bb.putFloat(296, (float) (hoffDiv * tb));
		bb.putInt(304, deepIndex);
		bb.putFloat(316, (float) (sr / 1e6));
		bb.putInt(524, 0);
		bb.putInt(528, SCREEN - 1);
	}

	// ---------------------------------------------------------------- FFT

	int fftSource() {
		if (!sig.isOn(":MATH:FFT")) {
			return -1;
		}
		int ch = Signals.channelOf(sig.get(":MATH:FFT:SOUR"));
		return ch >= 0 && ch < channels ? ch : 0;
	}

	/** Most samples sent for the FFT (the PC computes the spectrum from them). */
	static final int MAX_FFT = 8192;

	/**
	 * The FFT source's samples: the memory record thinned to at most 100k points (every deep/100k-th sample), the
	 * rate the program derives from the package (sample rate / extraction); at most MAX_FFT of them, centred.
	 */
	short[] fft(int ch) {
		int extraction = deepIndex > 2 ? deep / Scpi.DEEP_SAMPLES[2] : 1;
		double fs = sr / extraction;
		int n = Math.min(MAX_FFT, deep / extraction);
		short[] out = new short[n];
		double t0 = timeAt(SCREEN / 2) - n / (2 * fs);
		for (int i = 0; i < n; i++) {
			out[i] = sig.sample(ch, t0 + i / fs);
		}
		return out;
	}

	// ---------------------------------------------------------------- deep memory

	/** Device time of deep-memory sample 0: the record is centred on the screen centre. */
	double memoryStart() {
		return timeAt(SCREEN / 2) - deep / (2 * sr);
	}

	/** The ":WAV:PRE?" header of a channel's deep memory. */
	byte[] memoryHeader(int ch, Signals current) {
		ByteBuffer bb = ByteBuffer.allocate(HEAD).order(ByteOrder.LITTLE_ENDIAN);
		short[][] traces = new short[channels][];
		traces[ch] = trace(ch);
		writeHeader(bb, STOP, 1, deep, current, traces);
		return bb.array();
	}

	/** Deep-memory samples [offset, offset+size) of a channel, i16 little-endian. */
	byte[] memory(int ch, long offset, int size) {
		long from = Math.max(0, Math.min(offset, deep));
		int n = (int) Math.max(0, Math.min(size, deep - from));
		ByteBuffer bb = ByteBuffer.allocate(2 * n).order(ByteOrder.LITTLE_ENDIAN);
		double t0 = memoryStart();
		for (int i = 0; i < n; i++) {
			bb.putShort(sig.sample(ch, t0 + (from + i) / sr));
		}
		return bb.array();
	}

	// ---------------------------------------------------------------- reference

	/** The reference block of a channel: a 500-byte head and the screen trace. */
	byte[] reference(int ch) {
		short[] tr = trace(ch);
		ByteBuffer bb = ByteBuffer.allocate(500 + 2 * tr.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(2 * tr.length);
		bb.putInt(tbIndex);
		bb.putFloat((float) hoffDiv);
		bb.putInt(0);
		bb.putInt(SCREEN - 1);
		bb.putInt(sig.scaleIndex(ch));
		bb.putFloat((float) sig.probe(ch));
		bb.putFloat((float) sig.offsetDiv(ch));
		bb.putInt(drawMode(tr.length));
		bb.putFloat((float) (sr / 1e6));
		bb.putInt(sig.get(Signals.ch(ch) + ":UNIT").toUpperCase(Locale.ROOT).startsWith("AMP") ? 1 : 0);
		bb.position(500);
		for (short v : tr) {
			bb.putShort(v);
		}
		return bb.array();
	}

	// ---------------------------------------------------------------- :BUS:DATA?

	/** Most frames reported per bus. */
	static final int MAX_FRAMES = 200;

	/** The bus package: a frame block for each displayed decode bus (BUS1, BUS2). */
	byte[] busPackage() {
		double ta, tb2;
		if (zoomOn()) {
			ta = zoomStart();
			tb2 = ta + DIVS * zoomTb();
		} else {
			ta = timeAt(0);
			tb2 = timeAt(SCREEN);
		}
		int[] mode = new int[2];
		List<List<BusTraffic.Seen>> seen = new ArrayList<>();
		BusTraffic[] traffic = new BusTraffic[2];
		int size = 100;
		for (int b = 0; b < 2; b++) {
			seen.add(new ArrayList<>());
			String p = ":BUS" + (b + 1);
			if (!sig.isOn(p + ":DISP")) {
				continue;
			}
			String m = sig.get(p + ":MODE").toUpperCase(Locale.ROOT);
			mode[b] = m.equals("LIN") ? 2 : 1;
			int src = Signals.channelOf(sig.get(p + ":" + (mode[b] == 2 ? "LIN" : "CAN") + ":SOUR"));
			traffic[b] = src >= 0 && src < channels ? sig.bus(src) : null;
			if (traffic[b] != null && traffic[b].can == (mode[b] == 1)) {
				seen.set(b, traffic[b].framesIn(ta, tb2, MAX_FRAMES));
			} else {
				traffic[b] = new BusTraffic(mode[b] == 1, sig.num(p + ":" + m + ":BAUD", 0));
			}
			size += BusTraffic.blockSize(seen.get(b).size());
		}
		ByteBuffer bb = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort((short) ((mode[0] != 0 ? 1 : 0) + (mode[1] != 0 ? 1 : 0)));
		int at = 100;
		for (int b = 0; b < 2; b++) {
			bb.putShort(2 + 10 * b, (short) mode[b]);
			bb.putInt(4 + 10 * b, mode[b] == 0 ? 0 : at);
			bb.putInt(8 + 10 * b, mode[b] == 0 ? 0 : BusTraffic.blockSize(seen.get(b).size()));
			if (mode[b] != 0) {
				bb.position(at);
				traffic[b].writeBlock(bb, seen.get(b), ta, tb2, sr);
				at += BusTraffic.blockSize(seen.get(b).size());
			}
		}
		return bb.array();
	}
}
