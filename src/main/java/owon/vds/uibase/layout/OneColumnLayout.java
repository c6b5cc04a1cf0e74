package owon.vds.uibase.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * 单列布局: 子组件自上而下排成一列, 高度取其首选高度, 宽度占满容器; 不可见的组件不占位置。
 */
public class OneColumnLayout implements LayoutManager {
	private int vgap;

	public OneColumnLayout() {
		this(0);
	}

	public OneColumnLayout(int vgap) {
		this.vgap = vgap;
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
			int w = 0, h = 0, n = 0;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				w = Math.max(w, d.width);
				h += d.height;
				n++;
			}
			if (n > 1)
				h += vgap * (n - 1);
			return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int w = parent.getWidth() - in.left - in.right;
			int y = in.top;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible())
					continue;
				int h = c.getPreferredSize().height;
				c.setBounds(in.left, y, w, h);
				y += h + vgap;
			}
		}
	}
}
