/*
 * Submits each trigger type on a VDS3102 scope through its ScopeCommandHandler and checks the full
 * list of lines that CommandLink collects. The tests change the single trigger set and call
 * doSubmit to send the whole block. They compare the result against block, which puts
 * :TRIGger:TYPE SINGle first, or against blockWithDefaults, which adds the holdoff, sweep and
 * external-trigger lines that an untouched setup sends. The CAN test also sends the level and one
 * field on their own after the full block.
 */
package vds.impl.command;

import static org.junit.Assert.assertEquals;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.decode.CANBaudRate;
import instr.context.scope.decode.LINBaudRate;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.EdgeTrigger;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.PulseTrigger;
import instr.context.scope.trg.SlopeTrigger;
import instr.context.scope.trg.VideoTrigger;
import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bus.BusTrigger;
import instr.context.scope.trg.bus.BusTriggerCAN;
import instr.context.scope.trg.bus.BusTriggerLIN;
import instr.context.scope.trg.bus.CANWhen;
import instr.context.scope.trg.bus.LINWhen;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import owon.vds.app.machine.VDS3102;
import testutil.CommandLink;
import vds.impl.scope.Scope_CCSmart;

/**
 * Each trigger type submitted whole (TriggerChangeEvent ALL) reaches the socket as its command block,
 * followed by holdoff, sweep and the external-trigger lines. Source CH1, whose zero is at +2 div.
 */
public class TriggerCommandTest {

	private CommandLink link;
	private Scope_CCSmart scope;
	/**
	 * tc is the scope's trigger and set its single trigger set; every test changes set and sends
	 * through tc.
	 */
	private IScopeTrigger tc;
	private ITriggerSet set;

	@Before
	public void open() throws Exception {
		link = new CommandLink();
		scope = new Scope_CCSmart(new VDS3102(), new PropertyChangeSupport(this));
		scope.setScopeCommandHandler(new ScopeCommandHandler(scope));
		tc = scope.getScopeTrigger();
		set = tc.getSingleTriggerSet();
	}

	@After
	public void close() throws Exception {
		link.close();
	}

	private static List<String> block(String... lines) {
		List<String> l = new ArrayList<>();
		l.add(":TRIGger:TYPE SINGle");
		l.addAll(Arrays.asList(lines));
		return l;
	}

	/** block(lines) followed by the lines the other trigger settings send when left as they are */
	private static List<String> blockWithDefaults(String... lines) {
		List<String> l = block(lines);
		l.addAll(Arrays.asList(":TRIGger:SINGle:HOLDoff 100ns", ":TRIGger:SINGle:SWEEp Auto",
				":TRIGger:EXTernal:RATio 1", ":TRIGger:EXTernal:LEVel -0.010"));
		return l;
	}

	@Test
	public void edgeWithHoldoffAndSweep() throws Exception {
		EdgeTrigger edge = set.getEdge();
		edge.setEdgeType(1);
		edge.coupling = 1;
		// The expected CH1 levels fit (v - 50) / 25: 75 gives 1.00 here, 25 gives -1.00 in the
		// pulse test, and 100 and 0 give 2.00 and -2.00 in the slope test.
		edge.c_setVoltsense(75);
		set.getHoldOff().set(0, 5000);
		tc.setSweep(1);
		tc.doSubmit();
		// Holdoff 5000 is expected as 500us and sweep 1 as Normal. The list is built with block
		// because the external level here reads 0.000, not the -0.010 of blockWithDefaults.
		assertEquals(block(":TRIGger:SINGle:MODE EDGe", ":TRIGger:SINGle:EDGe:SOURce CH1",
				":TRIGger:SINGle:EDGe:SLOPe FALL", ":TRIGger:SINGle:EDGe:LEVel 1.00",
				":TRIGger:SINGle:EDGe:COUPling DC", ":TRIGger:SINGle:HOLDoff 500us",
				":TRIGger:SINGle:SWEEp Normal", ":TRIGger:EXTernal:RATio 1", ":TRIGger:EXTernal:LEVel 0.000"),
				link.sent());
	}

	@Test
	public void changingTheSourceKeepsTheLevelOnTheNewChannelsZero() throws Exception {
		set.getEdge().c_setVoltsense(75);
		tc.setSingleChannel(1);
		// Moving the source to CH2 changes the stored value from 75 to -25 while the sent level
		// stays 1.00. setSingleChannel sends the whole block by itself, without any doSubmit call.
		assertEquals(-25, set.getEdge().c_getVoltsense());
		assertEquals(block(":TRIGger:SINGle:MODE EDGe", ":TRIGger:SINGle:EDGe:SOURce CH2",
				":TRIGger:SINGle:EDGe:SLOPe RISE", ":TRIGger:SINGle:EDGe:LEVel 1.00",
				":TRIGger:SINGle:EDGe:COUPling AC", ":TRIGger:SINGle:HOLDoff 100ns", ":TRIGger:SINGle:SWEEp Auto",
				":TRIGger:EXTernal:RATio 1", ":TRIGger:EXTernal:LEVel 0.000"), link.sent());
	}

	@Test
	public void pulse() throws Exception {
		set.initTrigger(TrgTypeDefine.Pulse);
		PulseTrigger pulse = set.getPulse();
		pulse.setConditionIndex(3);
		// Condition value 150 is expected as 1.5us, and condition index 3 as NGReater.
		pulse.getTrgCondition().set(0, 150);
		pulse.c_setVoltsense(25);
		tc.doSubmit();
		assertEquals(blockWithDefaults(":TRIGger:SINGle:MODE PULSe", ":TRIGger:SINGle:PULSe:SOURce CH1",
				":TRIGger:SINGle:PULSe:WHEN NGReater", ":TRIGger:SINGle:PULSe:TIME 1.5us",
				":TRIGger:SINGle:PULSe:LEVel -1.00", ":TRIGger:SINGle:PULSe:COUPling AC"), link.sent());
	}

	@Test
	public void slope() throws Exception {
		set.initTrigger(TrgTypeDefine.Slope);
		SlopeTrigger slope = set.getSlope();
		slope.setConditionIndex(2);
		slope.c_setUppest(100);
		slope.c_setLowest(0);
		// set(1, 200) is expected as 20us, and condition index 2 as PLESs.
		slope.getTrgCondition().set(1, 200);
		tc.doSubmit();
		assertEquals(blockWithDefaults(":TRIGger:SINGle:MODE SLOPe", ":TRIGger:SINGle:SLOPe:SOURce CH1",
				":TRIGger:SINGle:SLOPe:WHEN PLESs", ":TRIGger:SINGle:SLOPe:ULevel 2.00",
				":TRIGger:SINGle:SLOPe:LLevel -2.00", ":TRIGger:SINGle:SLOPe:TIME 20us"), link.sent());
	}

	@Test
	public void video() throws Exception {
		set.initTrigger(TrgTypeDefine.Video);
		VideoTrigger video = set.getVideo();
		video.setModule(1);
		// Module 1 is expected as PAL and sync 4 as LNUM, which also sends the line number 300.
		video.setSync(4);
		video.setLineNumber(300);
		tc.doSubmit();
		assertEquals(blockWithDefaults(":TRIGger:SINGle:MODE VIDeo", ":TRIGger:SINGle:VIDeo:SOURce CH1",
				":TRIGger:SINGle:VIDeo:MODU PAL", ":TRIGger:SINGle:VIDeo:SYNC LNUM", ":TRIGger:SINGle:VIDeo:LNUM 300"),
				link.sent());
	}

	@Test
	public void canWithItsLevelAndOneChangedField() throws Exception {
		set.initTrigger(TrgTypeDefine.Bus);
		BusTrigger bus = set.getBus();
		BusTriggerCAN can = bus.busTriggerCAN;
		can.setBaud(CANBaudRate.BR_500kbs.ordinal());
		can.setSamplePoint(75);
		can.setWhen(CANWhen.IDDATA.ordinal());
		can.setID(0x123);
		can.setDlc(2);
		// The expected DATA is 0x2211: the byte 0x22 at index 1 comes before the 0x11 at index 0.
		can.setData(new byte[] { 0x11, 0x22, 0, 0, 0, 0, 0, 0 });
		tc.doSubmit();
		// After the full block, doSubmitVoltsense sends only the CAN level line, with 100 giving
		// 2.00. doSubmitCAN with CAN_ID sends only the new ID, so both lines are appended after
		// blockWithDefaults.
		bus.c_setVoltsense(100);
		tc.doSubmitVoltsense(scope.getScopeChannels().get(0), bus);
		can.setID(0x7ff);
		tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.CAN_ID);
		List<String> expected = blockWithDefaults(":TRIGger:SINGle:MODE CAN", ":TRIGger:SINGle:CAN:SOURce CH1",
				":TRIGger:SINGle:CAN:BAUD 500000", ":TRIGger:SINGle:CAN:SPOint 75", ":TRIGger:SINGle:CAN:STYPe CANH",
				":TRIGger:SINGle:CAN:WHEN IDDATA", ":TRIGger:SINGle:CAN:ID 0x123", ":TRIGger:SINGle:CAN:DLC 2",
				":TRIGger:SINGle:CAN:DATA 0x2211");
		expected.add(":TRIGger:SINGle:CAN:LEVel 2.00");
		expected.add(":TRIGger:SINGle:CAN:ID 0x7ff");
		assertEquals(expected, link.sent());
	}

	@Test
	public void lin() throws Exception {
		set.initTrigger(TrgTypeDefine.Bus);
		// Bus type 1 selects LIN, and stype 1 is expected as INVerted; with DLC 1 the data reads
		// 0x11.
		set.getBus().setType(1);
		BusTriggerLIN lin = set.getBus().busTriggerLIN;
		lin.setBaud(LINBaudRate.BR_19D2kbs.ordinal());
		lin.setSamplePoint(50);
		lin.setStype(1);
		lin.setWhen(LINWhen.ID.ordinal());
		lin.setID(0x3c);
		lin.setDlc(1);
		lin.setData(new byte[] { 0x11, 0, 0, 0, 0, 0, 0, 0 });
		tc.doSubmit();
		assertEquals(blockWithDefaults(":TRIGger:SINGle:MODE LIN", ":TRIGger:SINGle:LIN:SOURce CH1",
				":TRIGger:SINGle:LIN:BAUD 19200", ":TRIGger:SINGle:LIN:SPOint 50", ":TRIGger:SINGle:LIN:STYPe INVerted",
				":TRIGger:SINGle:LIN:WHEN ID", ":TRIGger:SINGle:LIN:ID 0x3c", ":TRIGger:SINGle:LIN:DL 1",
				":TRIGger:SINGle:LIN:DATA 0x11"), link.sent());
	}
}
