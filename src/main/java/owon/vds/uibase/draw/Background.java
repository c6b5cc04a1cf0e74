/*
 * Paints the chart background into the rectangle set by adjustView: an outline, a dot grid at each
 * division and tick marks along the centre axes. adjustView must run before paintView, because it
 * sets the bounds, the centre and the vertical tick spacing, so one vertical division is 25 or 50
 * pixels.
 */
package owon.vds.uibase.draw;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * 波形区域背景: 边框, 每格的点阵网格, 中心十字轴上的刻度.
 * 水平每格 50 像素(5 个刻度); 垂直 10 格, 刻度间距 yunitlen(每格 5 个刻度).
 */
public class Background {
	public static final int HPIX_PER_DIV = 50;
	public static final int TICKS_PER_DIV = 5;

	protected Rectangle rect = new Rectangle();
	protected int xcenter, ycenter;
	private int xunitlen = HPIX_PER_DIV / TICKS_PER_DIV;
	private int yunitlen = 10;

	public void adjustView(Rectangle rect, boolean isScreenMode_3) {
		this.rect.setBounds(rect);
		xcenter = rect.x + (rect.width >> 1);
		ycenter = rect.y + (rect.height >> 1);
		setYunitlen(isScreenMode_3 ? 5 : 10);
	}

	/** 垂直刻度间距(像素), 一格为 5 个刻度 */
	public void setYunitlen(int len) {
		if (len > 0)
			yunitlen = len;
	}

	public void paintView(Graphics2D g2d, ColorProvider cp) {
		Color co = cp.getGridColor();
		g2d.setColor(co);
		g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
		paintLines(g2d, co);
	}

	/** 网格点与中心轴刻度 */
	protected void paintLines(Graphics2D g2d, Color co) {
		g2d.setColor(co);
		int x0 = rect.x, x1 = rect.x + rect.width, y0 = rect.y, y1 = rect.y + rect.height;
		int ydiv = yunitlen * TICKS_PER_DIV;
		// 每格的网格线以点表示
		for (int x = xcenter % HPIX_PER_DIV; x < x1; x += HPIX_PER_DIV) {
			// Columns are aligned to xcenter, starting from xcenter % 50, so those at or left of
			// the border are skipped. For example, x0 50 and width 1000 give xcenter 550, start 0
			// and first drawn column 100.
			if (x <= x0)
				continue;
			for (int y = y0 + yunitlen; y < y1; y += yunitlen)
				g2d.drawLine(x, y, x, y);
		}
		// Rows start at the highest ydiv step from ycenter not above y0: y0 25 and height 500 give
		// ycenter 275 and start 25, which is the border and is skipped.
		for (int y = ycenter - ydiv * ((ycenter - y0) / ydiv); y < y1; y += ydiv) {
			if (y <= y0)
				continue;
			for (int x = x0 + xunitlen; x < x1; x += xunitlen)
				g2d.drawLine(x, y, x, y);
		}
		// 中心轴刻度
		for (int x = x0 + xunitlen; x < x1; x += xunitlen)
			g2d.drawLine(x, ycenter - 2, x, ycenter + 2);
		for (int y = ycenter - yunitlen * ((ycenter - y0) / yunitlen); y < y1; y += yunitlen) {
			if (y > y0)
				g2d.drawLine(xcenter - 2, y, xcenter + 2, y);
		}
	}
}
