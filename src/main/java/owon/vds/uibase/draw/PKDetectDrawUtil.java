/*
 * Draws peak-detect waveforms. groupOf gives how many consecutive samples make one group and how
 * many pixel columns that group fills, and each group becomes a vertical bar from its smallest to
 * its largest y. Only x[0] is read from x: columns advance from max(xb, x[0]).
 */
package owon.vds.uibase.draw;

import java.awt.Graphics2D;

/**
 * 峰值检测波形的绘制: 数据按组给出(最小/最大值交替), 每组画成覆盖若干像素的竖条.
 */
public class PKDetectDrawUtil {

	/**
	 * @return {每组点数, 每组像素数}
	 */
	static int[] groupOf(PeakDetect pk) {
		switch (pk) {
		case PK_DETECT_TYPE_1K_MINMAXMINMAX_4PIX:
			return new int[] { 4, 4 };
		case PK_DETECT_TYPE_4K_MINMAXMINMAX_1PIX:
		case PK_DETECT_TYPE_4K_BEGMINMAXEND_1PIX:
			return new int[] { 4, 1 };
		case PK_DETECT_TYPE_2K_MINMAX_1PIX:
			return new int[] { 2, 1 };
		case PK_DETECT_TYPE_2500_2_5p:
			return new int[] { 5, 2 };
		case PK_DETECT_TYPE_1250_4_5p:
			return new int[] { 9, 2 };
		case PK_DETECT_TYPE_1K_MINMAX_2PIX:
			return new int[] { 2, 2 };
		default:
			return new int[] { 1, 1 };
		}
	}

	/**
	 * @param x 各点的屏幕 x(连续), 滚动时以 xb 右对齐
	 * @param y 各点的屏幕 y
	 * @param n 点数
	 * @param xb 区域左边(滚动时为右对齐后的起点)
	 * @param yb 区域上边
	 * @param height 区域高度, y 限制在 yb..yb+height
	 * @param linelink 相邻竖条相连
	 */
	public static void paint_pkdetect(Graphics2D g2d, int[] x, int[] y, int n, int xb, int yb, int height,
			PeakDetect pk, boolean linelink) {
		if (n <= 0)
			return;
		int[] gp = groupOf(pk);
		int g = gp[0], pix = gp[1];
		int x0 = Math.max(xb, x[0]);
		int bottom = yb + height;
		// With one point per group, plain points or a polyline are drawn at consecutive pixels.
		if (g == 1) {
			int[] xs = new int[n];
			for (int i = 0; i < n; i++)
				xs[i] = x0 + i;
			if (linelink) {
				g2d.drawPolyline(xs, y, n);
			} else {
				for (int i = 0; i < n; i++)
					g2d.drawLine(xs[i], y[i], xs[i], y[i]);
			}
			return;
		}
		int prevTop = 0, prevBot = 0;
		for (int s = 0, k = 0; s < n; s += g, k++) {
			// The last group may be partial: n 10 and g 4 give groups 0–3, 4–7 and 8–9, at columns
			// x0, x0 + 1 and x0 + 2 when pix is 1.
			int e = Math.min(n, s + g);
			int top = Integer.MAX_VALUE, bot = Integer.MIN_VALUE;
			for (int i = s; i < e; i++) {
				top = Math.min(top, y[i]);
				bot = Math.max(bot, y[i]);
			}
			int t = top, b = bot;
			if (linelink && k > 0) {// 延伸到上一竖条, 使相邻竖条相连
				// Reaching to the previous bar's unclamped span (its bottom and its top) closes
				// vertical gaps between neighbouring bars.
				t = Math.min(t, prevBot);
				b = Math.max(b, prevTop);
			}
			prevTop = top;
			prevBot = bot;
			t = Math.max(yb, Math.min(bottom, t));
			b = Math.max(yb, Math.min(bottom, b));
			int px = x0 + k * pix;
			for (int p = 0; p < pix; p++)
				g2d.drawLine(px + p, t, px + p, b);
		}
	}
}
