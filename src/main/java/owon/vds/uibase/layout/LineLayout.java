/*
 * Supplies the size calculation shared by the row and column layouts; the subclasses do the
 * placing in layoutContainer. Components are read from the parent on every call, so add and remove
 * need no bookkeeping.
 */
package owon.vds.uibase.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * {@link OneColumnLayout} 与 {@link OneRowLayout} 的共同部分: 子组件沿一条线排列, 相邻组件间隔 gap;
 * 尺寸沿线方向为各组件之和加间隔, 另一方向取最大值; 不可见的组件不占位置。
 */
public abstract class LineLayout implements LayoutManager {
	protected final int gap;
	private final boolean vertical;

	/**
	 * @param vertical true: 自上而下排列; false: 自左向右排列
	 */
	protected LineLayout(int gap, boolean vertical) {
		this.gap = gap;
		this.vertical = vertical;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	private Dimension size(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int along = 0, across = 0, n = 0;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				along += vertical ? d.height : d.width;
				across = Math.max(across, vertical ? d.width : d.height);
				n++;
			}
			// Gaps go only between visible components: three 20-pixel children with gap 4 need 68
			// pixels along the line, and none need only the insets.
			if (n > 1)
				along += gap * (n - 1);
			int w = vertical ? across : along;
			int h = vertical ? along : across;
			return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
		}
	}
}
