package owon.vds.app;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import stubs.scope.ScopeStandIn;
import testutil.VisaStub;

/** MainCommand: opens the first USB scope and builds the engine objects on it (it sends nothing). */
public class MainCommandTest {

	@Test
	public void buildsTheEngineOnTheFirstUSBScope() throws Exception {
		ScopeStandIn scope = ScopeStandIn.start(0);
		VisaStub.resources("USB0::0x5345::0x1234::456789::INSTR", scope.port());
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			MainCommand.main(new String[0]);
		} finally {
			System.setErr(old);
			VisaStub.resources();
			scope.close();
		}
		// MainCommand reports a failed open or a failed build only as a printed exception
		assertFalse(err.toString(), err.toString().contains("Exception"));
	}
}
