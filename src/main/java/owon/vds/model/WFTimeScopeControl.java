/*
 * Tracks how the latest real-time frame maps onto the screen horizontally: pixels per point, a
 * zoom factor applied when the timebase changes after a stop, a pixel offset, and points skipped
 * in scroll mode. loadRT resets zoom and offset for each new frame, so setTimebaseIndex and
 * addWaveFormsXloc only change the frame now shown.
 */
package owon.vds.model;

import instr.context.scope.IScope;

import owon.vds.uibase.GDefine;
import owon.vds.uibase.aspect.WFTimeScopeContext;

/**
 * 实时波形在屏幕上的水平范围: 每点像素数(稀释间隔), 停止后改时基的水平缩放, 平移, 滚动时跳过的点.
 */
public class WFTimeScopeControl implements WFTimeScopeContext {
	private IScope scope;
	private double diluteGap = 1;
	private double zoomGap = 1;
	private int xloc;
	private int skipPoints;

	public WFTimeScopeControl(IScope scope) {
		this.scope = scope;
	}

	/**
	 * 新的一帧实时数据
	 * 
	 * @param screendatalen 一屏的点数
	 * @param slowMove 滚动时已移动的点数
	 * @param slow 滚动(慢扫描)方式
	 */
	public void loadRT(int screendatalen, int slowMove, boolean slow, boolean pkdetect, boolean forFFT) {
		// Pixels per point: 500 points across a 1000-pixel area give 2.0; a zero or negative
		// length falls back to 1.
		this.diluteGap = screendatalen > 0 ? GDefine.AREA_WIDTH / (double) screendatalen : 1;
		this.zoomGap = 1;
		this.xloc = 0;
		// Negative move counts are clamped to 0, and nothing is skipped outside scroll mode.
		this.skipPoints = slow ? Math.max(0, slowMove) : 0;
	}

	/**
	 * 停止后改时基: 屏上的波形按新旧时基之比水平缩放
	 */
	public void setTimebaseIndex(int newIdx, int oldIdx) {
		if (newIdx == oldIdx)
			return;
		double r = scope.getScopeOptions().ratioOfTimebase(oldIdx, newIdx).doubleValue();
		zoomGap *= r;
		// The offset scales with the zoom so the same waveform point stays under it.
		xloc = (int) Math.round(xloc * r);
	}

	/** 屏上的波形水平移动 del 像素 */
	public void addWaveFormsXloc(int del) {
		xloc += del;
	}

	public int getSkipPoints() {
		return skipPoints;
	}

	@Override
	public boolean isZoom() {
		return zoomGap != 1;
	}

	@Override
	public double getZoomGap() {
		return zoomGap;
	}

	@Override
	public double getDiluteGap() {
		return diluteGap;
	}
}
