/*
 * Saves an FGen into a fresh temporary folder and reads it back through a second Persistence on
 * the same folder. The FGen has a ramp wave with a changed frequency and offset, and the wave type
 * and values are then checked as text. Because the loader is a new instance, the values can only
 * come from what was written to the folder.
 */
package owon.vds.persist;

import static org.junit.Assert.assertEquals;

import instr.context.fgen.Frequency;
import instr.context.fgen.IFGen;
import instr.context.fgen.IStandardWave;
import instr.context.fgen.Voltage;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.Test;

import testutil.CommandLink;
import vds.impl.fgen.FGen;

/** The generator settings are saved to and read back from the configuration folder. */
public class PersistenceTest {

	@Test
	public void generatorSettingsAreSavedAndLoaded() throws Exception {
		File dir = Files.createTempDirectory("pref").toFile();
		try (CommandLink link = new CommandLink()) {
			FGen fgen = new FGen();
			fgen.setSelection(IStandardWave.StandardWaveType.Ramp);
			IStandardWave ramp = fgen.getSelectStandardWave();
			ramp.setFrequency(new Frequency(new BigDecimal("12500.0")));
			ramp.setOffset(new Voltage(new BigDecimal("-0.5")));
			new Persistence(dir).save(fgen);

			IFGen loaded = new Persistence(dir).loadFGen();
			IStandardWave w = loaded.getSelectStandardWave();
			assertEquals(IStandardWave.StandardWaveType.Ramp, w.getType());
			assertEquals("12500.0", w.getFrequency().toString());
			assertEquals("-0.5", w.getOffset().toString());
			// Amplitude is never set, so this expects the value a new FGen's ramp starts with to
			// survive the round trip.
			assertEquals("1.0", w.getAmplitude().toString());
		}
	}
}
