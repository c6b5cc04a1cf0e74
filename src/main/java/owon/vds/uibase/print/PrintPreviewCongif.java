/*
 * Keeps the print orientation and margin, loads them from Pref with defaults, and turns them into
 * a PageFormat for a PrinterJob. Every margin that comes in, through load or setMargin, is clamped
 * to 0..50 mm.
 */
package owon.vds.uibase.print;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import owon.vds.base.util.Pref;

/**
 * 打印设置: 纸张方向和页边距(毫米), 由打印预览修改, 随会话设置保存.
 * <p>
 * 设置项: "Print.landscape"(横向, 缺省true)、"Print.margin"(页边距, 毫米, 缺省10, 0~50).
 */
public class PrintPreviewCongif {
	public static final String KEY_LANDSCAPE = "Print.landscape";
	public static final String KEY_MARGIN = "Print.margin";
	public static final int DEFAULT_MARGIN = 10;
	public static final int MAX_MARGIN = 50;

	/** 1 毫米合多少打印点(1/72 英寸) */
	private static final double POINTS_PER_MM = 72 / 25.4;

	private boolean landscape = true;
	private int margin = DEFAULT_MARGIN;

	public PrintPreviewCongif(Pref p) {
		load(p);
	}

	public void load(Pref p) {
		// A missing key means the default, so loadBoolean and loadInt are only called for keys
		// that are stored.
		landscape = p.getProperty(KEY_LANDSCAPE) == null || p.loadBoolean(KEY_LANDSCAPE);
		margin = p.getProperty(KEY_MARGIN) == null ? DEFAULT_MARGIN : restrict(p.loadInt(KEY_MARGIN));
	}

	public void persist(Pref p) {
		p.persistBoolean(KEY_LANDSCAPE, landscape);
		p.persistInt(KEY_MARGIN, margin);
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = restrict(margin);
	}

	/**
	 * 按本设置得到打印作业的页面格式: 纸张方向, 可打印区为纸张减去四周页边距.
	 */
	public PageFormat createPageFormat(PrinterJob job) {
		PageFormat pf = job.defaultPage();
		// getPaper returns a copy, so the new imageable area takes effect only through setPaper
		// below.
		java.awt.print.Paper paper = pf.getPaper();
		double m = margin * POINTS_PER_MM;
		double w = paper.getWidth(), h = paper.getHeight();
		// The margin is capped at a quarter of the shorter side, which leaves at least half of
		// each dimension printable. For example, 10 mm is about 28.3 points.
		m = Math.min(m, Math.min(w, h) / 4);
		paper.setImageableArea(m, m, w - 2 * m, h - 2 * m);
		pf.setPaper(paper);
		pf.setOrientation(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		return pf;
	}

	private static int restrict(int v) {
		return Math.max(0, Math.min(MAX_MARGIN, v));
	}
}
