package owon.vds.uibase.widget.custom;

import java.awt.Component;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The menu of the connection status icon: with a device connected it offers to disconnect, without one it lists
 * the devices found to connect to, the driver installation and the switch of the device search.
 */
public class ContextMenuManager {
	private JPopupMenu menu;
	private Component invoker;

	/**
	 * @param menu the menu to fill
	 * @param invoker the component the menu opens on, at its top edge
	 */
	public ContextMenuManager(JPopupMenu menu, Component invoker) {
		this.menu = menu;
		this.invoker = invoker;
	}

	public void showContextMenu_Online(PortsMenuPresenter pmp, int x, ResourceBundle rb) {
		menu.removeAll();
		JMenuItem mi = new JMenuItem(text(rb, "Action.Disconnect", "Disconnect"));
		mi.addActionListener(e -> pmp.askDisconnect());
		menu.add(mi);
		show(x);
	}

	public void showContextMenu_Offline(PortsMenuPresenter pmp, int x, ResourceBundle rb) {
		menu.removeAll();
		List<String> devices = pmp.getDeviceList();
		if (devices == null || devices.isEmpty()) {
			JMenuItem none = new JMenuItem(text(rb, "Label.NoDevice", "No device found"));
			none.setEnabled(false);
			menu.add(none);
		} else {
			for (int i = 0; i < devices.size(); i++) {
				final int idx = i;
				JMenuItem mi = new JMenuItem(text(rb, "Action.Connect", "Connect") + " " + devices.get(i));
				mi.addActionListener(e -> pmp.askConnectUSB(idx));
				menu.add(mi);
			}
		}
		menu.addSeparator();
		JMenuItem install = new JMenuItem(text(rb, "Action.InstallDriver", "Install USB driver"));
		install.addActionListener(e -> pmp.runInstallBat());
		menu.add(install);
		JCheckBoxMenuItem nocheck = new JCheckBoxMenuItem(text(rb, "Action.NoUSBCheck", "Stop searching USB devices"),
				pmp.isNoCheck());
		nocheck.addActionListener(e -> pmp.setNoCheck(nocheck.isSelected()));
		menu.add(nocheck);
		show(x);
	}

	private void show(int x) {
		menu.pack();
		if (invoker.isShowing())
			menu.show(invoker, x, 0);
	}

	/** @return the text of the key, or the given English text when the language file lacks the key */
	public static String text(ResourceBundle rb, String key, String def) {
		return rb != null && rb.containsKey(key) ? rb.getString(key) : def;
	}
}
