package kscratch;

import instr.context.scope.trg.PulseTrigger;
import instr.context.scope.trg.SlopeTrigger;

import java.util.TreeMap;

import org.junit.Test;

import owon.vds.base.util.Pref;

public class KTrgScratchTest {
	@Test
	public void roundTrip() {
		Pref p = new Pref();
		PulseTrigger pt = new PulseTrigger();
		pt.setConditionIndex(4);
		pt.getTrgCondition().set(1, 37);
		pt.persistProperties("x.", p);
		SlopeTrigger st = new SlopeTrigger();
		st.setConditionIndex(2);
		st.getTrgCondition().set(2, 55);
		st.c_setUppest(30);
		st.c_setLowest(-20);
		st.persistProperties("x.", p);
		System.out.println("PREF " + new TreeMap<>(p));
		PulseTrigger pt2 = new PulseTrigger();
		pt2.loadProperties("x.", p);
		SlopeTrigger st2 = new SlopeTrigger();
		st2.loadProperties("x.", p);
		System.out.println("LOAD " + pt2.getCondition().indexInValues + " " + pt2.getTrgCondition().toDataString() + " / "
				+ st2.getCondition().indexInValues + " " + st2.getTrgCondition().toDataString() + " " + st2.c_getUppest() + " " + st2.c_getLowest());
		PulseTrigger pt3 = new PulseTrigger();
		pt3.loadProperties("y.", p);
		System.out.println("EMPTY " + pt3.getTrgCondition().toDataString());
	}
}
