/*
 * Profile for VDS2064, using the VDS3104 machine info with a 500,000,000 sample-rate cap. It sets
 * frequency-computation dividers from a clock-chip flag and a frequency limit that depends on how
 * many channels are on.
 */
package owon.vds.app.machine;

import java.math.BigDecimal;

import vds.impl.scope.MIS_VDS3104;

class VDS2064 extends SmartMachine {
	
	/**
	 * False until unifyColckChip sets it, which selects the 62,500,000 and 50,000,000 divider
	 * pair.
	 */
	private boolean isUnifyClockChip = false;

	public VDS2064() {
		super(Machine.VDS2064, new MIS_VDS3104());
		setMaxSampleRateWhenChannelsOn(500000000);
	}

	@Override
	public int getSineOffset_10Rate() {
		return 5;
	}

	@Override
	public boolean isBandLimitAvailable() { // for band limit usefull
		return true;
	}
	
	/**
	 * Inputs are float bits decoded before the call; the threshold is always 100,000,000.
	 */
	@Override
	public double doHandleFrequencyCompute(int base, int ref, BigDecimal sampleRate_kHz) {
		int threadsold = 100000000;
		int divUpper;
		int divLower;
		if (isUnifyClockChip) {
			divUpper = 62500000;
			divLower = 62500000;
		} else {
			divUpper = 62500000;
			divLower = 50000000;
		}
		double v = doHandleFrequencyCompute(Float.intBitsToFloat(base), Float.intBitsToFloat(ref), sampleRate_kHz, threadsold, divUpper,
				divLower);
		return v;
	}
	
	/**
	 * Two or fewer channels, zero included, give 1.2E8, and three or more give 7.2E7; for example,
	 * 4 gives 7.2E7.
	 */
	@Override
	public double getLimitFrequency(int onNums) {
		if (onNums <= 2) {
			return 1.2E8;
		}
		return 7.2E7;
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
		return 3;
	}
}
