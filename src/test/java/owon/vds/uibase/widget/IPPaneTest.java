/*
 * Checks that IPPane shows and returns IPv4 bytes as unsigned octets, and that both its fields and
 * parseIP refuse octets over 255, letters, and addresses with too few parts.
 */
package owon.vds.uibase.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.swing.JTextField;

import org.junit.Test;

/** The IP boxes of the Wi-Fi and network pages. */
public class IPPaneTest {

	@Test
	public void addressAboveOneTwentySevenKeepsItsBytes() {
		byte[] ip = { (byte) 192, (byte) 168, 0, (byte) 255 };
		IPPane p = new IPPane(ip);
		assertEquals("192.168.0.255", p.getIPText());
		assertArrayEquals(ip, p.saveIP2Array());
	}

	@Test
	public void octetAbove255OrLettersAreRefused() {
		IPPane p = new IPPane(new byte[] { 10, 0, 0, 1 });
		JTextField first = (JTextField) p.getComponent(0);
		first.setText("256");
		assertEquals("", first.getText());
		first.setText("1a");
		assertEquals("", first.getText());
		assertFalse(p.isComplete());
		assertNull(IPPane.parseIP("10.0.0"));
		assertNull(IPPane.parseIP("10.0.0.300"));
	}
}
