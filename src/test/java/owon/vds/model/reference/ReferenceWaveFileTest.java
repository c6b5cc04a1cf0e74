/*
 * Builds a ReferenceWaveFile on an Engine_DH for a VDS3104 scope without a waveform manager. It
 * checks that a 600-byte block written to a file reads back unchanged and that writing into a
 * missing folder fails without creating the file. It also checks that reading a good file, then a
 * 700-byte file of zeros that read rejects, leaves no descriptor open on either.
 */
package owon.vds.model.reference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import owon.vds.app.machine.VDS3104;
import owon.vds.engine.Engine_DH;
import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.model.global.DefaultRuntime;

import vds.impl.fgen.FGen;
import vds.impl.scope.Scope_CCSmart;

/** The reference waveform file: "VDS6000 Reference.bin" and the data block. */
public class ReferenceWaveFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ReferenceWaveFile rwf;

	@Before
	public void setUp() {
		Scope_CCSmart scope = new Scope_CCSmart(new VDS3104(), new PropertyChangeSupport(this));
		// createWaveFormManager returns null here, so the engine is built without a waveform
		// manager.
		rwf = new ReferenceWaveFile(new Engine_DH(scope, new FGen(), new DefaultRuntime(scope)) {
			@Override
			protected Engine_WFM createWaveFormManager() {
				return null;
			}
		});
	}

	private static byte[] block() {
		// The bytes run 0 to 599 and wrap every 256, so a shifted or cut-short read shows as a
		// mismatch.
		byte[] b = new byte[600];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) i;
		return b;
	}

	@Test
	public void savedFileIsReadBack() throws Exception {
		File f = tmp.newFile("r1.ref");
		rwf.databuf = ByteBuffer.wrap(block());
		assertTrue(rwf.write(f));
		// databuf is cleared so the comparison sees only what read filled in.
		rwf.databuf = null;
		assertTrue(rwf.read(f));
		assertArrayEquals(block(), rwf.databuf.array());
	}

	@Test
	public void saveIntoAMissingFolderFails() {
		rwf.databuf = ByteBuffer.wrap(block());
		File f = new File(tmp.getRoot(), "none/r1.ref");
		assertFalse(rwf.write(f));
		assertFalse(f.exists());
	}

	@Test
	public void readLeavesNoFileOpen() throws Exception {
		File ok = tmp.newFile("r1.ref");
		rwf.databuf = ByteBuffer.wrap(block());
		assertTrue(rwf.write(ok));
		File other = tmp.newFile("other.ref");
		Files.write(other.toPath(), new byte[700]);
		assertTrue(rwf.read(ok));
		assertFalse(rwf.read(other));
		assertEquals(0, openHandles(ok) + openHandles(other));
	}

	/** the descriptors of this process open on f */
	private static long openHandles(File f) throws IOException {
		Path target = f.toPath().toRealPath();
		// Counts the entries of /proc/self/fd whose link target equals the file's real path, which
		// needs a /proc file system such as Linux has; entries whose link cannot be read count as
		// no match.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(target);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}
}
