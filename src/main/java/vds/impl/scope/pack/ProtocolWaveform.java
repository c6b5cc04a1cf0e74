/*
 * Pairs a channel number with its sample buffer. Only the channel appears in the JSON, and each
 * view shares the samples but has its own position and limit.
 */
package vds.impl.scope.pack;

import instr.context.util.GsonUtil;

import java.nio.ShortBuffer;

public class ProtocolWaveform {
	private int channel;
	private transient ShortBuffer buf;

	public ProtocolWaveform(int channel, ShortBuffer buf) {
		this.channel = channel;
		this.buf = buf;
	}

	@Override
	public String toString() {
		return GsonUtil.toJson(this);
	}

	public ShortBuffer getBufferView() {
		return buf.duplicate();
	}

	public int getChannel() {
		return channel;
	}
}
