/*
 * Checks the per-model tables of MachineInfo for the VDS3102, VDS3104 and VDS6022, partly read
 * directly and partly through ScopeOptions, which turns table indices into labels. It covers
 * channel counts, the ends of the timebase, volts/div and deep-memory ranges, how the sample rate
 * is chosen from the channel column, memory depth and timebase, and the sample type per channel
 * count. It also covers ratios, the slow-move threshold, the zero-position half-range and the
 * frequency computed from a counter's raw values.
 */
package vds.impl.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import instr.context.scope.IScopeOptions;

import java.math.BigDecimal;

import org.junit.Test;

import owon.vds.app.machine.VDS3102;
import owon.vds.app.machine.VDS3104;
import owon.vds.app.machine.VDS6022;
import vds.impl.scope.ScopeOptions;

/** The per-model tables as the scope options see them. */
public class MachineInfoTest {

	/**
	 * Shared by every test in the class; each one builds its own ScopeOptions around these.
	 */
	private static final MachineInfo V3102 = new VDS3102().getMachineInfo();
	private static final MachineInfo V6022 = new VDS6022().getMachineInfo();

	@Test
	public void channelCountsTimebaseAndVoltsPerDivRanges() {
		assertEquals(2, V3102.getChannelNumbers());
		assertEquals(4, new VDS3104().getMachineInfo().getChannelNumbers());
		IScopeOptions a = new ScopeOptions(V3102);
		// The label lookups at both ends of the ranges pin down the table ends. Index order runs
		// from the fastest timebase (2.0ns) to the slowest (100s) and from the smallest volts/div
		// to the largest.
		assertEquals("2.0ns", a.getTimebase(a.getTimeBaseMin()).label);
		assertEquals("100s", a.getTimebase(a.getTimeBaseMax()).label);
		assertEquals("2.00mV", a.getVoltagebase(a.getVoltageScaleMin()).label);
		assertEquals("5.00V", a.getVoltagebase(a.getVoltageScaleMax()).label);
		IScopeOptions b = new ScopeOptions(V6022);
		assertEquals("5.0ns", b.getTimebase(b.getTimeBaseMin()).label);
		assertEquals("1000s", b.getTimebase(b.getTimeBaseMax()).label);
		assertEquals("10.0V", b.getVoltagebase(b.getVoltageScaleMax()).label);
		assertEquals("1M", b.getDeepMemory(b.getDeepMemoryMax()).label);
	}

	@Test
	public void sampleRateIsTheModelsMaximumOrWhatTheMemoryHoldsOnScreen() {
		// Indices passed to the sample-rate and full-screen calls; the local names are kept as
		// they stand.
		int dm10k = 1, tb1ns = 0, tb5ms = 20;
		// Raising either the first or the fourth argument from 0 to 1 halves the VDS3102 rate from
		// 1G to 500M.
		assertEquals(SampleRate.SAMPLE_1G, V3102.getSampleRate(0, dm10k, tb1ns, 0));
		assertEquals(SampleRate.SAMPLE_500M, V3102.getSampleRate(1, dm10k, tb1ns, 0));
		assertEquals(SampleRate.SAMPLE_500M, V3102.getSampleRate(0, dm10k, tb1ns, 1));
		assertEquals(SampleRate.SAMPLE_100M, V6022.getSampleRate(0, dm10k, tb1ns, 0));
		// At timebase index 20 the rate is no longer the model's maximum but 100,000 Sa/s. The
		// full-screen count below rises from 20 to 10000 between the same two timebases.
		assertEquals(new SampleRate(100_000), V3102.getSampleRate(0, dm10k)[tb5ms]);
		assertEquals(20, V3102.getFullScreen(0, dm10k, tb1ns));
		assertEquals(10000, V3102.getFullScreen(0, dm10k, tb5ms));
		// a 2-channel model has no 4-channel column: the last one is used
		assertEquals(SampleRate.SAMPLE_500M, V3102.getSampleRate(2, dm10k, tb1ns, 0));
	}

	@Test
	public void channelSampleTypes() {
		// A channel count of 0 has no type (-1), and counts 1, 2 and 4 map to 0, 1 and 2.
		assertEquals(-1, MachineInfo.getChannelSampleType(0));
		assertEquals(0, MachineInfo.getChannelSampleType(1));
		assertEquals(1, MachineInfo.getChannelSampleType(2));
		assertEquals(2, MachineInfo.getChannelSampleType(4));
	}

	@Test
	public void ratiosSlowMoveAndZeroRange() {
		// compareTo rather than equals, because BigDecimal.equals also compares scale, so 2.5 and
		// 2.50 would differ.
		assertEquals(0, new BigDecimal("2.5").compareTo(V3102.ratio(20, 19)));
		assertEquals(0, new BigDecimal("0.5").compareTo(V3102.getVoltagesBDRatioBetween(9, 10)));
		// The index of "100ms" is the first slow-move timebase: one index faster is not slow move.
		int slow = new ScopeOptions(V3102).getTimebase("100ms");
		assertTrue(V3102.isSlowMove(slow));
		assertFalse(V3102.isSlowMove(slow - 1));
		// For the same first argument, the VDS3102 gives 2500 for 200 and the VDS6022 gives 5000
		// for 500.
		assertEquals(2500, V3102.getPos0HalfRange(2, 200));
		// VDS6022 has 2 channels but gives its range in the 4-channel form
		assertEquals(5000, V6022.getPos0HalfRange(2, 500));
	}

	@Test
	public void hardwareFrequencyUsesTheClockOfTheSampleRateBand() {
		VDS3102 m = new VDS3102();
		// Base and reference are passed as raw float bit patterns. Their ratio 1000/125000 times a
		// 125 MHz clock gives 1e6, and times a 100 MHz clock gives 8e5: the two sample-rate
		// arguments select different clocks.
		int base = Float.floatToIntBits(1000f), ref = Float.floatToIntBits(125000f);
		assertEquals(1e6, m.doHandleFrequencyCompute(base, ref, new BigDecimal("1000000")), 1e-6);
		assertEquals(8e5, m.doHandleFrequencyCompute(base, ref, new BigDecimal("50000")), 1e-6);
		// A zero reference gives 0 instead of dividing by zero.
		assertEquals(0, m.doHandleFrequencyCompute(base, 0, new BigDecimal("50000")), 0);
	}
}
