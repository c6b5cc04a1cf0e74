package vds.impl.scope.decode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

/** The LIN frames of a :BUS:DATA? package and their checksum check (protocol.md, LIN record). */
public class LINPackageTest {

	/** a package of frames, each given as pid, checksum, data */
	private static ByteBuffer linPackage(int[]... frames) {
		// One 100-byte block for the header plus one per frame.
		ByteBuffer bb = ByteBuffer.allocate(100 * (frames.length + 1));
		// Header: frame count, baud 19200, sample rate, then two zero fields. ByteBuffer defaults
		// to big-endian, so the decoder gets big-endian values.
		bb.putShort((short) frames.length).putInt(19200).putFloat(500000f).putInt(0).putShort((short) 0);
		for (int i = 0; i < frames.length; i++) {
			int[] f = frames[i];
			bb.position(100 * (i + 1));
			// Record: type 1, sync 0x55, pid and data length, then eight data bytes padded with
			// zeros, a 1 and the checksum.
			bb.put((byte) 1).put((byte) 0x55).put((byte) f[0]).put((byte) (f.length - 2));
			for (int d = 0; d < 8; d++) {
				bb.put((byte) (d < f.length - 2 ? f[2 + d] : 0));
			}
			bb.put((byte) 1).put((byte) f[1]);
		}
		bb.position(0);
		return bb;
	}

	@Test
	public void enhancedChecksumIsValid() {
		// frame id 0x10 (pid 0x50), data 01 02: classic checksum FC, enhanced (pid included) AC
		LINPackage p = new LINPackage();
		p.decode(linPackage(new int[] { 0x50, 0xAC, 0x01, 0x02 }, new int[] { 0x50, 0xFC, 0x01, 0x02 },
				new int[] { 0x50, 0xAB, 0x01, 0x02 }));
		assertTrue(p.linFrames.get(0).checksumTrue);
		// The classic checksum FC is accepted as well.
		assertTrue(p.linFrames.get(1).checksumTrue);
		// AB matches neither the classic nor the enhanced checksum.
		assertFalse(p.linFrames.get(2).checksumTrue);
	}
}
