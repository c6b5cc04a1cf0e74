package owon.vds.mvp.view.chart;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import owon.vds.mvp.ui.TriggerLevelDelegate;
import owon.vds.uibase.aspect.Decorate;
import owon.vds.uibase.draw.ScreenContext;

/**
 * One view of the chart screen, the main view or the zoom view: its place on the chart (unscaled chart pixels) and
 * the decorate that paints it.
 */
public class ViewChart implements Decorate {
	private final boolean zoomView;
	private final Decorate dc;
	private final TriggerLevelDelegate tld;
	private final Rectangle locInfo = new Rectangle();

	public ViewChart(boolean zoomView, Decorate dc, TriggerLevelDelegate tld) {
		this.zoomView = zoomView;
		this.dc = dc;
		this.tld = tld;
	}

	public boolean isZoomView() {
		return zoomView;
	}

	/** @return the area of the view on the chart, unscaled */
	public Rectangle getLocInfo() {
		return locInfo;
	}

	public TriggerLevelDelegate getTriggerLevelDelegate() {
		return tld;
	}


	@Override
	public void adjustView(ScreenContext pc, Rectangle r) {
		locInfo.setBounds(r);
		dc.adjustView(pc, r);
	}

	@Override
	public void paintView(Graphics2D g2d, ScreenContext pc, Rectangle r) {
		dc.paintView(g2d, pc, r);
	}
}
