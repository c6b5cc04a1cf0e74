/*
 * Carries per-channel waveform data and renders the whole list as JSON in toString.
 */
package instr.context.scope.event;

import instr.context.scope.data.WaveformData;
import instr.context.util.GsonUtil;

import java.util.List;

public class WaveformTransformEvent {

	public List<WaveformData> channels;

	public WaveformTransformEvent(List<WaveformData> channels) {
		this.channels = channels;
	}

	@Override
	public String toString() {
		return GsonUtil.toJson(this);
	}
}
