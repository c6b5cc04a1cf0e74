/*
 * Event naming an FFT control and whether its on/off state, its source, or everything changed.
 */
package instr.context.scope.event;

import instr.context.scope.IFFTControl;

public final class MathChangeEvent{
	
	public enum ChangeType{
		FFT_ON_OFF,
		FFT_SOURCE,
		FFT_ALL;
	}

	public IFFTControl fftControl;
	public ChangeType type;
	public MathChangeEvent(IFFTControl fftControl, ChangeType type){
		this.fftControl=fftControl;this.type=type;
	}
}
