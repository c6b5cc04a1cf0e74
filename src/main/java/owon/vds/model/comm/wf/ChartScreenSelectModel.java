/*
 * Holds the selection state of the waveform area: the selected channel, the waveform picked on
 * screen, and flags controlling how trigger-level and horizontal-trigger-position markers are
 * drawn while adjusted. Getters return exactly what the setters stored; no checks are made.
 */
package owon.vds.model.comm.wf;

import owon.vds.uibase.aspect.RightTrgLevelInfoProvider;

/**
 * 波形区域的选择状态: 选中的通道, 屏幕上选中的波形, 以及调整中要显示的标记细节.
 */
public class ChartScreenSelectModel implements RightTrgLevelInfoProvider {
	/** 屏幕上选中数学波形时的序号 */
	public static final int MATH_WF_IDX = Integer.MAX_VALUE;

	/**
	 * Starts at 0, while the screen selection starts at -1, meaning nothing picked.
	 */
	private int channelSelectWFidx;
	private int screenSelectWFidx = -1;
	private boolean onShowHtpDetail;
	/**
	 * Arrows are on by default; the other flags start false.
	 */
	private boolean drawArrow = true;
	private boolean trgInfoControlActive;
	private boolean line;

	/** @return 选中的通道(最后绘制), 没有为 -1 */
	@Override
	public int getChannelSelectWFidx() {
		return channelSelectWFidx;
	}

	public void setChannelSelectWFidx(int idx) {
		this.channelSelectWFidx = idx;
	}

	/** @return 屏幕上选中的波形, {@link #MATH_WF_IDX} 为数学波形, 没有为 -1 */
	@Override
	public int getScreenSelectWFidx() {
		return screenSelectWFidx;
	}

	public void setScreenSelectWFidx(int idx) {
		this.screenSelectWFidx = idx;
	}

	/** 调整水平触发位置时显示其说明 */
	public boolean isOnShowHtpDetail() {
		return onShowHtpDetail;
	}

	public void setOnShowHtpDetail(boolean b) {
		this.onShowHtpDetail = b;
	}

	/** 触发电平标记带箭头 */
	@Override
	public boolean isDrawArrow() {
		return drawArrow;
	}

	public void setDrawArrow(boolean b) {
		this.drawArrow = b;
	}

	/** 触发信息控件正在调整(此时不在图上画电平说明) */
	public boolean isTrgInfoControlActive() {
		return trgInfoControlActive;
	}

	public void setTrgInfoControlActive(boolean b) {
		this.trgInfoControlActive = b;
	}

	/** 调整触发电平时画电平线 */
	@Override
	public boolean shouldLine() {
		return line;
	}

	public void setShouldLine(boolean b) {
		this.line = b;
	}
}
