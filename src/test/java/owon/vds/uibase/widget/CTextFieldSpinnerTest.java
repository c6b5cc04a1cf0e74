/*
 * Builds CTextFieldSpinner instances, drives them through the JSpinner's editor text field and
 * records each committed value in committed. samplePoint sets up a percent field limited to 10..90
 * with a step of 10 and a default of 50%. enter types the text, fires Enter and returns the shown
 * text.
 */
package owon.vds.uibase.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

/** The number field with unit and spinner arrows, as the CAN/LIN sample point and the trigger time use it. */
public class CTextFieldSpinnerTest {
	private final List<Double> committed = new ArrayList<>();

	private CTextFieldSpinner samplePoint() {
		CTextFieldSpinner s = new CTextFieldSpinner(committed::add, CTextFieldSpinner.TYPE_PRECENT);
		s.setLimit(10, 90);
		s.setMinStep(10);
		s.setDefaultValue("50%");
		return s;
	}

	private static JSpinner spinner(CTextFieldSpinner s) {
		return (JSpinner) s.getComponent(0);
	}

	private static JTextField field(CTextFieldSpinner s) {
		return (JTextField) spinner(s).getEditor();
	}

	/** types the text and presses Enter; returns what the field shows then */
	private static String enter(CTextFieldSpinner s, String text) {
		field(s).setText(text);
		assertEquals(text, field(s).getText());
		field(s).postActionEvent();
		return field(s).getText();
	}

	@Test
	public void aSignDotOrPrefixAloneIsTakenAsAnEmptyField() {
		CTextFieldSpinner s = samplePoint();
		String empty = enter(s, "");
		// An empty field commits and shows the lower limit, 10.0%.
		assertEquals("10.0%", empty);
		for (String t : new String[] { "-", "+", ".", "-." }) {
			committed.clear();
			enter(s, "70%");
			assertEquals(empty, enter(s, t));
			// Each lone sign or dot commits 10.0 after the earlier 70.0, the same as an empty
			// entry.
			assertEquals(List.of(70.0, 10.0), committed);
		}
		CTextFieldSpinner time = new CTextFieldSpinner(committed::add, CTextFieldSpinner.TYPE_TIME);
		time.setLimit(20e-9, 10);
		// In a time field, a lone m prefix gives the same result as an empty entry.
		assertEquals(enter(time, ""), enter(time, "m"));
	}

	@Test
	public void spinningASignAloneLeavesTheField() {
		CTextFieldSpinner s = samplePoint();
		enter(s, "50%");
		committed.clear();
		field(s).setText("-");
		// Asking the model for the next and previous values while the field holds only "-" must
		// change neither the text nor committed.
		spinner(s).getModel().getNextValue();
		spinner(s).getModel().getPreviousValue();
		assertEquals("-", field(s).getText());
		assertTrue(committed.isEmpty());
		field(s).setText("50%");
		// After 50% is restored, the next value is one step of 10 higher, 60.0%, and it is
		// committed once.
		field(s).setCaretPosition(1);
		spinner(s).getModel().getNextValue();
		assertEquals("60.0%", field(s).getText());
		assertEquals(List.of(60.0), committed);
	}
}
