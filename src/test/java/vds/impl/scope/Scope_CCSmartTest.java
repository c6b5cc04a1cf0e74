/*
 * Checks the FFT time per point of the scope model for a VDS3102 with FFT on and the
 * FFT_2048_UsePart setting: 65536 available points, each one 32nd of the sample period.
 */
package vds.impl.scope;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeSupport;

import org.junit.Test;

import owon.vds.app.machine.VDS3102;

/** The scope model's time per point (2-channel VDS3102). */
public class Scope_CCSmartTest {

	@Test
	public void fftTimePerPointWithAllAvailablePointsIsAFractionOfTheSampleTime() {
		Scope_CCSmart scope = new Scope_CCSmart(new VDS3102(), new PropertyChangeSupport(this));
		scope.getFFTControl().setFFTTimebaseIndex(Scope_CCSmart.FFT_2048_UsePart);
		scope.getFFTControl().c_setFFTon(true);
		// The rate is given in kHz, so it is multiplied by 1000 to get the sample period in
		// seconds.
		double sampleTime = 1 / (scope.getCurrentSampleRateBD_kHz().doubleValue() * 1000.0);
		assertEquals(65536, scope.fftAvailablePoints());
		assertEquals(sampleTime / 32, scope.getTimePerPoint(0), sampleTime / 1e9);
	}
}
