/*
 * Both constructors go through the text constructor, which clears opacity, sets white text and
 * turns off focus.
 */
package owon.vds.uibase.widget.custom;

import java.awt.Color;

import javax.swing.JCheckBox;

/**
 * 停靠面板上使用的复选框: 透明背景, 浅色文字。
 */
public class CCheckBox extends JCheckBox {

	public CCheckBox() {
		this("");
	}

	public CCheckBox(String text) {
		super(text);
		setOpaque(false);
		setForeground(Color.WHITE);
		setFocusable(false);
	}
}
