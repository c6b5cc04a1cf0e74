/*
 * Checks WaveMeasure's time, voltage and delay results against a synthetic square wave whose true
 * values follow from its shape. It also checks that a trace without edges, or without samples,
 * yields NaN rather than a number.
 */
package owon.vds.base.function.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaveMeasureTest {
	/** samples every 0.01 ms; a square wave of period 1 ms, 30 % high, +-200 mV, with 0.05 ms linear edges. */
	private static WaveMeasure square(double shift) {
		// 500 samples 0.01 apart span 5 ms, which is five whole periods.
		int n = 500;
		double[] t = new double[n], v = new double[n];
		for (int i = 0; i < n; i++) {
			t[i] = i * 0.01;
			// The double modulo keeps the phase in [0,1) for times before the shift: at t=0 with
			// shift 0.1, -0.1 % 1 = -0.1, then +1 gives 0.9, then % 1 gives 0.9.
			double ph = ((t[i] - shift) % 1 + 1) % 1;
			double e = 0.05;
			double x = ph < e ? ph / e : ph < 0.3 ? 1 : ph < 0.3 + e ? 1 - (ph - 0.3) / e : 0;
			v[i] = -200 + 400 * x;
		}
		return new WaveMeasure(t, v);
	}

	@Test
	public void timeValuesOfASquareWave() {
		WaveMeasure m = square(0.1);
		assertEquals(1, m.getPeriod(), 1e-6);
		assertEquals(1000, m.getFrequency_Hz(), 1e-3);
		// The edges cross mid level at phase 0.025 and 0.325, so the positive width is 0.3.
		assertEquals(0.3, m.getPWidth(), 1e-6);
		assertEquals(0.7, m.getNWidth(), 1e-6);
		assertEquals(30, m.getPDuty(), 1e-3);
		// The 10 % to 90 % part of a 0.05 linear edge lasts 0.8 × 0.05 = 0.04.
		assertEquals(0.04, m.getRiseTime(), 1e-6);
		assertEquals(0.04, m.getFallTime(), 1e-6);
	}

	@Test
	public void voltageValuesOfASquareWave() {
		WaveMeasure m = square(0.1);
		assertEquals(400, m.getPkPk(), 1e-9);
		assertEquals(200, m.getMax(), 1e-9);
		assertEquals(400, m.getAmplitude(), 400 / 100.0);
		// The wave sits at ±200 except on its edges, so the RMS lies just under 200.
		assertTrue(m.getRms() > 190 && m.getRms() <= 200);
	}

	@Test
	public void delayIsToTheNearestRisingEdgeOfTheOtherTrace() {
		// square(0.35) rises 0.25 after square(0.1), so the delay is +0.25; swapping the traces
		// gives -0.25.
		assertEquals(0.25, square(0.1).getDelayTo(square(0.35)), 1e-6);
		assertEquals(-0.25, square(0.35).getDelayTo(square(0.1)), 1e-6);
	}

	@Test
	public void flatOrShortTracesGiveNoTimes() {
		WaveMeasure flat = new WaveMeasure(new double[] { 0, 1, 2 }, new double[] { 5, 5, 5 });
		assertTrue(Double.isNaN(flat.getPeriod()));
		assertTrue(Double.isNaN(flat.getRiseTime()));
		assertTrue(Double.isNaN(new WaveMeasure(new double[0], new double[0]).getMax()));
	}
}
