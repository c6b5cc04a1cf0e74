/*
 * Edits an IPv4 address as four text fields separated by dot labels, and OctetDocument limits each
 * field to text that forms 0..255. Addresses go in and out as 4-byte arrays whose bytes are read
 * unsigned through & 0xFF. The static methods toText and parseIP convert between arrays and dotted
 * text, and parseIP uses the same octet check as the fields.
 */
package owon.vds.uibase.widget;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import owon.vds.uibase.layout.OneRowLayout;
import owon.vds.uibase.widget.custom.CLabel;

/**
 * IPv4地址输入面板: 四个0~255的数字框, 以"."分隔。
 */
public class IPPane extends JPanel {
	private final JTextField[] tfs = new JTextField[4];

	public IPPane() {
		this(null);
	}

	public IPPane(byte[] ip) {
		setOpaque(false);
		setLayout(new OneRowLayout(2));
		for (int i = 0; i < tfs.length; i++) {
			if (i > 0) {
				CLabel dot = new CLabel(".");
				add(dot);
			}
			JTextField tf = new JTextField();
			tf.setDocument(new OctetDocument());
			tf.setColumns(3);
			tf.setHorizontalAlignment(JTextField.CENTER);
			tf.setPreferredSize(new Dimension(40, 26));
			tfs[i] = tf;
			add(tf);
		}
		// With a null address, all four fields start empty.
		setIP(ip);
	}

	/** 显示地址; null或不足4字节时清空 */
	public void setIP(byte[] ip) {
		for (int i = 0; i < tfs.length; i++) {
			// A null or short array clears all four fields instead of filling only some of them.
			if (ip == null || ip.length < tfs.length)
				tfs[i].setText("");
			else
				tfs[i].setText(String.valueOf(ip[i] & 0xFF));
		}
	}

	/** 读出地址, 空框按0计 */
	public byte[] saveIP2Array() {
		byte[] ip = new byte[tfs.length];
		for (int i = 0; i < tfs.length; i++) {
			String s = tfs[i].getText().trim();
			// An empty field counts as 0; e.g. the text 200 is stored as byte -56.
			ip[i] = (byte) (s.isEmpty() ? 0 : Integer.parseInt(s));
		}
		return ip;
	}

	/** 四个框都已填写时为true */
	public boolean isComplete() {
		for (JTextField tf : tfs) {
			if (tf.getText().trim().isEmpty())
				return false;
		}
		return true;
	}

	/** 点分十进制文本, 如 "192.168.1.72" */
	public String getIPText() {
		return toText(saveIP2Array());
	}

	/** 点分十进制文本; null或不足4字节时为空串 */
	public static String toText(byte[] ip) {
		if (ip == null || ip.length < 4)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ip.length; i++) {
			if (i > 0)
				sb.append('.');
			sb.append(ip[i] & 0xFF);
		}
		return sb.toString();
	}

	/** 由点分十进制文本读出地址, 格式不对时返回null */
	public static byte[] parseIP(String text) {
		// The -1 limit keeps trailing empty parts, so "1.2.3." gives four parts, the last one
		// empty, and isOctet rejects it.
		String[] parts = text.trim().split("\\.", -1);
		if (parts.length != 4)
			return null;
		byte[] ip = new byte[4];
		for (int i = 0; i < 4; i++) {
			if (!OctetDocument.isOctet(parts[i]))
				return null;
			ip[i] = (byte) Integer.parseInt(parts[i]);
		}
		return ip;
	}

	public void setEditable(boolean b) {
		for (JTextField tf : tfs) {
			tf.setEditable(b);
		}
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		for (JTextField tf : tfs) {
			tf.setEnabled(b);
		}
	}

	/** 只接受组成0~255的数字 */
	static class OctetDocument extends PlainDocument {
		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null || str.isEmpty())
				return;
			// The check runs on the text the field would hold after the insert, so typing 6 after
			// 25 gives 256 and is refused.
			String all = getText(0, offs) + str + getText(offs, getLength() - offs);
			if (isOctet(all))
				super.insertString(offs, str, a);
		}

		static boolean isOctet(String s) {
			if (s.isEmpty() || s.length() > 3)
				return false;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c < '0' || c > '9')
					return false;
			}
			// The text has at most three digits, so parseInt cannot overflow here.
			return Integer.parseInt(s) <= 255;
		}
	}
}
