package owon.vds.uibase.pane.dock.widget;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import owon.vds.base.style.Define;
import owon.vds.uibase.layout.OneColumnLayout;

/**
 * 停靠面板中的一组: 若干行({@link ItemPane})自上而下排列。
 */
public class GroupPane extends JPanel {
	/** 最近一次 {@link #nrip()} 新建的行 */
	protected ItemPane ip;

	public GroupPane() {
		super(new OneColumnLayout());
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
	}

	/** 新建一行, 加到组的末尾, 并作为当前行 */
	public ItemPane nrip() {
		ip = new ItemPane();
		add(ip);
		return ip;
	}

	/**
	 * @param b true: 以停靠标题色填充背景, 与所在面板区分开; false: 透明
	 */
	public void setBackground(boolean b) {
		setOpaque(b);
		if (b)
			setBackground(Define.def.style.CO_DockTitle);
		repaint();
	}
}
