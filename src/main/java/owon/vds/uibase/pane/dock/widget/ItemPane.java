/*
 * One transparent dock-panel row, laid out by OneRowLayout(4) inside an empty 3-pixel top/bottom,
 * 6-pixel side border.
 */
package owon.vds.uibase.pane.dock.widget;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import owon.vds.uibase.layout.OneRowLayout;

/**
 * 停靠面板中的一行: 组件自左向右排列, 透明背景。
 */
public class ItemPane extends JPanel {

	public ItemPane() {
		super(new OneRowLayout(4));
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
	}
}
