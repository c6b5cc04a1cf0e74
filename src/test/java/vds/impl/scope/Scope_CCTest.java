/*
 * With getChannelSampleConfig overridden to return -1, the scope model reports no sample rate
 * (null), and computeFreq gives -1 for any counts.
 */
package vds.impl.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.beans.PropertyChangeSupport;

import org.junit.Test;

import owon.vds.app.machine.VDS3102;

/** The scope model's sample rate and frequency (2-channel VDS3102). */
public class Scope_CCTest {

	@Test
	public void withoutASampleConfigThereIsNoSampleRateAndNoFrequency() {
		Scope_CC scope = new Scope_CCSmart(new VDS3102(), new PropertyChangeSupport(this)) {
			@Override
			public int getChannelSampleConfig() {
				return -1;
			}
		};
		assertNull(scope.getCurrentSampleRateBD_kHz());
		// -1 is the no-frequency result, checked with zero tolerance.
		assertEquals(-1f, scope.computeFreq(100, 10), 0f);
	}
}
