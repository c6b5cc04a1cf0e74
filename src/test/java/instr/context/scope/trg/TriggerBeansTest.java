/*
 * Checks the trigger beans against fixed expectations: clamping of trigger levels and video line
 * numbers, parsing of device reply texts, the per-protocol state of the bus trigger, and inversion
 * of edge and pulse conditions.
 */
package instr.context.scope.trg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import instr.context.scope.trg.bean.Sign;
import instr.context.scope.trg.bean.TrgCheckType;
import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bus.BusTrigger;

import org.junit.Test;

/** Level ranges, device texts read back and per-type rules of the trigger beans. */
public class TriggerBeansTest {

	@Test
	public void levelsStayOnScreenAndThresholdsDoNotCross() {
		EdgeTrigger edge = new EdgeTrigger();
		// A level of 200 is accepted but read back as 125, while 300 is refused outright.
		assertTrue(edge.c_setVoltsense(200));
		assertEquals(125, edge.c_getVoltsense());
		assertFalse(edge.c_setVoltsense(300));
		SlopeTrigger slope = new SlopeTrigger();
		slope.c_setUppest(10);
		slope.c_setLowest(-130);
		assertEquals(-125, slope.c_getLowest());
		slope.c_setLowest(0);
		// With lowest at 0, moving uppest 10 down by 50 stops at 0 instead of crossing below it,
		// and raising lowest by 50 past uppest 0 is refused.
		assertTrue(slope.c_addUppestOrLowest(TrgCheckType.UppOver, -50));
		assertEquals(0, slope.c_getUppest());
		assertFalse(slope.c_addUppestOrLowest(TrgCheckType.LowOver, 50));
	}

	@Test
	public void videoLineNumberFollowsTheStandard() {
		VideoTrigger video = new VideoTrigger();
		// The starting module and module 0 cap the line at 525; module 1 takes 600, and going back
		// to module 0 clamps the stored 600 again.
		video.setLineNumber(600);
		assertEquals(525, video.getLineNumber());
		video.setModule(1);
		video.setLineNumber(600);
		assertEquals(600, video.getLineNumber());
		video.setModule(0);
		assertEquals(525, video.getLineNumber());
		video.setLineNumber(0);
		assertEquals(1, video.getLineNumber());
	}

	@Test
	public void deviceTextsAreReadBack() {
		assertEquals(TrgTypeDefine.Edge, TrgTypeDefine.findIgnoreCase("EDGe"));
		assertEquals(TrgTypeDefine.Pulse, TrgTypeDefine.findIgnoreCase("pulse"));
		assertEquals(TrgTypeDefine.Bus, TrgTypeDefine.findIgnoreCase("LIN"));
		assertNull(TrgTypeDefine.findIgnoreCase("XYZ"));
		EdgeTrigger edge = new EdgeTrigger();
		edge.setSlope("fall");
		assertEquals(1, edge.getEdgeType());
		// An unknown text leaves the previous slope in place.
		edge.setSlope("??");
		assertEquals("FALL", edge.getSlope());
		VideoTrigger video = new VideoTrigger();
		video.setSync("lnum");
		video.setMod("secam");
		assertEquals(4, video.getSync());
		assertEquals("SECam", video.getMod());
	}

	@Test
	public void busTriggerKeepsALevelAndNamePerProtocol() {
		BusTrigger bus = new BusTrigger();
		bus.c_setVoltsense(40);
		// The 40 set under the starting protocol is not shown under LIN, and comes back on
		// switching to CAN.
		bus.setType(1);
		assertEquals("LIN", bus.getName());
		assertEquals(0, bus.c_getVoltsense());
		bus.setType(0);
		assertEquals("CAN", bus.getName());
		assertEquals(40, bus.getVoltsensor().c_getVoltsense());
	}

	@Test
	public void inversionFlipsEdgeAndPolarity() {
		EdgeTrigger edge = new EdgeTrigger();
		edge.trigInverse();
		assertEquals("FALL", edge.getSlope());
		PulseTrigger pulse = new PulseTrigger();
		// Condition index 2 inverts to the negative condition at index 5.
		pulse.setConditionIndex(2);
		pulse.trigInverse();
		assertEquals(Sign.NEG, pulse.getCondition().sign);
		assertEquals(5, pulse.getCondition().indexInValues);
	}
}
