/*
 * Mutable event for an acquisition change: the kind of change, the acquisition it concerns, and a
 * shift amount for horizontal changes.
 */
package instr.context.scope.event;

import instr.context.scope.IScopeAcquisition;

public final class AcquisitionChangeEvent{

	public enum ChangeType{
		HTP,TB,DEEPMEMORY,ALL,FFT_YSCALE_RATE,PRECISON,FFT,AVERAGETIMES,ACQ_MODE,ZOOM_ONOFF, ZOOM_SCALE;
	}

	public ChangeType type = ChangeType.HTP;
	public IScopeAcquisition tc;//for type
	public int htp_delta;

	/**
	 * Leaves type at its default HTP, so this form is for htp_delta shifts; the other constructor
	 * leaves htp_delta at zero.
	 */
	public AcquisitionChangeEvent(IScopeAcquisition tc, int htp_delta){
		this.tc=tc; this.htp_delta = htp_delta;
	}
	public AcquisitionChangeEvent(ChangeType type, IScopeAcquisition tc){
		this.type=type; this.tc=tc;
	}
}
