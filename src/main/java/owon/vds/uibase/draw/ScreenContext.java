package owon.vds.uibase.draw;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import owon.vds.base.style.Define;
import owon.vds.uibase.GDefine;

/**
 * 波形区域的绘图上下文: 主视图与放大视图的位置, 垂直中心与垂直比例, 以及绘图选项.
 * <p>
 * 坐标为未缩放的图表坐标(宽 1000 + AREA_W_BOUNDREST, 高 CHART_HEIGHT), 图表区四周留边.
 * 水平 20 格每格 50 像素; 垂直 10 格. 波形值每格 25 点(8bit), 屏上 y = hcenter - value * vrate.
 * <ul>
 * <li>普通: 主视图 10 格每格 50 像素(vrate 2)</li>
 * <li>3:1(XY/FFT 同屏): 主视图在上方 10 格每格 25 像素(vrate 1)</li>
 * <li>放大: 主视图在上方 10 格每格 10 像素(vrate 0.4), 放大视图在下方 10 格每格 35 像素(vrate 1.4)</li>
 * </ul>
 */
public class ScreenContext implements ColorProvider {
	/** 图表宽度(像素) */
	public static final int CHART_WIDTH = GDefine.AREA_WIDTH;
	/** 垂直格数 */
	public static final int VDIVS = 10;
	/** 波形值每格点数 */
	public static final int VALUE_PER_DIV = GDefine.PIXELS_PER_DIV;
	/** 各屏幕模式下主视图每格像素: 普通, 3:1, 放大 */
	public static final int MAIN_PIX_PER_DIV = 50, MAIN_PIX_PER_DIV_3 = 25, MAIN_PIX_PER_DIV_ZOOM = 10;
	/** 放大视图每格像素 */
	public static final int ZOOM_PIX_PER_DIV = 35;
	/** 放大模式下主视图与放大视图的间隔 */
	public static final int ZOOM_GAP = 50;

	/** 通道默认颜色 CH1..CH4 */
	public static final List<Color> CHANNEL_COLORS = Arrays.asList(new Color(0xFF0000), new Color(0xFFFF00),
			new Color(0x66CCFF), new Color(0xCC00FF));

	/** 波形点之间连线(否则画点) */
	public boolean linelink = true;
	/** 正在绘制放大视图 */
	public boolean onZoomView;
	/** 各通道颜色, 下标为通道号 */
	public List<Color> colors = new ArrayList<>(CHANNEL_COLORS);

	private boolean screenModeZoom;
	private boolean screenMode_3;
	private Color gridColor = Color.GRAY;

	/** 主视图左上留边(无缩放坐标) */
	public static Insets chartInsets() {
		int left = Define.def.AREA_W_BOUNDREST / 2;
		int top = (Define.def.CHART_HEIGHT - VDIVS * MAIN_PIX_PER_DIV) / 2;
		return new Insets(top, left, top, left);
	}

	public boolean isScreenModeZoom() {
		return screenModeZoom;
	}

	public void setScreenModeZoom(boolean zoom) {
		this.screenModeZoom = zoom;
	}

	/** XY 或 FFT 与主视图同屏(3:1) */
	public boolean isScreenMode_3() {
		return screenMode_3;
	}

	public void setScreenMode_3(boolean b) {
		this.screenMode_3 = b;
	}

	private int mainPixPerDiv() {
		if (screenModeZoom)
			return MAIN_PIX_PER_DIV_ZOOM;
		return screenMode_3 ? MAIN_PIX_PER_DIV_3 : MAIN_PIX_PER_DIV;
	}

	/** 主视图的留边 */
	public Insets getChartInsets() {
		return chartInsets();
	}

	/** 主视图区域 */
	public Rectangle getChartRectangle() {
		Insets i = getChartInsets();
		return new Rectangle(i.left, i.top, CHART_WIDTH, VDIVS * mainPixPerDiv());
	}

	/** 放大视图的留边: top/left 为放大视图区域的原点 */
	public Insets getChartInsetsZoom() {
		Insets i = chartInsets();
		int top = i.top + VDIVS * MAIN_PIX_PER_DIV_ZOOM + ZOOM_GAP;
		return new Insets(top, i.left, i.bottom, i.right);
	}

	/** 放大视图区域 */
	public Rectangle getChartRectangleZoom() {
		Insets i = getChartInsetsZoom();
		return new Rectangle(i.left, i.top, CHART_WIDTH, VDIVS * ZOOM_PIX_PER_DIV);
	}

	/** 主视图垂直中心 */
	public int getHcenterMain() {
		Rectangle r = getChartRectangle();
		return r.y + (r.height >> 1);
	}

	/** 放大视图垂直中心 */
	public int getHcenterZoom() {
		Rectangle r = getChartRectangleZoom();
		return r.y + (r.height >> 1);
	}

	/** 主视图每个波形值的像素数 */
	public double getVrateMain() {
		return mainPixPerDiv() / (double) VALUE_PER_DIV;
	}

	/** 放大视图每个波形值的像素数 */
	public double getVrateZoom() {
		return ZOOM_PIX_PER_DIV / (double) VALUE_PER_DIV;
	}

	/** 数学波形与通道波形同用每格 25 点, 比例同主视图 */
	public double getVrateMathMain() {
		return getVrateMain();
	}

	public double getVrateMathZoom() {
		return getVrateZoom();
	}

	@Override
	public Color getGridColor() {
		return gridColor;
	}

	public void setGridColor(Color c) {
		if (c != null)
			gridColor = c;
	}
}
