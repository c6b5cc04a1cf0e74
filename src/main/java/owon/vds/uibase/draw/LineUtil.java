/*
 * Draws the small markers on the chart edges: zero markers on the left, trigger-level and
 * threshold markers on the right, the horizontal trigger marker on top, and boxed text beside
 * them. A position outside the area's range becomes a 12-pixel triangle pinned to the nearest edge
 * and pointing outward, and no label text is drawn then. The left and right marker painters save
 * the caller's colour and font and restore them at the end.
 */
package owon.vds.uibase.draw;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

import owon.vds.uibase.bean.LocRectangle;

/**
 * 图表边上的标记: 通道/参考波形零点标记(左边), 触发电平标记(右边), 水平触发位置标记(上边).
 * 标记超出区域时停在边上并画成箭头.
 */
public class LineUtil {
	/** 标记宽, 高 */
	public static final int LABEL_W = 16, LABEL_H = 12;
	private static final int TIP = 5;
	private static final float LABEL_FONT = 10f;

	/**
	 * 通道零点标记: 位于 x 处指向右方的旗形, 内写标签
	 * 
	 * @param yb 标记的 y
	 * @param top 区域上边
	 * @param bottom 区域下边
	 * @param x 标记左边
	 * @param selected 选中的通道加白框
	 */
	public static void paintChannelLabel(int yb, int top, int bottom, Graphics2D g2d, String label, int x,
			boolean selected) {
		paintLeftLabel(yb, top, bottom, g2d, label, x, selected, false);
	}

	/** 参考波形零点标记: 与通道标记相同, 但为空心 */
	public static void paintReferenceLabel(int yb, int top, int bottom, Graphics2D g2d, String label, int x,
			boolean selected) {
		paintLeftLabel(yb, top, bottom, g2d, label, x, selected, true);
	}

	private static void paintLeftLabel(int yb, int top, int bottom, Graphics2D g2d, String label, int x,
			boolean selected, boolean hollow) {
		Color c = g2d.getColor();
		Font f = g2d.getFont();
		// The 10-point font must be set before labelWidth, which measures the label with the
		// current font.
		g2d.setFont(f.deriveFont(LABEL_FONT));
		int w = labelWidth(g2d, label);
		int h2 = LABEL_H >> 1;
		Polygon p = new Polygon();
		// Above the area the triangle's base sits 12 pixels below top and its tip touches top;
		// below the area it mirrors upward from bottom.
		if (yb < top || yb > bottom) {
			// 超出: 在边上画朝外的箭头
			boolean up = yb < top;
			int y = up ? top : bottom;
			int d = up ? LABEL_H : -LABEL_H;
			p.addPoint(x, y + d);
			p.addPoint(x + LABEL_W, y + d);
			p.addPoint(x + (LABEL_W >> 1), y);
		} else {
			// Flag: a body w wide whose right 5 pixels taper to a tip at (x + w, yb). A label 10
			// pixels wide gives w = max(16, 10 + 8) = 18.
			int x1 = x + w - TIP;
			p.addPoint(x, yb - h2);
			p.addPoint(x1, yb - h2);
			p.addPoint(x + w, yb);
			p.addPoint(x1, yb + h2);
			p.addPoint(x, yb + h2);
		}
		if (hollow) {
			g2d.drawPolygon(p);
		} else {
			g2d.fillPolygon(p);
		}
		if (selected) {
			g2d.setColor(Color.WHITE);
			g2d.drawPolygon(p);
		}
		if (yb >= top && yb <= bottom && label != null) {
			// Hollow markers keep the caller's colour for the text; filled ones draw it in black
			// on the fill.
			g2d.setColor(hollow ? c : Color.BLACK);
			FontMetrics fm = g2d.getFontMetrics();
			g2d.drawString(label, x + 2, yb + (fm.getAscent() - fm.getDescent()) / 2);
		}
		g2d.setColor(c);
		g2d.setFont(f);
	}

	/** 标记宽度: 容下标签文字 */
	private static int labelWidth(Graphics2D g2d, String label) {
		if (label == null)
			return LABEL_W;
		return Math.max(LABEL_W, g2d.getFontMetrics().stringWidth(label) + TIP + 3);
	}

	/**
	 * 水平触发位置标记: 上边 y 处 x 位置向下的旗形; 超出 x0..x1 时画成边上的左右箭头
	 */
	public static void paintHorTrg(int x, int y, int x0, int x1, Graphics2D g2d) {
		Polygon p = new Polygon();
		int w2 = LABEL_H >> 1;
		// Outside x0..x1 the triangle's tip touches the nearer end at y − 6, with its base 12
		// pixels inward. Inside, a 12-wide pentagon spans y − 16 to y with its tip at (x, y).
		if (x < x0 || x > x1) {
			boolean left = x < x0;
			int xe = left ? x0 : x1;
			int d = left ? LABEL_H : -LABEL_H;
			p.addPoint(xe, y - w2);
			p.addPoint(xe + d, y - LABEL_H);
			p.addPoint(xe + d, y);
		} else {
			p.addPoint(x - w2, y - LABEL_W);
			p.addPoint(x + w2, y - LABEL_W);
			p.addPoint(x + w2, y - TIP);
			p.addPoint(x, y);
			p.addPoint(x - w2, y - TIP);
		}
		g2d.fillPolygon(p);
	}

	/**
	 * 水平触发位置的说明文字, show 为 false 时不画
	 */
	public static void paintHorTrgDetail(int x, int y, Rectangle r, Graphics2D g2d, String label, boolean show) {
		if (!show || label == null)
			return;
		FontMetrics fm = g2d.getFontMetrics();
		int w = fm.stringWidth(label) + 6, h = fm.getHeight() + 2;
		// The box is kept inside r horizontally: r.x 0, width 1000, box 60 and x 980 give min(984,
		// 940) = 940.
		int bx = Math.max(r.x, Math.min(x + 4, r.x + r.width - w));
		int by = y + 4;
		paintTextBox(g2d, label, bx, by, w, h, g2d.getColor());
	}

	/**
	 * 触发电平标记: 右边 y 处向左的旗形; lineLevel 时画穿过区域的电平虚线
	 * 
	 * @param arrow 旗形带指向区域的尖端, 否则为方块
	 */
	public static void paintTrgLevel(int y, LocRectangle lr, Graphics2D g2d, Color c, boolean lineLevel,
			boolean arrow, String txt) {
		paintLevel(y, lr, g2d, c, lineLevel, arrow, txt, false);
	}

	/**
	 * 斜率触发的一条门限: 同触发电平标记, highlight 为正在调整的一条(加白框)
	 */
	public static void paintThredsholds(int y, LocRectangle lr, Graphics2D g2d, boolean lineLevel,
			boolean highlight, Color c, String txt) {
		paintLevel(y, lr, g2d, c, lineLevel, true, txt, highlight);
	}

	private static void paintLevel(int y, LocRectangle lr, Graphics2D g2d, Color c, boolean lineLevel,
			boolean arrow, String txt, boolean highlight) {
		// Sets c as the current colour and leaves it so; paintRightLabel restores to c, not to
		// what the caller had before.
		g2d.setColor(c);
		paintRightLabel(y, lr, g2d, arrow, txt, highlight);
		// The dashed level line is drawn only while y lies inside the area; outside it, only the
		// edge arrow shows.
		if (lineLevel && y >= lr.y0 && y <= lr.y1)
			LineDrawTool.drawNormalSashLine(g2d, false, lr.x0, lr.x1, y);
	}

	/**
	 * 触发电平说明文字, 画在右边标记的左侧
	 */
	public static void paintTrgLevelDetail(Graphics2D g2d, LocRectangle lr, int y, String detailInfo, Color c) {
		if (detailInfo == null)
			return;
		FontMetrics fm = g2d.getFontMetrics();
		int w = fm.stringWidth(detailInfo) + 6, h = fm.getHeight() + 2;
		// y is clamped into the area. The box goes 2 pixels above that point unless it would cross
		// y0, and then below it: y0 25, y 30 and box height 14 give 30 − 16 < 25, so by = 32.
		int yy = Math.max(lr.y0, Math.min(y, lr.y1));
		int by = yy - h - 2 < lr.y0 ? yy + 2 : yy - h - 2;
		paintTextBox(g2d, detailInfo, lr.x1 - w - 4, by, w, h, c);
	}

	private static void paintRightLabel(int y, LocRectangle lr, Graphics2D g2d, boolean arrow, String txt,
			boolean highlight) {
		Color c = g2d.getColor();
		Font f = g2d.getFont();
		g2d.setFont(f.deriveFont(LABEL_FONT));
		int x = lr.x1;
		int h2 = LABEL_H >> 1;
		Polygon p = new Polygon();
		boolean inside = y >= lr.y0 && y <= lr.y1;
		if (!inside) {
			boolean up = y < lr.y0;
			int ye = up ? lr.y0 : lr.y1;
			int d = up ? LABEL_H : -LABEL_H;
			p.addPoint(x + 2, ye + d);
			p.addPoint(x + 2 + LABEL_W, ye + d);
			p.addPoint(x + 2 + (LABEL_W >> 1), ye);
		} else if (arrow) {
			p.addPoint(x, y);
			p.addPoint(x + TIP, y - h2);
			p.addPoint(x + LABEL_W, y - h2);
			p.addPoint(x + LABEL_W, y + h2);
			p.addPoint(x + TIP, y + h2);
		} else {
			p.addPoint(x + 2, y - h2);
			p.addPoint(x + LABEL_W, y - h2);
			p.addPoint(x + LABEL_W, y + h2);
			p.addPoint(x + 2, y + h2);
		}
		g2d.fillPolygon(p);
		if (highlight) {
			g2d.setColor(Color.WHITE);
			g2d.drawPolygon(p);
		}
		if (inside && txt != null) {
			g2d.setColor(Color.BLACK);
			FontMetrics fm = g2d.getFontMetrics();
			g2d.drawString(txt, x + TIP, y + (fm.getAscent() - fm.getDescent()) / 2);
		}
		g2d.setColor(c);
		g2d.setFont(f);
	}

	private static void paintTextBox(Graphics2D g2d, String txt, int x, int y, int w, int h, Color c) {
		Color o = g2d.getColor();
		// Black fill, then the outline and text in c; the caller's colour is restored and the font
		// is left as it is.
		g2d.setColor(Color.BLACK);
		g2d.fillRect(x, y, w, h);
		g2d.setColor(c);
		g2d.drawRect(x, y, w, h);
		FontMetrics fm = g2d.getFontMetrics();
		g2d.drawString(txt, x + 3, y + 1 + fm.getAscent());
		g2d.setColor(o);
	}
}
