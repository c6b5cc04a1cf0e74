/*
 * Base for device-settings panels. It keeps the page to reach the control manager and its
 * ISysControl, and it judges the connection state through the statically injected controlApps.
 * isNetConnected narrows isConnected to a socket connection, and showReworkTips uses it to pick
 * the reconnect message.
 */
package owon.vds.mvp.pane.function;

import instr.context.scope.ISysControl;

import javax.swing.JOptionPane;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.global.ControlApps;
import owon.vds.model.util.LObject;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;

/**
 * 与设备本身设置(网络等)有关的面板的基类: 通过应用控制 {@link #controlApps} 与设备建立或断开连接,
 * 通过系统控制读写设备的设置。
 */
public abstract class MachineSettingPane extends FunctionPanel {
	/** 应用控制, 程序启动时注入 */
	public static ControlApps controlApps;

	protected final AbstractContentPage page;

	public MachineSettingPane(AbstractContentPage page) {
		this.page = page;
	}

	public ExtensionGroup_CM getControlManager() {
		return page.getControlManager();
	}

	protected ISysControl getSysControl() {
		return getControlManager().getSysControl();
	}

	/** 已与设备连接 */
	protected static boolean isConnected() {
		// False while controlApps has not been injected, so callers need no null check of their
		// own.
		return controlApps != null && controlApps.sourceManager.isConnected();
	}

	/** 经网络与设备连接 */
	protected static boolean isNetConnected() {
		return isConnected() && controlApps.getConnectType() == ControlApps.INT_CONNECT_SOCKET;
	}

	/** 设备网络设置改变后的提示: 需要按新设置重新连接 */
	protected void showReworkTips() {
		// The network tip appears only with a socket connection; a USB connection or no connection
		// at all shows the USB tip.
		String key = isNetConnected() ? "M.Utility.MachineNet.ReworkNetTips" : "M.Utility.MachineNet.ReworkUsbTips";
		JOptionPane.showMessageDialog(this, LObject.getText(I18nProvider.bundle(), key));
	}
}
