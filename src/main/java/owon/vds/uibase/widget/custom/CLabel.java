/*
 * Both constructors end in the text constructor, which makes the label transparent and its text
 * white.
 */
package owon.vds.uibase.widget.custom;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * 停靠面板上使用的标签: 透明背景, 浅色文字。
 */
public class CLabel extends JLabel {

	public CLabel() {
		this("");
	}

	public CLabel(String text) {
		super(text);
		setOpaque(false);
		setForeground(Color.WHITE);
	}
}
