/*
 * Raises the computed preferred size to at least 40 by 26 pixels, but returns a size set through
 * setPreferredSize unchanged.
 */
package owon.vds.uibase.widget.custom;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * 停靠面板上使用的文本框。
 */
public class CTextField extends JTextField {

	public CTextField() {
		this("");
	}

	public CTextField(String text) {
		super(text);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (isPreferredSizeSet())
			return d;
		return new Dimension(Math.max(d.width, 40), Math.max(d.height, 26));
	}
}
