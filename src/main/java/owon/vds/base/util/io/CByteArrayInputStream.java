package owon.vds.base.util.io;

import java.io.ByteArrayInputStream;

/**
 * 字节数组读取: reads typed values one after another from a byte array, little-endian
 * as the instrument writes them (e.g. the header of a deep-memory file).
 * Reading past the end gives 0 for the missing bytes.
 */
public class CByteArrayInputStream extends ByteArrayInputStream {

	public CByteArrayInputStream(byte[] buf) {
		super(buf);
	}

	/** @return the current read position in the array */
	public int position() {
		return pos;
	}

	/** Moves the read position (clamped to the data). */
	public void position(int p) {
		pos = Math.max(0, Math.min(p, count));
	}

	public byte nextByte() {
		int b = read();
		return (byte) (b < 0 ? 0 : b);
	}

	/** one byte, not 0 = true */
	public boolean nextBoolean() {
		return nextByte() != 0;
	}

	public int nextInt() {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			v |= (nextByte() & 0xff) << (8 * i);
		}
		return v;
	}

	public long nextLong() {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v |= (long) (nextByte() & 0xff) << (8 * i);
		}
		return v;
	}

	public float nextFloat() {
		return Float.intBitsToFloat(nextInt());
	}

	public double nextDouble() {
		return Double.longBitsToDouble(nextLong());
	}
}
