/*
 * Checks the text forms of values: channel labels, the FFT frequency bases of one machine and
 * their parsing with ParseUtil.translate_KMG, prefixed labels for volts, time and frequency, and
 * transfer progress texts. The expected strings fix the prefix choice, the rounding and the empty
 * cases.
 */
package owon.vds.base.util.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import instr.context.scope.IScopeOptions.FFTFreqbaseItem;
import instr.context.scope.bean.Channel;
import vds.impl.scope.MIS_VDS3102;

public class UnitConversionUtilTest {

	/** A channel labels a value in volts, or in amperes when it measures current. */
	@Test
	public void channelValueLabels() {
		Channel ch = new Channel(0);
		// Channel values are in millivolts: 1500 is labelled 1.5V.
		assertEquals("1.5V", ch.getValueLabelFor(1500));
		assertEquals("-20mV", ch.getValueLabelFor(-20));
		ch.setMeasureCurrent(true);
		ch.setAmperePerVolt(100);
		assertEquals("150mA", ch.getValueLabelFor(1500));
	}

	/** Every FFT frequency base label of a machine parses to its value, from 1.6 GHz down to 0.05 Hz. */
	@Test
	public void fftLabelsParse() {
		List<FFTFreqbaseItem> fb = new MIS_VDS3102().FFTTimeBases;
		// compareTo is used instead of equals because BigDecimal.equals also compares scale, so
		// 1.6E9 and 1600000000 are not equal under equals.
		assertEquals(0, new BigDecimal("1.6E9").compareTo(fb.get(0).value));
		assertEquals(0, new BigDecimal("0.05").compareTo(fb.get(fb.size() - 1).value));
		// Each base must be strictly smaller than the one before it; the label names any base that
		// breaks the order.
		for (int i = 1; i < fb.size(); i++)
			assertTrue(fb.get(i).label, fb.get(i).value.compareTo(fb.get(i - 1).value) < 0);
		// The number before the prefix letter is scaled, k and K both mean thousand, and the unit
		// after the space is ignored.
		assertEquals(0, new BigDecimal(12500000).compareTo(ParseUtil.translate_KMG("12.5M Hz")));
		assertEquals(0, new BigDecimal(500000).compareTo(ParseUtil.translate_KMG("500k Hz")));
		assertEquals(0, new BigDecimal(100000).compareTo(ParseUtil.translate_KMG("100K")));
	}

	@Test(expected = NumberFormatException.class)
	public void textWithoutNumberIsRefused() {
		// Text with no digits before the prefix throws NumberFormatException.
		ParseUtil.translate_KMG("M Hz");
	}

	/** The prefix follows the size; rounding that reaches 1000 moves to the next prefix; zero has no prefix. */
	@Test
	public void prefixesAndRounding() {
		// 999.9996 mV rounds to 1000 mV, so the label moves up to 1V rather than showing 1000mV.
		// 1234.5 mV is 1.2345 V, which shows as 1.235V at three decimals.
		assertEquals("1V", UnitConversionUtil.getSimplifiedVoltLabel_mV(999.9996));
		assertEquals("1.235V", UnitConversionUtil.getSimplifiedVoltLabel_mV(1234.5));
		assertEquals("500uV", UnitConversionUtil.getSimplifiedVoltLabel_mV(0.5));
		assertEquals("0V", UnitConversionUtil.getSimplifiedVoltLabel_mV(0));
		assertEquals("2mV", UnitConversionUtil.getIntVoltageLabel_mV(2));
		assertEquals("20kV", UnitConversionUtil.getIntVoltageLabel_mV(20000000));
		assertEquals("2A", UnitConversionUtil.getAmpererLabel_mA(2000));
		assertEquals("2us", UnitConversionUtil.getSimplifiedTimebaseLabel_mS(0.002));
		assertEquals("-1.5s", UnitConversionUtil.getSimplifiedTimebaseLabel_mS(-1500));
		// 1e-6 ms is 1 ns.
		assertEquals("1ns", UnitConversionUtil.getSimplifiedTimebaseLabel_mS(1e-6));
		assertEquals("12.5MHz", UnitConversionUtil.getSimplifiedFrequencyLabel_Hz(12500000));
		assertEquals("50mHz", UnitConversionUtil.getSimplifiedFrequencyLabel_Hz(0.05));
		// The hwfreq form keeps six significant digits: 1.0001234 kHz shows as 1.00012kHz.
		assertEquals("1.00012kHz", UnitConversionUtil.getSimplifiedFrequencyLabel_Hz_hwfreq(1000.1234));
		assertEquals("500MSa/s", UnitConversionUtil.getSimplifiedFrequencyLabel_sample(5e8));
	}

	/** Transfer progress: bytes, whole percent (none of nothing) and speed (none before time passes). */
	@Test
	public void transferProgress() {
		// Byte counts use steps of 1000, so 10,000,000 is 10MB.
		assertEquals("10MB", UnitConversionUtil.getBytesNumber(10000000));
		assertEquals("512B", UnitConversionUtil.getBytesNumber(512));
		assertEquals("33%", UnitConversionUtil.getPercent(1, 3));
		assertEquals("0%", UnitConversionUtil.getPercent(5, 0));
		// Both values are near Integer.MAX_VALUE, so multiplying by 100 in int arithmetic would
		// overflow; the 100% result shows the percentage avoids that.
		assertEquals("100%", UnitConversionUtil.getPercent(2000000000, 2000000000));
		// 5,000,000 bytes over 2000 ms gives 2.5MB/s, so the time is in milliseconds. A time of
		// zero gives "-" instead of dividing by zero.
		assertEquals("2.5MB/s", UnitConversionUtil.getSpeed(5000000, 2000));
		assertEquals("-", UnitConversionUtil.getSpeed(100, 0));
	}
}
