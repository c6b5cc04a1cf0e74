/*
 * Holds acquisition settings as a plain mutable bean: timebase index and horizontal offset for
 * both the main and zoom views, averaging count, sample and precision modes, sample rate,
 * memory-depth index, zoom switch and a scale delta. Every accessor reads or writes its field
 * directly with no range checks, except that the sample-rate setter ignores null.
 */
package instr.context.scope.bean;

import instr.context.scope.IAcquisition;

import java.math.BigDecimal;

public class Acquisition implements IAcquisition {
	private int scaleIndex = 16;
	private int scaleIndexZoom = 16;
	private int offset;
	private int offsetZoom;
	private int avgTimes = 1;
	private SampleMode sampleMode = SampleMode.Sampling;
	private PrecisionMode precisionMode = PrecisionMode.Precision_8;
	/**
	 * Stays null until the first non-null setSampleRate call, so getSampleRate can return null on
	 * a new instance.
	 */
	private BigDecimal sampleRate_khz;

	private int memoryIndex = 1;
	private boolean zoomOnOff = false;
	private int scaleDelta = 0;

	/**
	 * @return 深度索引
	 */
	@Override
	public int getMemoryIndex() {
		return memoryIndex;
	}

	@Override
	public void setMemoryIndex(int deepIdx) {
		memoryIndex = deepIdx;
	}

	@Override
	public int getScaleIndex() {
		return scaleIndex;
	}

	@Override
	public void setScaleIndex(int timebaseIdx) {
		scaleIndex = timebaseIdx;
	}

	@Override
	public int getScaleIndexZoom() {
		return scaleIndexZoom;
	}

	@Override
	public void setScaleIndexZoom(int index) {
		this.scaleIndexZoom = index;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void setOffset(int horizontalTriggerPosition) {
		this.offset = horizontalTriggerPosition;
	}

	@Override
	public int getOffsetZoom() {
		return offsetZoom;
	}

	@Override
	public void setOffsetZoom(int offset) {
		this.offsetZoom = offset;
	}

	@Override
	public int getAverageTimes() {
		return avgTimes;
	}

	@Override
	public void setAverageTimes(int avgTimes) {
		this.avgTimes = avgTimes;
	}

	@Override
	public SampleMode getSampleMode() {
		return sampleMode;
	}

	@Override
	public void setSampleMode(SampleMode sampleMode) {
		this.sampleMode = sampleMode;
	}

	@Override
	public PrecisionMode getPrecisionMode() {
		return precisionMode;
	}

	@Override
	public void setPrecisionMode(PrecisionMode precisionMode) {
		this.precisionMode = precisionMode;
	}

	@Override
	public BigDecimal getSampleRate() {
		return sampleRate_khz;
	}

	@Override
	public void setSampleRate(BigDecimal sr) {
		// A null argument leaves the previous rate in place instead of clearing it.
		if (sr != null)
			this.sampleRate_khz = sr;
	}

	@Override
	public void setZoomOnOff(boolean onoff) {
		zoomOnOff = onoff;
	}

	@Override
	public boolean getZoomOnOff() {
		return zoomOnOff;
	}
	
	@Override
	public int getScaleDelta() {
		return this.scaleDelta;
	}

	@Override
	public void setScaleDelta(int scaleDelta) {
		this.scaleDelta = scaleDelta;
	}
}
