/*
 * Picks a draw mode by comparing the point count with the area width. With a 1000-pixel width,
 * 2500 points give DrawMode2_5p and 2501 give DrawMode4in1.
 */
package owon.vds.uibase.draw;

import owon.vds.uibase.GDefine;

/**
 * 按屏幕上的点数选绘制方式.
 */
public class WFDrawRTUtil {

	/**
	 * @param screenDataLen 一屏(1000 像素)内的点数
	 */
	public static DrawMode getDrawModeFromLength(int screenDataLen) {
		int pix = GDefine.AREA_WIDTH;
		if (screenDataLen <= 0)
			return DrawMode.DrawModeNone;
		if (screenDataLen < pix)
			return DrawMode.DrawModeExpand;// 少于每像素一点
		if (screenDataLen == pix)
			return DrawMode.DrawMode1p;
		if (screenDataLen <= pix * 2)
			return DrawMode.DrawMode2p;
		if (screenDataLen <= pix * 5 / 2)
			return DrawMode.DrawMode2_5p;
		if (screenDataLen <= pix * 4)
			return DrawMode.DrawMode4in1;
		return DrawMode.DrawMode4_5;
	}
}
