/*
 * Places visible children left to right at their preferred width. The row height is the tallest
 * preferred height, capped at the inner height.
 */
package owon.vds.uibase.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * 单行布局: 子组件自左向右排成一行, 宽度取其首选宽度, 在行高内垂直居中;
 * 首选高度为0的组件(只定宽度)拉伸到行高。不可见的组件不占位置。
 */
public class OneRowLayout extends LineLayout {

	public OneRowLayout() {
		this(4);
	}

	public OneRowLayout(int hgap) {
		super(hgap, false);
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int rowh = 0;
			for (Component c : parent.getComponents()) {
				if (c.isVisible())
					rowh = Math.max(rowh, c.getPreferredSize().height);
			}
			int avail = parent.getHeight() - in.top - in.bottom;
			rowh = Math.min(rowh, avail);
			int x = in.left;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				int h = (d.height <= 0) ? rowh : Math.min(d.height, rowh);
				// Each child is centred in the whole inner height, not in rowh: an inner height of
				// 30 and h 20 give y = top + 5.
				int y = in.top + (avail - h) / 2;
				c.setBounds(x, y, d.width, h);
				x += d.width + gap;
			}
		}
	}
}
