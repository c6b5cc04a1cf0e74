package owon.vds.uibase.draw;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * 辅助线绘制.
 */
public class LineDrawTool {
	private static final Stroke SASH = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
			new float[] { 4f, 4f }, 0f);

	/**
	 * 虚线
	 * 
	 * @param vertical true: 在 x=pos 从 b 到 e 的竖线; false: 在 y=pos 从 b 到 e 的横线
	 */
	public static void drawNormalSashLine(Graphics2D g2d, boolean vertical, int b, int e, int pos) {
		Stroke s = g2d.getStroke();
		g2d.setStroke(SASH);
		if (vertical)
			g2d.drawLine(pos, b, pos, e);
		else
			g2d.drawLine(b, pos, e, pos);
		g2d.setStroke(s);
	}
}
