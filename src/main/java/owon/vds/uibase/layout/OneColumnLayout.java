/*
 * Stacks visible children top to bottom at their preferred height and the container's inner width,
 * with a gap after each. Children are not shrunk when they run past the bottom.
 */
package owon.vds.uibase.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

/**
 * 单列布局: 子组件自上而下排成一列, 高度取其首选高度, 宽度占满容器; 不可见的组件不占位置。
 */
public class OneColumnLayout extends LineLayout {

	public OneColumnLayout() {
		this(0);
	}

	public OneColumnLayout(int vgap) {
		super(vgap, true);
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
				y += h + gap;
			}
		}
	}
}
