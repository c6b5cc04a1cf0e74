/*
 * Each constructor runs init, which turns off focus and shows up to 12 rows. A List is first
 * turned into an array. The preferred height is raised to at least 26 pixels.
 */
package owon.vds.uibase.widget.custom;

import java.awt.Dimension;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * 停靠面板上使用的下拉框, 可由数组、列表或模型创建。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CComboBox extends JComboBox {

	public CComboBox() {
		super();
		init();
	}

	public CComboBox(Object[] items) {
		super(items);
		init();
	}

	public CComboBox(List<?> items) {
		this(items.toArray());
	}

	public CComboBox(ComboBoxModel model) {
		super(model);
		init();
	}

	private void init() {
		setFocusable(false);
		setMaximumRowCount(12);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		return new Dimension(d.width, Math.max(d.height, 26));
	}
}
