package owon.vds.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import stubs.scope.ScopeStandIn;
import testutil.VisaStub;
import vds.impl.SubmitorFactory;
import vds.impl.job.Submitor;

/** MainCommand: opens the first USB scope and builds the engine objects on it (it sends nothing). */
public class MainCommandTest {

	@Test
	public void buildsTheEngineOnTheFirstUSBScope() throws Exception {
		ScopeStandIn scope = ScopeStandIn.start(0);
		VisaStub.resources("USB0::0x5345::0x1234::456789::INSTR", scope.port());
		// The Submitor held before the run, kept to show that main replaced it.
		Object old = SubmitorFactory.getSubmitable();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			MainCommand.main(new String[0]);
		} finally {
			System.setErr(oldErr);
			VisaStub.resources();
			scope.close();
		}
		// MainCommand reports a failed open or a failed build only as a printed exception
		assertFalse(err.toString(), err.toString().contains("Exception"));
		// the engine is built only once the listed resource opened: its Submitor is now the program's
		assertTrue(SubmitorFactory.getSubmitable() instanceof Submitor);
		// A different instance shows this run built it, not an earlier test.
		assertNotSame(old, SubmitorFactory.getSubmitable());
	}
}
