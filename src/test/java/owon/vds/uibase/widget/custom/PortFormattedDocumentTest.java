/*
 * Checks that a PortFormattedDocument set on a JTextField accepts only digit strings from 0 to
 * 65535.
 */
package owon.vds.uibase.widget.custom;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

/** The Wi-Fi port field as WifiSetupPane builds it: only 0~65535. */
public class PortFormattedDocumentTest {

	@Test
	public void portAboveRangeOrLettersAreRefused() {
		JTextField ptf = new JTextField("3000");
		ptf.setDocument(new PortFormattedDocument());
		ptf.setText("65535");
		assertEquals("65535", ptf.getText());
		// setText removes the old text before it inserts, so a refused 65536 leaves the field
		// empty rather than at 65535.
		ptf.setText("65536");
		assertEquals("", ptf.getText());
		ptf.setText("80a");
		assertEquals("", ptf.getText());
		ptf.setText("8080");
		ptf.replaceSelection("");
		ptf.setCaretPosition(4);
		ptf.replaceSelection("0");
		assertEquals("a fifth digit making 80800 is not taken", "8080", ptf.getText());
	}
}
