/*
 * Builds deep-memory files byte by byte in the layout DMInfo reads. It then checks which fields
 * each file version carries, that cut or foreign files are refused, and that a short sine record
 * is interpolated onto the full screen by the factors in its plug info.
 */
package owon.vds.app.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import owon.vds.app.machine.VDS3102;
import owon.vds.app.model.DMDataInfoSmart;
import owon.vds.app.model.DMInfoSmart;
import owon.vds.scope.wf.dm.DMDataInfo;
import owon.vds.scope.wf.dm.DMInfo;

/** Deep-memory files (versions 0..4) and their view, interpolated by the Pluger. */
public class DeepMemoryTest {

	/** one channel of a deep-memory file in the layout of DMInfo/DMDataInfo, written as version ver. */
	static byte[] dmFile(int ver, int screen, int initPos, int[] plug, byte[] samples) {
		ByteBuffer bb = ByteBuffer.allocate(200 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.put(DMInfo.MAGIC.getBytes(StandardCharsets.US_ASCII));
		// The test reads these back as tbIdx 12, htp -30, the sample count and a sample rate of
		// 250.
		bb.putInt(ver).putInt(1).putInt(12).putInt(-30).putInt(samples.length).putFloat(250f);
		if (ver >= 3)
			bb.put((byte) 1);// peak detect
		if (ver >= 2)
			bb.putInt(50);// extend
		if (ver >= 4)
			bb.put((byte) 1);// plug x10
		// The channel block: channel 2 with pos0 40 and vbIdx 7, then the screen length, initPos
		// and the sample count again.
		bb.putInt(2).putInt(40).putInt(7).putInt(1).putInt(screen).putInt(initPos).putInt(samples.length);
		if (ver >= 1)
			bb.put((byte) 1);// inverse
		// The third plug value is written in tenths, so 25 becomes a linear rate of 2.5.
		if (ver >= 3)
			bb.putInt(plug[0]).putInt(plug[1]).putDouble(plug[2] / 10.0).putInt(plug[3]);
		bb.put(samples);
		// Only the written bytes are kept, so the file ends right after the samples and cutting 10
		// bytes really removes data.
		byte[] f = new byte[bb.position()];
		System.arraycopy(bb.array(), 0, f, 0, f.length);
		return f;
	}

	@Test
	public void fileReadsBackItsFieldsByVersion() {
		byte[] samples = new byte[300];
		int[] plug = { 140, 10, 25, 7 };
		DMInfoSmart v4 = new DMInfoSmart(null);
		assertTrue(v4.load(dmFile(4, 40, 100, plug, samples), DMDataInfoSmart::new));
		assertEquals(4, v4.file_version);
		assertEquals(12, v4.tbIdx);
		assertEquals(-30, v4.htp);
		assertEquals(250f, v4.sampleRate, 0);
		assertTrue(v4.isPKDetect);
		assertEquals(50, v4.extend);
		assertTrue(v4.isPlug10);
		DMDataInfo d = v4.getDataInfo(2);
		assertEquals(40, d.pos0);
		assertEquals(7, d.vbIdx);
		assertEquals(40, d.screendatalen);
		assertEquals(100, d.initPos);
		assertEquals(300, d.datalen);
		assertTrue(d.isInverse());
		assertEquals(140, d.pi.plugDataLength);
		assertEquals(10, d.pi.sinePlugRate);
		assertEquals(2.5, d.pi.linearPlugRate, 0);
		assertEquals(7, d.pi.pluggedTrgOffset);

		// version 1: no peak detect, extension, plug info or x10 flag in the file
		DMInfoSmart v1 = new DMInfoSmart(null);
		assertTrue(v1.load(dmFile(1, 40, 100, plug, samples), DMDataInfoSmart::new));
		assertFalse(v1.isPKDetect);
		assertEquals(0, v1.extend);
		assertFalse(v1.isPlug10);
		// The defaults for missing plug info follow the screen: a plug length of 40, a sine rate
		// of 1 and a trigger offset of 0.
		d = v1.getDataInfo(2);
		assertTrue(d.isInverse());
		assertEquals(40, d.pi.plugDataLength);// 1:1
		assertEquals(1, d.pi.sinePlugRate);
		assertEquals(0, d.pi.pluggedTrgOffset);
		assertEquals(300, d.datalen);

		// version 0: not even the inverse type
		DMInfoSmart v0 = new DMInfoSmart(null);
		assertTrue(v0.load(dmFile(0, 40, 100, plug, samples), DMDataInfoSmart::new));
		assertFalse(v0.getDataInfo(2).isInverse());
	}

	@Test
	public void foreignOrCutFileIsRefused() {
		byte[] samples = new byte[300];
		byte[] f = dmFile(4, 40, 100, new int[] { 40, 1, 10, 0 }, samples);
		// Losing the last 10 bytes or the first magic byte must each make load return false.
		byte[] cut = new byte[f.length - 10];
		System.arraycopy(f, 0, cut, 0, cut.length);
		assertFalse(new DMInfoSmart(null).load(cut, DMDataInfoSmart::new));
		f[0] = 'X';
		assertFalse(new DMInfoSmart(null).load(f, DMDataInfoSmart::new));
	}

	@Test
	public void viewOfFewSamplesIsInterpolatedOntoTheSine() {
		int n = 300, initPos = 100;
		double period = 20, amp = 90;
		byte[] samples = new byte[n];
		for (int i = 0; i < n; i++)
			samples[i] = (byte) Math.round(amp * Math.sin(2 * Math.PI * i / period));
		// 40 samples on the 1000-px screen: x10 sine, then x2.5 linear
		DMInfoSmart dmi = new DMInfoSmart(null);
		// 40 samples times 10 times 2.5 gives exactly the 1000 points of the screen.
		assertTrue(dmi.load(dmFile(4, 40, initPos, new int[] { 40, 10, 25, 0 }, samples), DMDataInfoSmart::new));
		VDS3102 machine = new VDS3102();
		WFI_smart wfi = new WFI_smart(2, null);
		DMDataInfo d = dmi.getDataInfo(2);
		// Clears the inverse flag the file sets, so the expected sine need not be flipped.
		d.inverseType = 0;
		wfi.loadDM(dmi, d, machine);
		IntBuffer screen = IntBuffer.allocate(10000);
		assertEquals(1.0, wfi.loadScreen(screen), 1e-9);
		assertEquals(1000, screen.remaining());
		// the machine's x10 interpolation shows the data SineOffset samples late
		double first = initPos - machine.getSineOffset_10Rate();
		// Each pixel advances 40/1000 = 0.04 samples; the tolerance of 4 covers byte rounding and
		// interpolation error.
		for (int x = 0; x < 1000; x++) {
			double expected = amp * Math.sin(2 * Math.PI * (first + x * 0.04) / period);
			assertEquals("x=" + x, expected, screen.get(screen.position() + x), 4);
		}
	}
}
