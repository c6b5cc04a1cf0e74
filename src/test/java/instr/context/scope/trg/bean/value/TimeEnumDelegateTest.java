/*
 * Checks holdoff and trigger-condition time values: their unit texts, the normalisation of a count
 * in the smallest unit, clamping, and stepping across stages.
 */
package instr.context.scope.trg.bean.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Holdoff and pulse/slope time values: their texts, ranges and steps. */
public class TimeEnumDelegateTest {

	@Test
	public void dataTextsCarryTheUnit() {
		ETV_Holdoff h = HoldoffDelegate.createETV();
		assertEquals("100 ns", h.toDataString());
		// Stage 0 counts steps of 100 ns, so 15 gives 1.5 us and 10000 gives 1 ms.
		h.set(0, 15);
		assertEquals("1.5 us", h.toDataString());
		h.set(0, 10000);
		assertEquals("1 ms", h.toDataString());
		ETV c = TrgConditionDelegate.createETV();
		assertEquals("20 ns", c.toDataString());
		c.set(2, 999);
		assertEquals("999 us", c.toDataString());
	}

	@Test
	public void aCountOfTheSmallestUnitIsNormalisedAndKeptInRange() {
		ETV_Holdoff h = HoldoffDelegate.createETV();
		// the holdoff reply in seconds is stored as set(0, seconds * 1e7)
		h.set(0, (int) (0.0015 * 10000000));
		// 0.0015 s times 1e7 is 15000 steps of 100 ns, normalised to 150 in stage 2, which is 1.5
		// ms.
		assertEquals(2, h.enumPart());
		assertEquals(150, h.valuePart());
		assertEquals("1.5 ms", h.toDataString());
		h.set(0, 0);
		assertEquals("100 ns", h.toDataString());
		h.set(9, 999);
		assertEquals("10 s", h.toDataString());
		ETV c = TrgConditionDelegate.createETV();
		c.set(0, 1);
		assertEquals("20 ns", c.toDataString());
	}

	@Test
	public void stepsCrossIntoTheNextAndPreviousStage() {
		ETV_Holdoff h = HoldoffDelegate.createETV();
		h.set(0, 999);
		// 99.9 us at stage 0 steps up into stage 1 as 100 us.
		h.increase();
		assertEquals("100 us", h.toDataString());
		assertEquals(1, h.enumPart());
		h.decrease();
		assertEquals("99.9 us", h.toDataString());
		h.set(0, 1);
		assertFalse(h.decrease());
		// After nextStep(1), one increase adds 10 us, so 100 ns becomes 10.1 us.
		h.getDelegate().nextStep(1);
		h.increase();
		assertEquals("10.1 us", h.toDataString());
	}
}
