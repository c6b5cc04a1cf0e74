package owon.vds.model.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import instr.context.fgen.IStandardWave;
import owon.vds.app.machine.PrincipleSmart;
import owon.vds.base.aspect.ILoadPersist;
import owon.vds.base.util.Pref;
import vds.impl.fgen.FGen;
import vds.impl.scope.Scope_CCSmart;

public class ConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the shipped settings files, as WorkBenchSmart passes them */
	private static Config create(File prefFile) {
		// The user file may be missing. The two shipped files are read from the test classpath.
		return ConfigFactory.createConfig(prefFile,
				ConfigTest.class.getResourceAsStream("/com/brinodex/uppersoft/dso/pref/scopeInfo.ini"),
				ConfigTest.class.getResourceAsStream("/com/brinodex/uppersoft/dso/pref/default.ini"));
	}

	private static Pref read(File f) throws IOException {
		Pref p = new Pref();
		try (InputStream is = new FileInputStream(f)) {
			p.load(is);
		}
		return p;
	}

	/**
	 * The generator loads the user's value over the shipped default, and the exit-time persist
	 * writes its new state back while keeping the keys no module writes.
	 */
	@Test
	public void sessionValueOverShippedDefaultAndPersistWritesItBack() throws IOException {
		File f = tmp.newFile("pref.properties");
		// ISO-8859-1 is the encoding Properties.load reads from a stream. circleSerialPort is a
		// key no module writes, so it shows whether persist keeps foreign keys.
		Files.write(f.toPath(), "FGen.selection=1\nSquare.frequency=2500\ncircleSerialPort=3\n".getBytes(StandardCharsets.ISO_8859_1));
		Config conf = create(f);
		FGen fgen = new FGen();
		fgen.load(conf.getSessionProperties());
		IStandardWave w = fgen.getSelectStandardWave();
		// Selection 1 is the square wave. Amplitude 1 comes from the shipped default, since the
		// user file does not set it.
		assertEquals(IStandardWave.StandardWaveType.Square, w.getType());
		assertEquals(2500, new BigDecimal(w.getFrequency().toString()).intValue());
		assertEquals(1, new BigDecimal(w.getAmplitude().toString()).intValue());
		assertEquals("VDS6102AF", conf.getSessionProperties().getProperty("productParam"));
		// The user file leaves the factory settings unchanged.
		assertEquals(0, conf.getFactoryProperties().loadInt("FGen.selection"));
		conf.releaseSession();

		// Ramp is saved as selection 2.
		fgen.setSelection(IStandardWave.StandardWaveType.Ramp);
		conf.persist(f, new ILoadPersist() {
			public void persist(Pref p) {
				fgen.persist(p);
			}

			public void load(Pref p) {
			}
		});
		Pref saved = read(f);
		assertEquals(2, saved.loadInt("FGen.selection"));
		assertEquals(3, saved.loadInt("circleSerialPort"));
		// After persist the session holds the written value, even though releaseSession was called
		// first.
		assertEquals(2, conf.getSessionProperties().loadInt("FGen.selection"));
	}

	/** Without a user file, or with one that does not read, the session is the shipped defaults. */
	@Test
	public void missingOrBrokenUserFileGivesShippedDefaults() throws IOException {
		// 16 is the shipped Timebase.index.
		assertEquals(16, create(new File(tmp.getRoot(), "none.properties")).getSessionProperties().loadInt("Timebase.index"));
		File broken = tmp.newFile("broken.properties");
		Files.write(broken.toPath(), "Timebase.index=3\nx=\\u12".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(16, create(broken).getSessionProperties().loadInt("Timebase.index"));
	}

	/** Changing the factory settings a caller got leaves the shipped defaults as they are. */
	@Test
	public void factorySettingsAreACopy() {
		Config conf = create(new File(tmp.getRoot(), "none.properties"));
		Pref factory = conf.getFactoryProperties();
		// Changing the returned copy must leave later calls unchanged.
		factory.persistInt("Timebase.index", 3);
		factory.remove("productParam");
		assertEquals(16, conf.getFactoryProperties().loadInt("Timebase.index"));
		assertEquals("V2.0", conf.getSessionProperties().getProperty("productVersion"));
	}

	/** The scope takes every shipped setting as it is: saving it right after loading gives the same values. */
	@Test
	public void shippedDefaultsAreInsideTheRangesTheScopeAccepts() {
		Pref factory = create(new File(tmp.getRoot(), "none.properties")).getFactoryProperties();
		Scope_CCSmart scope = new Scope_CCSmart(new PrincipleSmart(factory.getProperty("productParam")).getMachineType(),
				new PropertyChangeSupport(this));
		scope.load(factory);
		Pref back = new Pref();
		scope.persist(back);
		List<String> changed = new ArrayList<String>();
		// Only keys in both sets are compared; keys the scope writes but the defaults lack are not
		// checked.
		for (String k : back.stringPropertyNames())
			if (factory.containsKey(k) && !factory.getProperty(k).equals(back.getProperty(k)))
				changed.add(k + "=" + factory.getProperty(k) + " -> " + back.getProperty(k));
		assertEquals("[]", changed.toString());
		// Guards against persist writing almost nothing, which would pass the comparison.
		assertTrue(back.size() > 40);
	}

	/** With the FFT on, a channel that the FFT hid is saved as it was shown before: on; FFT off shows it again. */
	@Test
	public void channelHiddenByTheFFTIsSavedAsBeforeTheFFT() {
		Pref factory = create(new File(tmp.getRoot(), "none.properties")).getFactoryProperties();
		Scope_CCSmart scope = new Scope_CCSmart(new PrincipleSmart(factory.getProperty("productParam")).getMachineType(),
				new PropertyChangeSupport(this));
		scope.load(factory);
		scope.getScopeChannels().get(1).setDisplay(true);
		scope.getFFTControl().c_setFFTchl(0);
		scope.getFFTControl().c_setFFTon(true);
		Pref saved = new Pref();
		scope.persist(saved);
		// Switching the FFT on hides CH2, yet CH2.on is saved as true.
		assertFalse(scope.getScopeChannels().get(1).isDisplay());
		assertTrue(saved.loadBoolean("CH2.on"));
		// turning the FFT off shows it again
		scope.getFFTControl().c_setFFTon(false);
		assertTrue(scope.getScopeChannels().get(1).isDisplay());
	}
}
