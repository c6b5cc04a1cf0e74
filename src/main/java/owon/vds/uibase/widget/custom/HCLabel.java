/*
 * A read-only, non-focusable JTextArea that wraps at word boundaries, with no border, a
 * transparent background and white text.
 */
package owon.vds.uibase.widget.custom;

import java.awt.Color;

import javax.swing.JTextArea;

/**
 * 多行说明标签: 自动换行的只读文本区, 透明背景。
 */
public class HCLabel extends JTextArea {

	public HCLabel() {
		this("");
	}

	public HCLabel(String text) {
		super(text);
		setLineWrap(true);
		setWrapStyleWord(true);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setForeground(Color.WHITE);
		setBorder(null);
	}
}
