/*
 * Display settings panel that reads its initial values from DisplayControl and writes each user
 * change back to it. reload copies the values back into the controls while listening is false, and
 * propertyChange runs it on a PERSISTENCE event. A final row holds the hidden tune panel. That row
 * is shown only while the control manager reports the password open and is toggled again on
 * ADMIN_ROOT_PASSWORD_NOTIFY.
 */
package owon.vds.mvp.page.display;

import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;
import javax.swing.JSlider;

import owon.vds.base.util.log.DBG;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.dpo.PersistentDisplay;
import owon.vds.extension.other.DisplayControl;
import owon.vds.model.util.LObject;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.layout.OneColumnLayout;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;

/**
 * 显示设置面板: 显示类型(矢量/点)、余辉模式和清除余辉、网格亮度;
 * 输入管理员密码后另显示一组隐藏的调试控件({@link #createHideContent})。
 */
public class DisplayPane extends FunctionPanel {
	public static final LObject[] DrawTypes = { new LObject("M.Display.Vectors"), new LObject("M.Display.Dots") };

	protected final DisplayPage dp;
	protected final ExtensionGroup_CM cm;
	private final DisplayControl dc;

	/**
	 * False during construction and reload, so setting controls from DisplayControl values never
	 * writes them back.
	 */
	private boolean listening;
	private CComboBox cbbType;
	private CComboBox cbbPersistence;
	private JSlider sldGrid;
	private JPanel tune;

	public DisplayPane(DisplayPage dp) {
		this.dp = dp;
		this.cm = dp.getControlManager();
		this.dc = dp.getDisplayControl();

		ncgp();
		nrip();
		nlbl("M.Display.Type");
		cbbType = nccb(DrawTypes);
		// Index 0 is vectors, meaning line link on; any other index means dots.
		cbbType.setSelectedIndex(dc.isLineLink() ? 0 : 1);
		cbbType.addItemListener(e -> {
			if (listening && e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
				dc.setLineLink(cbbType.getSelectedIndex() == 0);
		});

		nrip();
		nlbl("M.Display.Persistence");
		cbbPersistence = nccb(PersistentDisplay.MODES);
		cbbPersistence.setSelectedIndex(dc.getPersistence());
		cbbPersistence.addItemListener(e -> {
			if (listening && e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
				dc.setPersistence(cbbPersistence.getSelectedIndex());
		});
		nrip();
		CButton clear = nbtn("M.Display.ClearPersistence");
		clear.addActionListener(e -> dc.clearPersistence());

		nrip();
		nlbl("M.Display.GridBrightness");
		// Range 0..100, starting at the current grid brightness.
		sldGrid = new JSlider(0, 100, dc.getGridBrightness());
		sldGrid.setOpaque(false);
		sldGrid.setPreferredSize(new Dimension(150, 28));
		sldGrid.addChangeListener(e -> {
			if (listening)
				dc.setGridBrightness(sldGrid.getValue());
		});
		ip.add(sldGrid);

		ncgp();
		tune = new JPanel(new OneColumnLayout(2));
		tune.setOpaque(false);
		nrip().add(tune);
		MainWindowView mw = dp.getMainWindowView();
		// Runs inside this constructor, before any subclass constructor body, so an override
		// cannot rely on its own subclass fields yet.
		createHideContent(mw == null ? null : mw.getWindow(), tune, cm);
		// Hides the row just created for tune unless the password is already open.
		ip.setVisible(cm.isPWDOpen());

		localizeSelf();
		listening = true;
	}

	/**
	 * 建立隐藏的调试控件(输入管理员密码后才显示)。缺省提供调试输出开关, 子类可换成机型专用的控件。
	 *
	 * @param wnd 主窗口
	 * @param tune 放控件的面板
	 */
	public void createHideContent(Window wnd, JPanel tune, ExtensionGroup_CM cm) {
		CCheckBox cbDebug = new CCheckBox("debug");
		cbDebug.setSelected(DBG.debug);
		// DBG.debug is a static flag, so this box switches debug output for the whole program.
		cbDebug.addActionListener(e -> DBG.debug = cbDebug.isSelected());
		tune.add(cbDebug);
	}

	/** 设置被别处改变(如恢复出厂设置)后重新显示 */
	public void reload() {
		listening = false;
		cbbType.setSelectedIndex(dc.isLineLink() ? 0 : 1);
		cbbPersistence.setSelectedIndex(dc.getPersistence());
		// setValue fires the slider's change listener, which the cleared listening flag mutes.
		sldGrid.setValue(dc.getGridBrightness());
		listening = true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String pn = evt.getPropertyName();
		if (pn.equals("ADMIN_ROOT_PASSWORD_NOTIFY")) {
			// Shows or hides the whole row tune was added to, then revalidates so the layout takes
			// up or frees its space.
			tune.getParent().setVisible(cm.isPWDOpen());
			revalidate();
		} else if (pn.equals("PERSISTENCE")) {
			reload();
		}
	}
}
