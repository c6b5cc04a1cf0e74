package owon.vds.base.style;

import java.awt.Color;

/**
 * 界面风格定义. {@link #prepare(int)} picks the style by the "STYLE_TYPE" setting;
 * {@link #def} holds the values in use.
 */
public class Define {

	/** the dark style (default) */
	public static final int STYLE_DARK = 0;
	/** the light style */
	public static final int STYLE_LIGHT = 1;

	/** the values in use */
	public static Define def = new Define(STYLE_DARK);

	/** Picks the style of the type (an unknown type gives the dark style). */
	public static void prepare(int styleType) {
		def = new Define(styleType);
	}

	/** the style type, persisted as "STYLE_TYPE" */
	public int STYLE_TYPE;
	/** the colours of the style */
	public Style style;
	/** the width added to the 1000-px chart by its borders */
	public int AREA_W_BOUNDREST = 40;
	/** the height of the chart with its borders: 10 div of 50 px, plus 20 px above and below */
	public int CHART_HEIGHT = 540;

	private Define(int styleType) {
		STYLE_TYPE = styleType == STYLE_LIGHT ? STYLE_LIGHT : STYLE_DARK;
		style = STYLE_TYPE == STYLE_LIGHT ? Style.light() : Style.dark();
	}

	/** 风格颜色 */
	public static class Style {
		/** title bar of a dock page */
		public Color CO_DockTitle;
		/** body of a dock page */
		public Color CO_DockContainer;

		private Style(Color dockTitle, Color dockContainer) {
			CO_DockTitle = dockTitle;
			CO_DockContainer = dockContainer;
		}

		static Style dark() {
			return new Style(new Color(0x3C3C3C), new Color(0x262626));
		}

		static Style light() {
			return new Style(new Color(0x6E8BAA), new Color(0xD6DDE5));
		}
	}
}
