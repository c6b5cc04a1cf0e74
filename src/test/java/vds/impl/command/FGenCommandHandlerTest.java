/*
 * Checks that changes made on an FGen model reach the test socket as the expected :FUNCtion lines,
 * going through a CommandLink and an FGenCommandHandler.
 */
package vds.impl.command;

import static org.junit.Assert.assertEquals;

import instr.context.fgen.Frequency;
import instr.context.fgen.IStandardWave;
import instr.context.fgen.Voltage;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testutil.CommandLink;
import vds.impl.fgen.FGen;

public class FGenCommandHandlerTest {

	private CommandLink link;

	@Before
	public void open() throws Exception {
		link = new CommandLink();
		// Built after the CommandLink, while the link's fresh EventBus and Submitable are in
		// place; the instance is not kept.
		new FGenCommandHandler();
	}

	@After
	public void close() throws Exception {
		link.close();
	}

	@Test
	public void generatorTypeFrequencyAndAmplitudeReachTheDevice() throws Exception {
		FGen fgen = new FGen();
		fgen.setSelection(IStandardWave.StandardWaveType.Square);
		IStandardWave wave = fgen.getSelectStandardWave();
		wave.setFrequency(new Frequency(BigDecimal.valueOf(2500.0)));
		wave.setAmplitude(new Voltage(BigDecimal.valueOf(2.5)));
		// Selecting Square sends the type, then the wave's starting frequency, offset and
		// amplitude. Each of the two setters then adds one line with its new value.
		assertEquals(Arrays.asList(":FUNCtion Square", ":FUNCtion:FREQuency 1000.0", ":FUNCtion:OFFSet 0.0",
				":FUNCtion:AMPLitude 1.0", ":FUNCtion:FREQuency 2500.0", ":FUNCtion:AMPLitude 2.5"), link.sent());
	}
}
