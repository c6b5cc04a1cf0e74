/*
 * Filters insertions into a text field so that its whole text stays a decimal port number. Each
 * insert is checked against the text as it would read afterwards.
 */
package owon.vds.uibase.widget.custom;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 端口号文本文档: 只接受数字, 且结果须在 0~65535 之内, 否则拒绝本次输入。
 */
public class PortFormattedDocument extends PlainDocument {
	public static final int MAX_PORT = 65535;

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null || str.isEmpty())
			return;
		// E.g. typing 6 after 6553 gives 65536, which is over MAX_PORT, so that keystroke is
		// dropped.
		String all = getText(0, offs) + str + getText(offs, getLength() - offs);
		if (isValidPort(all))
			super.insertString(offs, str, a);
	}

	/** 文本为1~5位数字且数值不超过65535时有效 */
	public static boolean isValidPort(String s) {
		if (s.isEmpty() || s.length() > 5)
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		// The text has at most five digits, so parseInt cannot overflow.
		return Integer.parseInt(s) <= MAX_PORT;
	}
}
