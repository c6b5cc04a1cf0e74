/*
 * Part of the stand-in for the OWON VDS oscilloscope (see ScopeStandIn): the serial bus traffic the stand-in
 * carries on a channel that a decode bus (or a CAN/LIN trigger) listens to. A fixed cycle of CAN or LIN frames,
 * built bit by bit (CAN with stuff bits and CRC-15, LIN with break, sync, protected id and checksum), repeated
 * on the device clock at the set baud rate; it gives the line level at any time and the frame records of the
 * ":BUS:DATA?" package for a time window.
 */
package stubs.scope;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

final class BusTraffic {

	/** A frame of the test traffic, as the bus decoder reports it. */
	static final class Frame {
		final boolean can;
		/** CAN: 1 standard, 2 extended; LIN: 1 (break). */
		final int type;
		/** CAN: 0 data, 1 remote. */
		final int format;
		final int id;
		final int[] data;
		/** Bits of the frame on the wire (0 dominant, 1 recessive), stuff bits included. */
		final List<Integer> bits = new ArrayList<>();
		/** Field start bit and length in bits: id, dlc, data0..7, crc, ack (CAN) or break, sync, pid, data0..7, checksum (LIN). */
		final int[] start = new int[16];
		final int[] length = new int[16];
		int crc;
		int pid;
		int checksum;

		Frame(boolean can, int type, int format, int id, int... data) {
			this.can = can;
			this.type = type;
			this.format = format;
			this.id = id;
			this.data = data;
			java.util.Arrays.fill(start, -1);
		}

		int dlc() {
			return data.length;
		}
	}

	static final int F_ID = 0, F_DLC = 1, F_DATA = 2, F_CRC = 10, F_ACK = 11;
	static final int F_BREAK = 0, F_SYNC = 1, F_PID = 12, F_CHECKSUM = 13;

	/** The CAN frames of the test traffic: id, data (remote frame: dlc only). */
	static List<Frame> canFrames() {
		List<Frame> l = new ArrayList<>();
		l.add(new Frame(true, 1, 0, 0x123, 0x11, 0x22, 0x33, 0x44));
		l.add(new Frame(true, 1, 0, 0x7DF, 0x02, 0x01, 0x0C, 0x00, 0x00, 0x00, 0x00, 0x00));
		l.add(new Frame(true, 2, 0, 0x18FEF100, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08));
		l.add(new Frame(true, 1, 1, 0x456, 0x00, 0x00));
		return l;
	}

	/** The LIN frames of the test traffic: frame id (6 bits), data. */
	static List<Frame> linFrames() {
		List<Frame> l = new ArrayList<>();
		l.add(new Frame(false, 1, 0, 0x10, 0x55, 0xAA));
		l.add(new Frame(false, 1, 0, 0x21, 0x01, 0x02, 0x03, 0x04));
		l.add(new Frame(false, 1, 0, 0x3C, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, 0x80));
		return l;
	}

	final boolean can;
	final double baud;
	final List<Frame> frames;
	/** First bit of each frame in the cycle. */
	final int[] frameStart;
	final int cycleBits;

	BusTraffic(boolean can, double baud) {
		this.can = can;
		this.baud = baud > 0 ? baud : (can ? 125000 : 19200);
		this.frames = can ? canFrames() : linFrames();
		frameStart = new int[frames.size()];
		int pos = 0;
		for (int i = 0; i < frames.size(); i++) {
			Frame f = frames.get(i);
			if (can) {
				buildCan(f);
			} else {
				buildLin(f);
			}
			frameStart[i] = pos;
			// interframe space and some idle bus time
			pos += f.bits.size() + (can ? 3 + 20 : 15);
		}
		cycleBits = pos;
	}

	/** Line level at device time t: 0 dominant, 1 recessive (idle). */
	int bit(double t) {
		long b = (long) Math.floor(t * baud);
		int inCycle = (int) Math.floorMod(b, (long) cycleBits);
		for (int i = frames.size() - 1; i >= 0; i--) {
			if (inCycle >= frameStart[i]) {
				int k = inCycle - frameStart[i];
				List<Integer> bits = frames.get(i).bits;
				return k < bits.size() ? bits.get(k) : 1;
			}
		}
		return 1;
	}

	double cycleSeconds() {
		return cycleBits / baud;
	}

	/** An occurrence of a frame on the line. */
	static final class Seen {
		final Frame frame;
		/** Device time of the frame's first bit. */
		final double t0;

		Seen(Frame frame, double t0) {
			this.frame = frame;
			this.t0 = t0;
		}
	}

	/** The frames whose first bit lies in [ta, tb), oldest first, at most max of them. */
	List<Seen> framesIn(double ta, double tb, int max) {
		List<Seen> out = new ArrayList<>();
		long k = (long) Math.floor(ta * baud / cycleBits);
		while (out.size() < max) {
			double cycleT0 = (double) k * cycleBits / baud;
			if (cycleT0 >= tb) {
				break;
			}
			for (int i = 0; i < frames.size() && out.size() < max; i++) {
				double t0 = cycleT0 + frameStart[i] / baud;
				if (t0 >= ta && t0 < tb) {
					out.add(new Seen(frames.get(i), t0));
				}
			}
			k++;
		}
		return out;
	}

	/**
	 * Writes the bus block at the buffer's position: header (i16 n, i32 baud, f32 sample rate MSa/s,
	 * i32 data start, i16 left blank) and a record per frame every 100 bytes. Offsets are sample indices
	 * from the window start ta at the sample rate sr; a field that starts at or after tb is absent (-1).
	 */
	void writeBlock(ByteBuffer bb, List<Seen> seen, double ta, double tb, double sr) {
		int p = bb.position();
		bb.putShort((short) seen.size());
		bb.putInt((int) baud);
		bb.putFloat((float) (sr / 1e6));
		bb.putInt(0);
		bb.putShort((short) 0);
		for (int k = 0; k < seen.size(); k++) {
			bb.position(p + 100 * (k + 1));
			Seen s = seen.get(k);
			Frame f = s.frame;
			if (can) {
				bb.put((byte) f.type);
				bb.put((byte) f.format);
				bb.putInt(f.id);
				bb.put((byte) f.dlc());
				for (int i = 0; i < 8; i++) {
					bb.put((byte) (f.format == 0 && i < f.dlc() ? f.data[i] : 0));
				}
				bb.putShort((short) f.crc);
				bb.put((byte) 0); // acknowledged (dominant ack slot)
				bb.putInt(offset(s, F_ID, ta, tb, sr));
				bb.putInt(offset(s, F_DLC, ta, tb, sr));
				for (int i = 0; i < 8; i++) {
					bb.putInt(offset(s, F_DATA + i, ta, tb, sr));
				}
				bb.putInt(offset(s, F_CRC, ta, tb, sr));
				bb.putInt(offset(s, F_ACK, ta, tb, sr));
				bb.put((byte) f.length[F_ID]);
				bb.put((byte) f.length[F_DLC]);
				for (int i = 0; i < 8; i++) {
					bb.put((byte) Math.max(0, f.length[F_DATA + i]));
				}
				bb.put((byte) f.length[F_CRC]);
				bb.put((byte) f.length[F_ACK]);
				bb.putShort((short) 0); // received crc equals the computed one
			} else {
				bb.put((byte) f.type);
				bb.put((byte) 0x55);
				bb.put((byte) f.pid);
				bb.put((byte) f.dlc());
				for (int i = 0; i < 8; i++) {
					bb.put((byte) (i < f.dlc() ? f.data[i] : 0));
				}
				bb.put((byte) 1);
				bb.put((byte) f.checksum);
				bb.putInt(offset(s, F_BREAK, ta, tb, sr));
				int bs = offset(s, F_BREAK, ta, tb, sr);
				bb.putInt(bs < 0 ? -1 : bs + (int) Math.round(f.length[F_BREAK] / baud * sr));
				bb.putInt(offset(s, F_SYNC, ta, tb, sr));
				bb.putInt(offset(s, F_PID, ta, tb, sr));
				for (int i = 0; i < 8; i++) {
					bb.putInt(offset(s, F_DATA + i, ta, tb, sr));
				}
				bb.putInt(offset(s, F_CHECKSUM, ta, tb, sr));
			}
		}
		bb.position(p + 100 * (seen.size() + 1));
	}

	/** Block size for n frames. */
	static int blockSize(int n) {
		return 100 * (n + 1);
	}

	private int offset(Seen s, int field, double ta, double tb, double sr) {
		int b = s.frame.start[field];
		if (b < 0) {
			return -1;
		}
		double t = s.t0 + b / baud;
		if (t < ta || t >= tb) {
			return -1;
		}
		return (int) Math.round((t - ta) * sr);
	}

	// ---------------------------------------------------------------- frame building

	private static void buildCan(Frame f) {
		List<Integer> raw = new ArrayList<>();
		List<Integer> tag = new ArrayList<>();
		add(raw, tag, 0, 1, -1); // SOF
		if (f.type == 2) {
			add(raw, tag, f.id >>> 18, 11, F_ID);
			add(raw, tag, 1, 1, F_ID); // SRR
			add(raw, tag, 1, 1, F_ID); // IDE
			add(raw, tag, f.id & 0x3FFFF, 18, F_ID);
			add(raw, tag, f.format == 1 ? 1 : 0, 1, -1); // RTR
			add(raw, tag, 0, 2, -1); // r1, r0
		} else {
			add(raw, tag, f.id, 11, F_ID);
			add(raw, tag, f.format == 1 ? 1 : 0, 1, -1); // RTR
			add(raw, tag, 0, 2, -1); // IDE, r0
		}
		add(raw, tag, f.dlc(), 4, F_DLC);
		if (f.format == 0) {
			for (int i = 0; i < f.dlc(); i++) {
				add(raw, tag, f.data[i], 8, F_DATA + i);
			}
		}
		int crc = 0;
		for (int b : raw) {
			int next = b ^ ((crc >> 14) & 1);
			crc = (crc << 1) & 0x7FFF;
			if (next != 0) {
				crc ^= 0x4599;
			}
		}
		f.crc = crc;
		add(raw, tag, crc, 15, F_CRC);
		// bit stuffing from SOF to the end of the CRC
		int run = 0, last = -1;
		for (int i = 0; i < raw.size(); i++) {
			int b = raw.get(i);
			int field = tag.get(i);
			if (field >= 0) {
				if (f.start[field] < 0) {
					f.start[field] = f.bits.size();
				}
			}
			f.bits.add(b);
			run = b == last ? run + 1 : 1;
			last = b;
			if (run == 5) {
				f.bits.add(1 - b);
				last = 1 - b;
				run = 1;
			}
			if (field >= 0) {
				f.length[field] = f.bits.size() - f.start[field];
			}
		}
		f.bits.add(1); // CRC delimiter
		f.start[F_ACK] = f.bits.size();
		f.length[F_ACK] = 1;
		f.bits.add(0); // ACK slot, driven by a receiver
		f.bits.add(1); // ACK delimiter
		for (int i = 0; i < 7; i++) {
			f.bits.add(1); // EOF
		}
	}

	private static void add(List<Integer> raw, List<Integer> tag, int value, int nbits, int field) {
		for (int i = nbits - 1; i >= 0; i--) {
			raw.add((value >>> i) & 1);
			tag.add(field);
		}
	}

	private static void buildLin(Frame f) {
		f.start[F_BREAK] = 0;
		f.length[F_BREAK] = 13;
		for (int i = 0; i < 13; i++) {
			f.bits.add(0);
		}
		f.bits.add(1); // break delimiter
		int id = f.id & 0x3F;
		int p0 = bitOf(id, 0) ^ bitOf(id, 1) ^ bitOf(id, 2) ^ bitOf(id, 4);
		int p1 = 1 - (bitOf(id, 1) ^ bitOf(id, 3) ^ bitOf(id, 4) ^ bitOf(id, 5));
		f.pid = id | (p0 << 6) | (p1 << 7);
		int sum = 0;
		for (int d : f.data) {
			sum += d;
		}
		f.checksum = 0xFF - (sum % 0xFF);
		linByte(f, 0x55, F_SYNC);
		linByte(f, f.pid, F_PID);
		for (int i = 0; i < f.dlc(); i++) {
			linByte(f, f.data[i], F_DATA + i);
		}
		linByte(f, f.checksum, F_CHECKSUM);
	}

	private static int bitOf(int v, int i) {
		return (v >> i) & 1;
	}

	private static void linByte(Frame f, int value, int field) {
		f.start[field] = f.bits.size();
		f.length[field] = 10;
		f.bits.add(0); // start bit
		for (int i = 0; i < 8; i++) {
			f.bits.add((value >> i) & 1); // LSB first
		}
		f.bits.add(1); // stop bit
	}
}
