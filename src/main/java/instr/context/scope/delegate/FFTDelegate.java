/*
 * Hooks for FFT mode: preset channels, react to FFT being switched, and report the FFT timebase
 * index and value.
 */
package instr.context.scope.delegate;

import java.math.BigDecimal;

public interface FFTDelegate {
	
	void preSetChannelsForFFT(int bitpara_chs);

	void ontFFTSwitch(boolean fft_on, int conf_timebase_idx);
	
	int getFFTTimebaseIdx();
	
	BigDecimal getBDFFTTimeBases();
}
