package owon.vds.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

import instr.context.scope.trg.bus.BusTriggerCAN;

public class PrefTest {

	/**
	 * The values go through the stored text form, not only memory, so the text encoding of each
	 * type is exercised.
	 */
	private static Pref saveAndRead(Pref p) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		p.store(os, null);
		Pref back = new Pref();
		back.load(new ByteArrayInputStream(os.toByteArray()));
		return back;
	}

	/** The CAN trigger's ints, float, bytes and boolean come back the same after the settings file is saved and read. */
	@Test
	public void canTriggerSettingsSurviveTheSettingsFile() throws IOException {
		// The first and last bytes have the top bit set, so they are negative as Java bytes and
		// test the sign through hex text.
		byte[] data = { (byte) 0xF0, 1, 2, 3, 4, 5, 6, (byte) 0x80 };
		BusTriggerCAN can = new BusTriggerCAN();
		can.setID(0x1AB);
		can.setDlc(3);
		can.setData(data);
		// 33333.5 is exact in a float, which allows comparing with a delta of 0.
		can.setBaudCustom(33333.5f);
		can.setSamplePoint(75);
		can.setExt5_on(true);
		Pref p = new Pref();
		can.persistProperties("SingleTrg.", p);

		BusTriggerCAN back = new BusTriggerCAN();
		back.loadProperties("SingleTrg.", saveAndRead(p));
		assertEquals(0x1AB, back.getID());
		assertEquals(3, back.getDlc());
		assertArrayEquals(data, back.getData());
		assertEquals(33333.5f, back.getBaudCustom(), 0);
		assertEquals(75, back.getSamplePoint());
		assertTrue(back.isExt5_on());
	}

	/** Missing keys give 0/false/empty, so the CAN trigger falls back to its own defaults. */
	@Test
	public void missingKeysLetCallersApplyTheirDefaults() {
		Pref p = new Pref();
		assertEquals(0, p.loadInt("x"));
		assertFalse(p.loadBoolean("x"));
		assertEquals(0, p.loadFloat("x"), 0);
		// A missing byte key gives an empty array, neither null nor zeros of the asked length.
		assertEquals(0, p.loadBytes("x", 8).length);

		BusTriggerCAN can = new BusTriggerCAN();
		can.loadProperties("SingleTrg.", p);
		// These are the trigger's own defaults, used when the stored values are 0 or empty.
		assertEquals(10000, can.getBaudCustom(), 0);
		assertEquals(50, can.getSamplePoint());
		assertEquals(8, can.getData().length);
	}

	/** Values that do not parse count as missing; a decimal int is cut; bytes of another length are refused. */
	@Test
	public void malformedValuesCountAsMissing() {
		Pref p = new Pref();
		p.setProperty("i", "abc");
		// " 12.7 " is trimmed and cut to 12.
		p.setProperty("d", " 12.7 ");
		// A comma is not taken as a decimal point, so "1,5" reads as 0.
		p.setProperty("f", "1,5");
		p.setProperty("b", "yes");
		// Two bytes where 8 are asked are refused whole, not padded.
		p.setProperty("short", "0102");
		p.setProperty("nothex", "0G02030405060708");
		assertEquals(0, p.loadInt("i"));
		assertEquals(12, p.loadInt("d"));
		assertEquals(0, p.loadFloat("f"), 0);
		assertFalse(p.loadBoolean("b"));
		assertEquals(0, p.loadBytes("short", 8).length);
		assertEquals(0, p.loadBytes("nothex", 8).length);
	}
}
