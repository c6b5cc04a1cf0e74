/*
 * Keeps acquisition settings in mutable fields behind the IScopeAcquisitionD getters and setters,
 * with no validation and no synchronization. Every setter accepts any value and the matching
 * getter returns it unchanged.
 */
package vds.impl.scope.unuse;

public class ScopeAcquisition implements IScopeAcquisitionD {

	/**
	 * This field defaults to 0 until set, as do timebaseIndex and startTimeRelateToCenter.
	 */
	private int recordLengthIndex;
	private int timebaseIndex;

	private long startTimeRelateToCenter;
	/**
	 * Stays null until setType is called.
	 */
	private EScopeAcquisitionType type;

	@Override
	public int getRecordLengthIndex() {
		return recordLengthIndex;
	}

	@Override
	public void setRecordLengthIndex(int value) {
		this.recordLengthIndex = value;
	}

	@Override
	public int getTimebaseIndex() {
		return timebaseIndex;
	}

	@Override
	public void setTimebaseIndex(int value) {
		this.timebaseIndex = value;
	}

	@Override
	public long getStartTimeRelateToCenter() {
		return startTimeRelateToCenter;
	}

	@Override
	public void setStartTimeRelateToCenter(long value) {
		this.startTimeRelateToCenter = value;
	}

	@Override
	public EScopeAcquisitionType getType() {
		return type;
	}

	@Override
	public void setType(EScopeAcquisitionType value) {
		this.type = value;
	}
}
