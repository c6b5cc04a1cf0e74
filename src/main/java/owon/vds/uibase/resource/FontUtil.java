package owon.vds.uibase.resource;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Sizes of texts in pixels, measured without a component (for example while painting into an image).
 */
public class FontUtil {

	private static final Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	private static synchronized FontMetrics metrics(Font f) {
		return g2d.getFontMetrics(f == null ? FontCenter.getChartFont() : f);
	}

	/** @return width of the text in the font, null for the chart font */
	public static int getStringLength(Font f, String s) {
		if (s == null || s.isEmpty())
			return 0;
		return metrics(f).stringWidth(s);
	}

	/** @return height of a line of the font (ascent and descent), null for the chart font */
	public static int getStringHeight(Font f) {
		FontMetrics fm = metrics(f);
		return fm.getAscent() + fm.getDescent();
	}
}
