/*
 * Adapts Scope_CC for this device family by fixing the FFT point counts, deriving the time per
 * point, and reporting board generation from the platform's compatible version number. Trigger,
 * recording and external-trigger queries are delegated to Platform's control manager.
 */
package vds.impl.scope;

import instr.context.scope.delegate.LifecycleHelper;
import instr.context.scope.trg.delegate.TriggerExtendDelegate;

import java.beans.PropertyChangeSupport;

import owon.vds.extension.Platform;

import vds.impl.device.MachineInfo;
import vds.impl.device.MachineType;

public class Scope_CCSmart extends Scope_CC {

	public static final int FFT_2048_UsePart = 5;
	public boolean isPlug10;
	private LifecycleHelperSmart lh = new LifecycleHelperSmart(this);

	public Scope_CCSmart(MachineType machine, PropertyChangeSupport pcs) {
		super(machine, pcs);
	}

	@Override
	public int fftAvailablePoints() {
		return fftAvailablePoints(fftControl.getFFTTimebaseIndex());
	}

	/**
	 * Doubles from 64 points for each index below FFT_2048_UsePart, giving 64, 128, 256, 512 and
	 * 1024. Any index at or above it gives 65536.
	 */
	private int fftAvailablePoints(int fftTimebaseIndex) {
		if (fftTimebaseIndex >= FFT_2048_UsePart) {
			return 65536; // 2048*32;
		}
		return 64 * (int) Math.pow(2, fftTimebaseIndex);
	}

	@Override
	protected TriggerControl createTriggerControl(int channelsNumber, TriggerExtendDelegate ted) {
		return new TriggerControl(channelsNumber, ted);
	}
	
	@Override
    public boolean isExtTrgSupport() {
        return Platform.getControlManager().isExtTrgSupport();
    }
	
	@Override
    public boolean isExtTrgAdjust() {
        return Platform.getControlManager().isExtTrgAdjust();
    }

	@Override
	public boolean isRecording() {
		return Platform.getControlManager().rc.isRecording();
	}

	@Override
	public boolean checkPeakDetectWork() {
		return isSamplePromtion() || isFullPointsLargerThenScreen();
	}

	/**
	 * With FFT on, the value depends on the FFT point count and the sample rate, not on points.
	 * For example, index 5 gives 65536 points, so at 1000 kHz the result is 2048/65536/1,000,000
	 * s. Otherwise the timebase times HORIZONTAL_DIVS is spread over points.
	 */
	@Override
	public double getTimePerPoint(int points) {
		double timebase = getScopeAcquisition().getBDTimebase().doubleValue();
		double timerange = timebase * MachineInfo.HORIZONTAL_DIVS;
		double timePerPoint;
		if (getFFTControl().isFFTon()) {
			timePerPoint = (double) 2048 / fftAvailablePoints()
					/ (getCurrentSampleRateBD_kHz().doubleValue() * 1000.0);
		} else {
			timePerPoint = timerange / points;
		}
		return timePerPoint;
	}

	@Override
	public LifecycleHelper getLifecycleHelper() {
		return lh;
	}

	private int getCompatibleVersionNumber() {
		return Platform.getMachineSupport().getCompatibleVersionNumber();
	}
	
	/**
	 * Versions above 1 count as V2 and exactly 1 as V1, so 0 or a negative number counts as
	 * neither.
	 */
	@Override
	public boolean isBoardV2() {
		int v = getCompatibleVersionNumber();
        if(v > 1)
            return true;
        else
            return false;
	}

	@Override
	public boolean isBoardV1() {
		int v = getCompatibleVersionNumber();
        if(v == 1)
            return true;
        else
            return false;
	}
}
