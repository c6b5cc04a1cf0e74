/*
 * Builds a Scope_CCSmart for a VDS3102 with a ScopeCommandHandler once a CommandLink is open. The
 * tests change channel, acquisition, FFT and decode-bus settings on it and compare the exact lines
 * that CommandLink.sent() collects after running the queued jobs. Each test opens its own link and
 * closes it afterwards, which puts back the EventBus and Submitable that were there before.
 */
package vds.impl.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import instr.context.scope.IChannel;
import instr.context.scope.IFFTControl;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeChannel;
import instr.context.scope.decode.BusProtocol;
import instr.context.scope.decode.IDecodeBus;
import instr.context.scope.event.DecodeChangeEvent;

import java.beans.PropertyChangeSupport;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import owon.vds.app.machine.VDS3102;
import owon.vds.base.util.Pref;
import testutil.CommandLink;
import vds.impl.scope.EventBusUtil;
import vds.impl.scope.Scope_CCSmart;
import vds.impl.scope.decode.DecodeBuses;

/** A changed setting of the model reaches the socket as its command line (2-channel VDS3102). */
public class ScopeCommandHandlerTest {

	private CommandLink link;
	private Scope_CCSmart scope;

	@Before
	public void open() throws Exception {
		link = new CommandLink();
		scope = new Scope_CCSmart(new VDS3102(), new PropertyChangeSupport(this));
		scope.setScopeCommandHandler(new ScopeCommandHandler(scope));
	}

	@After
	public void close() throws Exception {
		link.close();
	}

	@Test
	public void channelScaleCouplingProbeAndDisplay() throws Exception {
		IScopeChannel ch2 = scope.getScopeChannels().get(1);
		ch2.setScaleIndex(7);
		ch2.setCoupling(IChannel.Coupling.DC);
		ch2.setProbeIndex(2);
		ch2.setDisplay(false);
		// Scale index 7 sends the scale and then an offset line, so four setters give five lines.
		// The offset -2.00 is sent even though the test never sets it.
		assertEquals(Arrays.asList(":CH2:SCALe 200mV", ":CH2:OFFSet -2.00", ":CH2:COUPling DC", ":CH2:PROBe 100.0",
				":CH2:DISPlay OFF"), link.sent());
	}

	@Test
	public void scaleAndOffsetAreClampedToTheModelsRange() throws Exception {
		IScopeChannel ch2 = scope.getScopeChannels().get(1);
		ch2.setScaleIndex(20);
		// Index 20 and offset 100000 lie beyond the model's range, and the expected lines show
		// them clamped to 5.00V and 8.00. The scale change is again followed by the current
		// offset.
		ch2.setOffset(100000);
		assertEquals(Arrays.asList(":CH2:SCALe 5.00V", ":CH2:OFFSet -2.00", ":CH2:OFFSet 8.00"), link.sent());
	}

	@Test
	public void timebaseAndDeepMemory() throws Exception {
		IScopeAcquisition acq = scope.getScopeAcquisition();
		acq.setScaleIndex(20);
		acq.setMemoryIndex(3);
		assertEquals(Arrays.asList(":HORIzontal:SCALe 5.0ms", ":ACQuire:DEPMEM 1M"), link.sent());
	}

	@Test
	public void fftKeepsOnlyItsSourceOnAndRestoresTheChannels() throws Exception {
		IFFTControl fft = scope.getFFTControl();
		fft.c_setFFTchl(1);
		fft.c_setFFTon(true);
		// Read while FFT is on: turning FFT on with CH2 as the source switches CH1's display off,
		// and turning FFT off switches it back on.
		boolean ch1OnDuringFFT = scope.getScopeChannels().get(0).isDisplay();
		fft.c_setFFTon(false);
		assertEquals(Arrays.asList(":MATH:FFT:SOURce CH2", ":MATH:FFT ON", ":MATH:FFT:SOURce CH2", ":MATH:FFT OFF",
				":MATH:FFT:SOURce CH2"), link.sent());
		assertFalse(ch1OnDuringFFT);
		assertTrue(scope.getScopeChannels().get(0).isDisplay());
	}

	@Test
	public void decodeBusDisplayAndProtocol() throws Exception {
		((DecodeBuses) scope.getDecodeBuses()).load(new Pref(), true);
		IDecodeBus bus = scope.getDecodeBuses().getBuses().get(0);
		bus.setDisplay(true);
		// The setter is followed by a posted DecodeChangeEvent naming what changed, and the
		// expected lines come one block per event. DECODE_DISPLAY gives one line, and DECODE_MODE
		// gives the mode followed by the LIN source, level, baud, sample point and type.
		EventBusUtil.defaultPost(new DecodeChangeEvent(bus, DecodeChangeEvent.DecodeChangeType.DECODE_DISPLAY));
		bus.setProtocol(BusProtocol.LIN.ordinal());
		EventBusUtil.defaultPost(new DecodeChangeEvent(bus, DecodeChangeEvent.DecodeChangeType.DECODE_MODE));
		assertEquals(Arrays.asList(":BUS1:DISPlay ON", ":BUS1:MODe LIN", ":BUS1:LIN:SOURce CH1",
				":BUS1:LIN:LEVel 0.00", ":BUS1:LIN:BAUD 19200", ":BUS1:LIN:SPOint 50", ":BUS1:LIN:STYPe NORMal"),
				link.sent());
	}
}
