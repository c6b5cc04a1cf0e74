package owon.vds.base.util.bean;

import java.awt.Color;

/**
 * 颜色: a colour given as hex text "RRGGBB" (a leading '#' is allowed).
 */
public class RGB {

	private final Color color;

	public RGB(String hex) {
		String h = hex.trim();
		if (h.startsWith("#"))
			h = h.substring(1);
		color = new Color(Integer.parseInt(h, 16) & 0xffffff);
	}

	public Color getColor() {
		return color;
	}

	@Override
	public String toString() {
		return String.format("%06X", color.getRGB() & 0xffffff);
	}
}
