/*
 * Holds the drawing state of the playback window (scale factors, line-or-dot mode and grid colour)
 * and derives the chart rectangle, its vertical centre and the pixels per waveform value from the
 * ScreenContext constants.
 */
package owon.vds.uibase.record;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;

import owon.vds.uibase.draw.ColorProvider;
import owon.vds.uibase.draw.ScreenContext;

/**
 * 回放窗口的绘图上下文: 只有一个视图, 垂直 10 格每格 50 像素.
 */
public class PlayContext implements ColorProvider {
	/** 面板尺寸与未缩放图表尺寸之比 */
	public double xRate = 1, yRate = 1;
	/** 波形点之间连线(否则画点) */
	public boolean linelink = true;

	private Color gridColor = Color.GRAY;

	public Insets getChartInsets() {
		return ScreenContext.chartInsets();
	}

	public Rectangle getChartRectangle() {
		Insets i = getChartInsets();
		return new Rectangle(i.left, i.top, ScreenContext.CHART_WIDTH,
				ScreenContext.VDIVS * ScreenContext.MAIN_PIX_PER_DIV);
	}

	/** 垂直中心 */
	public int getHcenter() {
		Rectangle r = getChartRectangle();
		// Shifting the height right by one halves it, rounding down when the height is odd.
		return r.y + (r.height >> 1);
	}

	/** 每个波形值(每格 25)的像素数 */
	public double getVrate() {
		return ScreenContext.MAIN_PIX_PER_DIV / (double) ScreenContext.VALUE_PER_DIV;
	}

	@Override
	public Color getGridColor() {
		return gridColor;
	}

	public void setGridColor(Color c) {
		// A null colour is ignored, so getGridColor never returns null.
		if (c != null)
			gridColor = c;
	}
}
