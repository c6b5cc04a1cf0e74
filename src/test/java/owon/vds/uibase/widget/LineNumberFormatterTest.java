/*
 * Drives the text field of a CNumberSpinner's number editor and checks that only digits within the
 * model's 0..8 range reach the model. Any other text leaves the model's value as it was.
 */
package owon.vds.uibase.widget;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.Test;

/** The CAN/LIN DLC spinner (CNumberSpinner, 0..8) as BusPaneCAN builds it. */
public class LineNumberFormatterTest {

	/**
	 * Bounds and values are Long, so getValue compares equal to the 5L and 3L the tests expect.
	 * The start value 3 is what a refused edit must leave untouched.
	 */
	private static SpinnerNumberModel dlcModel() {
		SpinnerNumberModel m = new SpinnerNumberModel();
		m.setMaximum(8L);
		m.setMinimum(0L);
		m.setStepSize(1L);
		m.setValue(3L);
		return m;
	}

	private static JFormattedTextField field(CNumberSpinner sp) {
		return ((JSpinner.NumberEditor) sp.getEditor()).getTextField();
	}

	@Test
	public void typedDigitsInRangeAreCommitted() throws ParseException {
		SpinnerNumberModel m = dlcModel();
		JFormattedTextField ftf = field(new CNumberSpinner(m));
		ftf.setText("5");
		ftf.commitEdit();
		assertEquals(5L, m.getValue());
	}

	@Test
	public void outOfRangeOrNonDigitTextIsRefused() {
		SpinnerNumberModel m = dlcModel();
		JFormattedTextField ftf = field(new CNumberSpinner(m));
		ftf.setText("");
		// replaceSelection goes through the field's document the way typing does, so the x and the
		// - are dropped and only 7 remains.
		for (String c : new String[] { "7", "x", "-" }) {
			ftf.replaceSelection(c);
		}
		assertEquals("letters and signs are filtered out while typing", "7", ftf.getText());
		ftf.setText("9");
		try {
			ftf.commitEdit();
		} catch (ParseException expected) {
			// above the maximum of 8
		}
		assertEquals(3L, m.getValue());
		ftf.setText("");
		try {
			ftf.commitEdit();
		} catch (ParseException expected) {
			// empty
		}
		assertEquals(3L, m.getValue());
	}
}
