package owon.vds.uibase.util;

import java.awt.Color;

import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;

/**
 * Look and feel of the program: the cross-platform look, so that the dark chart colours look the same on every
 * system, with the colours of the dark theme for tool tips and menus.
 */
public class UIUtil {

	public static final Color BACKGROUND = new Color(0x2B2B2B);
	public static final Color FOREGROUND = new Color(0xE0E0E0);
	public static final Color SELECTION = new Color(0x3C6E9F);

	public static void modifyui() {
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		UIManager.put("ToolTip.background", new ColorUIResource(0xFFFFE0));
		UIManager.put("ToolTip.foreground", new ColorUIResource(Color.BLACK));
		UIManager.put("PopupMenu.background", new ColorUIResource(BACKGROUND));
		UIManager.put("Menu.background", new ColorUIResource(BACKGROUND));
		UIManager.put("Menu.foreground", new ColorUIResource(FOREGROUND));
		UIManager.put("MenuItem.background", new ColorUIResource(BACKGROUND));
		UIManager.put("MenuItem.foreground", new ColorUIResource(FOREGROUND));
		UIManager.put("MenuItem.selectionBackground", new ColorUIResource(SELECTION));
		UIManager.put("CheckBoxMenuItem.background", new ColorUIResource(BACKGROUND));
		UIManager.put("CheckBoxMenuItem.foreground", new ColorUIResource(FOREGROUND));
		UIManager.put("RadioButtonMenuItem.background", new ColorUIResource(BACKGROUND));
		UIManager.put("RadioButtonMenuItem.foreground", new ColorUIResource(FOREGROUND));
		// popups over the chart must cover the heavy weight parts too.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setInitialDelay(400);
	}
}
