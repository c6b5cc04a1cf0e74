/*
 * Sets every kind of trigger field on a TriggerControl, persists it to a Pref and loads a fresh
 * one. It checks each value after the round trip, including the text forms of the pulse condition,
 * holdoff and bus type.
 */
package vds.impl.scope;

import static org.junit.Assert.assertEquals;

import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.bean.TrgTypeDefine;

import org.junit.Test;

import owon.vds.base.util.Pref;

/** The trigger settings survive persist and load (type saved by its ordinal). */
public class TriggerControlTest {

	@Test
	public void settingsSurvivePersistAndLoad() {
		TriggerControl a = new TriggerControl(2, null);
		ITriggerSet s = a.getSingleTriggerSet();
		s.initTrigger(TrgTypeDefine.Video);
		s.setChannel(1);
		s.getVideo().setModule(1);
		s.getVideo().setLineNumber(310);
		s.getPulse().getTrgCondition().set(1, 250);
		s.getSlope().c_setUppest(60);
		s.getEdge().c_setVoltsense(-30);
		s.getBus().setType(1);
		s.getBus().c_setVoltsense(70);
		s.getHoldOff().set(2, 150);
		a.setSweep(1);
		Pref p = new Pref();
		a.persist(p);
		// The trigger type of the single trigger is stored under this key as a number.
		assertEquals("2", p.getProperty("SingleTrg.trgMode"));

		TriggerControl b = new TriggerControl(2, null);
		b.load(p, false);
		ITriggerSet t = b.getSingleTriggerSet();
		assertEquals(TrgTypeDefine.Video, t.getTrigger().getTrgType());
		assertEquals(1, t.getChannel());
		assertEquals(310, t.getVideo().getLineNumber());
		// The condition set as (1, 250) reads back as "25 us"; the holdoff (2, 150) reads back as
		// "1.5 ms" below.
		assertEquals("25 us", t.getPulse().getTrgCondition().toDataString());
		assertEquals(60, t.getSlope().c_getUppest());
		assertEquals(-30, t.getEdge().c_getVoltsense());
		// Bus type 1 reads back as "LIN".
		assertEquals("LIN", t.getBus().getName());
		assertEquals(70, t.getBus().c_getVoltsense());
		assertEquals("1.5 ms", t.getHoldOff().toDataString());
		assertEquals(1, b.getSweep());
	}
}
