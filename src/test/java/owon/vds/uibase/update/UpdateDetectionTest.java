/*
 * Checks UpdateDetection.compareVersion. Versions compare part by part as numbers, a leading v or
 * V is ignored, and missing trailing parts equal zero; a null version ranks below any other.
 */
package owon.vds.uibase.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The version comparison the update check rests on. */
public class UpdateDetectionTest {

	@Test
	public void comparesNumberByNumber() {
		// 2.10 is newer than 2.9 because 10 > 9 as numbers, not as text.
		assertTrue(UpdateDetection.compareVersion("V2.10", "V2.9") > 0);
		assertTrue(UpdateDetection.compareVersion("1.0.0", "1.0.1") < 0);
		assertEquals(0, UpdateDetection.compareVersion("v1.0", "1.0.0"));
		assertTrue(UpdateDetection.compareVersion("2.0", "10.0") < 0);
	}

	@Test
	public void missingVersionIsOldest() {
		assertTrue(UpdateDetection.compareVersion(null, "0") < 0);
		assertTrue(UpdateDetection.compareVersion("V1", null) > 0);
		assertEquals(0, UpdateDetection.compareVersion(null, null));
	}
}
