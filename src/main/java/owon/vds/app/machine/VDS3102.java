/*
 * Profile that PrincipleSmart uses for VDS3102 names, for VDS6102 names and for any unrecognised
 * name. It declares an external trigger without multi-IO, sets sine offsets of 23 and 6, and sets
 * a 500,000,000 sample-rate cap. A clock-chip flag picks its frequency dividers.
 */
package owon.vds.app.machine;

import java.math.BigDecimal;

import vds.impl.scope.MIS_VDS3102;

public class VDS3102 extends SmartMachine {

	/**
	 * Set only by unifyColckChip and read on each frequency computation.
	 */
	private boolean isUnifyClockChip = false;

	public VDS3102() {
		super(Machine.VDS3102, new MIS_VDS3102());
		setMaxSampleRateWhenChannelsOn(500000000);
	}

	@Override
	public boolean isExtTrgSupport() {
		return true;
	}

	@Override
	public boolean isMultiIOSupport() {
		return false;
	}

	@Override
	public int getSineOffset_5Rate() {
		return 23;
	}

	@Override
	public int getSineOffset_10Rate() {
		return 6;
	}

	@Override
	public boolean isBandLimitAvailable() // for band limit usefull
	{
		return true;
	}

	@Override
	public int getDM1kHackTimebaseIndex() { // for 1k dm hack
		return 5;
	}
	
	/**
	 * When unified, both dividers are 125,000,000; otherwise they are 125,000,000 upper and
	 * 100,000,000 lower. base and ref are decoded from float bits first.
	 */
	@Override
	public double doHandleFrequencyCompute(int base, int ref, BigDecimal sampleRate_kHz) {
		int threadsold = 100000000;
		int divLower;
		int divUpper;
		if (isUnifyClockChip) {
			divLower = 125000000;
			divUpper = 125000000;
		} else {
			divUpper = 125000000;
			divLower = 100000000;
		}
		double v = doHandleFrequencyCompute(Float.intBitsToFloat(base), Float.intBitsToFloat(ref), sampleRate_kHz,
				threadsold, divUpper, divLower);
		return v;
	}
	
	/**
	 * Returns the same limit whatever the number of channels.
	 */
	@Override
	public double getLimitFrequency(int onWaveFormNumber) {
		return 1.2E8;
	}

	@Override
	public boolean isTrgEdgeMiddleSupport() {
		return true;
	}

	@Override
	public void unifyColckChip(boolean b) {
		this.isUnifyClockChip = b;
	}

	@Override
	public int getForbidLanDMIdxThreshold() {
		return 4;
	}
}
