/*
 * Tests MeasureModel's ordered list of selected measurements: moving and removing entries by list
 * index, the rules on which channel may take a delay and how many entries fit, and the round trip
 * through Pref. The helper builds a model from channel and type pairs, so each test starts from a
 * known order. Loading replaces the whole selection rather than adding to it.
 */
package owon.vds.base.function.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import owon.vds.base.util.Pref;

public class MeasureModelTest {

	/**
	 * Arguments come in pairs: an Integer channel index, then a MeasureT. An odd count throws
	 * ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
	 */
	private static MeasureModel model(Object... chTypes) {
		MeasureModel m = new MeasureModel();
		for (int i = 0; i < chTypes.length; i += 2) {
			m.setSelected((Integer) chTypes[i], (MeasureT) chTypes[i + 1], true);
		}
		return m;
	}

	@Test
	public void columnsAreRemovedAndMovedByIndex() {
		MeasureModel m = model(0, MeasureT.Frequency, 0, MeasureT.PKPK, 1, MeasureT.Max);
		// Starting from [CH1 Frequency, CH1 PKPK, CH2 Max], moving index 0 to 2 gives [PKPK, Max,
		// Frequency].
		m.moveMtElem(0, 2);
		assertEquals(new MeasureModel.Elem(0, MeasureT.PKPK), m.getSelected().get(0));
		assertEquals(new MeasureModel.Elem(0, MeasureT.Frequency), m.getSelected().get(2));
		// After the move, index 1 holds the channel-1 Max entry.
		m.removeSelCol(1);
		assertFalse(m.isSelected(1, MeasureT.Max));
		// out of range: nothing changes
		m.moveMtElem(0, 5);
		m.removeSelCol(-1);
		assertEquals(2, m.size());
	}

	@Test
	public void delaysOnlyFromCh1OrCh3AndAtMostMaxSelected() {
		MeasureModel m = new MeasureModel();
		// Channel index 1 is refused and index 2 is accepted.
		assertFalse(m.setSelected(1, MeasureT.Delay, true));
		assertTrue(m.setSelected(2, MeasureT.Delay, true));
		for (MeasureT t : MeasureT.values()) {
			m.setSelected(0, t, true);
		}
		// The loop offers every type on channel 0, but the size stops at MAX_SELECTED, and a full
		// list refuses any further entry.
		assertEquals(MeasureModel.MAX_SELECTED, m.size());
		assertFalse(m.setSelected(3, MeasureT.Min, true));
	}

	@Test
	public void selectionSurvivesPersistAndDropsUnknownChannels() {
		Pref p = new Pref();
		model(0, MeasureT.Vrms, 3, MeasureT.Min, 2, MeasureT.Delay).persist(p);
		MeasureModel m = new MeasureModel();
		// With 2 channels, only the channel-0 entry is kept, because channels 3 and 2 do not
		// exist.
		m.load(p, 2);
		assertEquals(1, m.size());
		assertTrue(m.isSelected(0, MeasureT.Vrms));
		m.load(p, 4);
		assertEquals(3, m.size());
		// An unknown type name and a non-numeric channel are each dropped, which leaves only
		// 1:Max.
		p.setProperty("Measure.selected", "0:Nonsense,x:PKPK,1:Max");
		m.load(p, 4);
		assertEquals(1, m.size());
	}
}
