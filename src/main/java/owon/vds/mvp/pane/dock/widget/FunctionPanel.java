/*
 * Builds the body of a dock page from groups and rows. The n-methods append controls to the
 * current row, creating a group and a row when none exists. Controls built from a resource key
 * keep it as their component name, so localize can reset their text. While the panel is shown,
 * attach registers a listener on the shared PropertyChangeSupport that passes each event to
 * propertyChange on the event thread, and release removes it. Scrollable makes the panel follow
 * the viewport width and fill a viewport taller than its content.
 */
package owon.vds.mvp.pane.dock.widget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import owon.vds.base.style.Define;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.model.util.LObject;
import owon.vds.uibase.layout.OneColumnLayout;
import owon.vds.uibase.pane.dock.widget.GroupPane;
import owon.vds.uibase.pane.dock.widget.ItemPane;
import owon.vds.uibase.widget.IPPane;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;
import owon.vds.uibase.widget.custom.CTextField;
import owon.vds.uibase.widget.custom.HCLabel;

/**
 * 停靠窗口中一页的内容面板。
 * <p>
 * 由若干组({@link #ncgp()})组成, 每组由若干行({@link #nrip()})组成; n* 方法在当前行末尾追加控件。
 * 以资源关键字创建的控件(nlbl/nlbld/ncb/nbtn/nip4net)把关键字存为组件名, {@link #localize} 按组件名重新取文本,
 * 所以改名(setName)后调用 {@link #localizeSelf()} 即可换成另一个文本。
 * <p>
 * 面板显示期间监听示波器的属性变化(见 {@link #attach}), 事件在界面线程中交给 {@link #propertyChange}。
 */
public class FunctionPanel extends JPanel implements Localizable, PropertyChangeListener, Scrollable {
	/** 最近一次 {@link #nrip()} 新建的行 */
	protected ItemPane ip;
	/** 当前组 */
	private GroupPane gp;
	/** 以关键字命名、需要本地化的控件 */
	private final List<JComponent> keyed = new ArrayList<>();

	private PropertyChangeSupport pcs;
	/**
	 * Registered in place of this, so that subclasses' propertyChange always runs on the event
	 * thread, whatever thread fires the change.
	 */
	private final PropertyChangeListener edtListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (SwingUtilities.isEventDispatchThread())
				FunctionPanel.this.propertyChange(evt);
			else
				SwingUtilities.invokeLater(() -> FunctionPanel.this.propertyChange(evt));
		}
	};

	public FunctionPanel() {
		super(new OneColumnLayout(6));
		setOpaque(true);
		setBackground(Define.def.style.CO_DockContainer);
		setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
	}

	/** 新建一组, 作为当前组 */
	public GroupPane ncgp() {
		gp = new GroupPane();
		gp.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Define.def.style.CO_DockTitle));
		add(gp);
		return gp;
	}

	/** 在当前组中新建一行, 作为当前行 */
	public ItemPane nrip() {
		if (gp == null)
			ncgp();
		ip = gp.nrip();
		return ip;
	}

	private ItemPane row() {
		// Falls back to nrip, which itself creates a group when needed, so the first control added
		// lands in a new group and row.
		return ip == null ? nrip() : ip;
	}

	/** 本地化标签: 显示关键字的文本加 ": " */
	public CLabel nlbl(String key) {
		CLabel l = new CLabel();
		return keyed(l, key);
	}

	/** 固定文本的标签, 不参与本地化 */
	public CLabel nlblt(String text) {
		CLabel l = new CLabel(text);
		row().add(l);
		return l;
	}

	/** 本地化的多行说明文字 */
	public HCLabel nlbld(String key) {
		HCLabel l = new HCLabel();
		return keyed(l, key);
	}

	public CComboBox nccb(Object[] items) {
		CComboBox cbb = new CComboBox(items);
		row().add(cbb);
		return cbb;
	}

	public CComboBox nccb(List<?> items) {
		return nccb(items.toArray());
	}

	public CComboBox nccb(ComboBoxModel<?> model) {
		CComboBox cbb = new CComboBox(model);
		row().add(cbb);
		return cbb;
	}

	/** 本地化复选框 */
	public CCheckBox ncb(String key) {
		return keyed(new CCheckBox(), key);
	}

	/** 本地化按钮 */
	public CButton nbtn(String key) {
		return keyed(new CButton(), key);
	}

	public CTextField ntf(String text) {
		CTextField tf = new CTextField(text);
		// At least 8 columns, and wider for a longer initial text; e.g. null or empty text gives
		// 8, and a 12-character text gives 12.
		tf.setColumns(Math.max(8, text == null ? 0 : text.length()));
		row().add(tf);
		return tf;
	}

	/** 本地化标签加IP地址框 */
	public IPPane nip4net(String key, byte[] ipv4) {
		nlbl(key);
		IPPane p = new IPPane(ipv4);
		row().add(p);
		return p;
	}

	/**
	 * Localized at once with the current bundle, so the control shows text before the next
	 * localize pass; the shown code never removes entries from keyed.
	 */
	private <T extends JComponent> T keyed(T c, String key) {
		c.setName(key);
		keyed.add(c);
		row().add(c);
		localize(c, I18nProvider.bundle());
		return c;
	}

	public void localizeSelf() {
		localize(I18nProvider.bundle());
	}

	@Override
	public void localize(ResourceBundle rb) {
		// Re-reads every keyed control's name, so a name changed with setName shows its new text.
		for (JComponent c : keyed) {
			localize(c, rb);
		}
		revalidate();
		repaint();
	}

	private static void localize(JComponent c, ResourceBundle rb) {
		String t = LObject.getText(rb, c.getName());
		// Labels get the text followed by ": "; components that are not labels, buttons or text
		// components keep whatever text they had.
		if (c instanceof JLabel)
			((JLabel) c).setText(t + ": ");
		else if (c instanceof AbstractButton)
			((AbstractButton) c).setText(t);
		else if (c instanceof JTextComponent)
			((JTextComponent) c).setText(t);
	}

	/**
	 * 离开本页之前调用: 提交正在编辑的文本框(等同于在其中按回车)。
	 */
	public void beforeLeave() {
		Component fo = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// Only a text field inside this panel is committed; focus anywhere else is left alone.
		if (fo instanceof JTextField && SwingUtilities.isDescendingFrom(fo, this))
			((JTextField) fo).postActionEvent();
	}

	/**
	 * 面板显示期间示波器的属性变化(在界面线程中调用)。本类不处理任何属性, 子类按需覆盖。
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	/** 面板显示时由停靠窗口调用: 开始监听属性变化 */
	public void attach(PropertyChangeSupport pcs) {
		// Releasing first keeps the listener from being registered twice and drops any earlier
		// source.
		release();
		this.pcs = pcs;
		if (pcs != null)
			pcs.addPropertyChangeListener(edtListener);
	}

	/** 面板移走时由停靠窗口调用: 停止监听属性变化; 子类在此释放其它订阅 */
	public void release() {
		if (pcs != null)
			pcs.removePropertyChangeListener(edtListener);
		pcs = null;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A page step keeps one unit of overlap and is never less than 16; e.g. a visible height
		// of 400 scrolls by 384.
		return Math.max(16, visibleRect.height - 16);
	}

	/** 宽度随停靠窗口, 只纵向滚动 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	/** 内容不足一屏时铺满视口, 背景不留空 */
	@Override
	public boolean getScrollableTracksViewportHeight() {
		// True only inside a viewport taller than the preferred height, which stretches the panel
		// down to fill it.
		return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
	}
}
