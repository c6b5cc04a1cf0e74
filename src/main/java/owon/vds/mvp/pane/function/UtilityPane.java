/*
 * Builds the utility page from two groups. The first holds the calibration, factory reset and
 * firmware upgrade buttons; the second holds the automatic LAN connect box and a button that opens
 * the network page. Subclasses supply askAutoCal, and the auto-connect box mirrors and writes the
 * setting held by the page's UtilityControl.
 */
package owon.vds.mvp.pane.function;

import javax.swing.JOptionPane;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.other.UtilityControl;
import owon.vds.model.util.LObject;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.firmware.UpgradeDialog;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.page.function.MachineNetPage;
import owon.vds.mvp.page.function.UtilityPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CCheckBox;

/**
 * 辅助功能面板: 自校正(由机型实现 {@link #askAutoCal()})、恢复出厂设置(确认后执行)、固件升级、
 * 局域网自动连接开关、网络设置入口。
 */
public abstract class UtilityPane extends FunctionPanel {
	protected final UtilityPage up;
	protected final ContentPane cp;
	protected final ExtensionGroup_CM cm;
	/** 主窗口 */
	protected MainWindowView mw;

	private final CButton selfCalbtn;
	private final CButton factorybtn;
	private final CCheckBox cbAutoConnect;

	public UtilityPane(ContentPane cp, UtilityPage up) {
		this.cp = cp;
		this.up = up;
		this.cm = up.getControlManager();
		this.mw = up.getMainWindowView();

		ncgp();
		nrip();
		selfCalbtn = nbtn("M.Utility.SelfCal");
		selfCalbtn.addActionListener(e -> askAutoCal());
		nrip();
		factorybtn = nbtn("M.Utility.FactorySet");
		factorybtn.addActionListener(e -> askFactorySet());
		nrip();
		nbtn("M.Utility.Upgrade").addActionListener(
				e -> new UpgradeDialog(mw == null ? null : mw.getFrame()).setVisible(true));

		ncgp();
		nrip();
		final UtilityControl uc = up.getUtilityControl();
		cbAutoConnect = ncb("M.Utility.NetAutoConnect");
		// The box starts from the stored setting, and each click writes the new state back through
		// uc.
		cbAutoConnect.setSelected(uc.getAutoConnect());
		cbAutoConnect.addActionListener(e -> uc.setAutoConnect(cbAutoConnect.isSelected()));
		nrip();
		nbtn(MachineNetPage.Name).addActionListener(
				e -> cp.applyContent(UtilityPage.Name, MachineNetPage.Name, IContentPage.Forward));

		localizeSelf();
	}

	/** 开始自校正 */
	protected abstract void askAutoCal();

	/** 确认后恢复出厂设置 */
	protected void askFactorySet() {
		String msg = LObject.getText(I18nProvider.bundle(), "M.Utility.FactorySetConfirm");
		// Falls back to this panel as parent without a main window; the reset runs only on Yes, so
		// No or closing the dialog does nothing.
		int r = JOptionPane.showConfirmDialog(mw == null ? this : mw.getWindow(), msg, null,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (r == JOptionPane.YES_OPTION)
			cm.factorySet();
	}
}
