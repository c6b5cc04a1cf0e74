/*
 * Runs jvisa.Test.main against a ScopeStandIn that VisaStub lists under a USB resource name. It
 * captures standard output and checks both the printed reply and the command the scope received.
 */
package jvisa;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import stubs.scope.ScopeStandIn;
import testutil.VisaStub;

/** jvisa.Test: opens its USB resource and prints the :GETDATA? block it reads. */
public class TestMainTest {

	@Test
	public void printsTheGetDataReply() throws Exception {
		ScopeStandIn scope = ScopeStandIn.start(0);
		VisaStub.resources("USB0::0x5345::0x1234::456789::INSTR", scope.port());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			jvisa.Test.main(new String[0]);
		} finally {
			System.setOut(old);
			VisaStub.resources();
			scope.close();
		}
		String printed = out.toString();
		// A limit starting with a nonzero digit means the reply block was not empty.
		assertTrue(printed, printed.matches("(?s)\\[DATA\\]:GETDATA\\?\\s+java.nio.HeapByteBuffer\\[pos=0 lim=[1-9].*"));
		assertTrue(scope.commands().contains(":GETDATA?"));
	}
}
