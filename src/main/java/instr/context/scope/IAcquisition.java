/*
 * Horizontal acquisition settings: scale index and offset, their zoom counterparts, sample and
 * precision modes, average count, memory index and sample rate. The default methods build only on
 * the abstract getters and setters. copy transfers settings from another instance, the mode tests
 * compare the sample mode, and the trigger-position helpers read, shift and write the offset.
 */
package instr.context.scope;

import java.math.BigDecimal;

public interface IAcquisition {

	enum SampleMode {
		Sampling, PeakDetect, Average
	}

	enum PrecisionMode {
		Precision_8, Precision_12, Precision_14
	}

	int getScaleIndex();

	void setScaleIndex(int scaleIndex);

	int getOffset();

	void setOffset(int offset);

	int getScaleIndexZoom();

	void setScaleIndexZoom(int scaleIdx);

	int getOffsetZoom();

	void setOffsetZoom(int offsetZoom);

	int getAverageTimes();

	void setAverageTimes(int averageTimes);

	SampleMode getSampleMode();

	void setSampleMode(SampleMode mode);

	PrecisionMode getPrecisionMode();

	void setPrecisionMode(PrecisionMode precisionMode);

	int getMemoryIndex();

	void setMemoryIndex(int memoryIndex);

	void setZoomOnOff(boolean zoomOnOff);

	boolean getZoomOnOff();

	int getScaleDelta();

	void setScaleDelta(int scaleDelta);

	BigDecimal getSampleRate();

	void setSampleRate(BigDecimal sampleRate);

	/**
	 * 复制采样参数
	 * 
	 * @param acq
	 */
	default void copy(IAcquisition acq) {
		// Zoom scale index, zoom offset, zoom on/off and scale delta are not copied, so they keep
		// this instance's values.
		setScaleIndex(acq.getScaleIndex());
		setOffset(acq.getOffset());
		setAverageTimes(acq.getAverageTimes());
		setSampleMode(acq.getSampleMode());
		setMemoryIndex(acq.getMemoryIndex());
		setPrecisionMode(acq.getPrecisionMode());
		setSampleRate(acq.getSampleRate());
	}

	default boolean isPeakDetect() {
		return getSampleMode() == SampleMode.PeakDetect;
	}

	default boolean isAverageOn() {
		return getSampleMode() == SampleMode.Average;
	}

	/**
	 * Relative shift with no bounds applied here: an offset of 100 with a del of -30 sets 70.
	 */
	default void addHorizontalTriggerPosition(int del) {
		int v = getOffset();
		setOffset(v + del);
	}

	/**
	 * Same read-add-write as above, but on the zoom offset, so the normal offset is untouched.
	 */
	default void addHorizontalTriggerPositionZoom(int del) {
		int v = getOffsetZoom();
		setOffsetZoom(v + del);
	}

	/**
	 * Writes 0 directly instead of shifting, so the result does not depend on the current offset.
	 */
	default void resetHorizontalTriggerPosition() {
		setOffset(0);
	}

	default void resetHorizontalTriggerPositionZoom() {
		setOffsetZoom(0);
	}
}
