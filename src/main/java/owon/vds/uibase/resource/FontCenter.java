package owon.vds.uibase.resource;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * The fonts of the program. The logical "Dialog" font maps to a physical font of the system for every script, so
 * both the English and the Chinese texts show.
 */
public class FontCenter {

	public static final String FAMILY = Font.DIALOG;
	public static final int SIZE = 12;

	private static Font uiFont = new Font(FAMILY, Font.PLAIN, SIZE);
	private static Font chartFont = new Font(FAMILY, Font.PLAIN, SIZE);
	private static Font titleFont = new Font(FAMILY, Font.BOLD, SIZE + 2);

	/** puts the program font into every font default of the look and feel. */
	public static void updateFont() {
		FontUIResource f = new FontUIResource(uiFont);
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (UIManager.get(key) instanceof FontUIResource)
				UIManager.put(key, f);
		}
	}

	public static Font getUIFont() {
		return uiFont;
	}

	/** font of the texts painted on the chart (labels, decode rows). */
	public static Font getChartFont() {
		return chartFont;
	}

	public static Font getTitleFont() {
		return titleFont;
	}
}
