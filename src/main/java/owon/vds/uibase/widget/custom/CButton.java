/*
 * Both constructors reach the text constructor, which sets margins of 2 pixels vertically and 8
 * horizontally and turns off focus.
 */
package owon.vds.uibase.widget.custom;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * 停靠面板上使用的按钮: 紧凑的边距, 不抢占键盘焦点。
 */
public class CButton extends JButton {

	public CButton() {
		this("");
	}

	public CButton(String text) {
		super(text);
		setMargin(new Insets(2, 8, 2, 8));
		setFocusable(false);
	}
}
