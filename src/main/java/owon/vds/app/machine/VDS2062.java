/*
 * Profile for VDS2062, which reuses the VDS3102 machine info but caps the sample rate at
 * 250,000,000 when channels are on. A clock-chip flag picks the divider pair for frequency
 * computation.
 */
package owon.vds.app.machine;

import java.math.BigDecimal;

import vds.impl.scope.MIS_VDS3102;

class VDS2062 extends SmartMachine {

	/**
	 * Set only by unifyColckChip and read on each doHandleFrequencyCompute call, so it must be set
	 * before computing.
	 */
	private boolean isUnifyClockChip = false;
	
	public VDS2062() {
		super(Machine.VDS2062, new MIS_VDS3102());
		setMaxSampleRateWhenChannelsOn(250000000);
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
	
	/**
	 * base and ref arrive as raw float bits and are decoded with Float.intBitsToFloat. With the
	 * flag off, the dividers are 62,500,000 upper and 50,000,000 lower; with it on, both are
	 * 62,500,000.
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
		double v = doHandleFrequencyCompute(Float.intBitsToFloat(base), Float.intBitsToFloat(ref), sampleRate_kHz,
				threadsold, divUpper, divLower);
		return v;
	}

	@Override
	public double getLimitFrequency(int onWaveFormNumber) {
		return 7.2E7;
	}

	@Override
	public int getDM1kHackTimebaseIndex() {
		return 5;
	}
	
	@Override
	public boolean isTrgEdgeMiddleSupport() {
		return true;
	}

	@Override
	public void unifyColckChip(boolean b) {
		isUnifyClockChip = b;
	}
	
	
    @Override
	public int getForbidLanDMIdxThreshold() {
		return 4;
	}
}
