/*
 * Holds one frame's decoded waveforms in three lists: main, zoom and FFT. Each entry pairs a
 * channel index with its sample buffer. Entries are appended in the order decode reads them, and
 * the getters return the lists themselves, so changes made through them affect this frame.
 */
package vds.impl.scope.pack;

import instr.context.util.GsonUtil;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 波形frame
 */
public class ProtocolFrame {

	/**
	 * Set once from the decode loop index.
	 */
	private int frame_number;

	private List<ProtocolWaveform> datasMain;
	private List<ProtocolWaveform> datasZoom;
	private List<ProtocolWaveform> datasFFT;

	public ProtocolFrame(int frame_number) {
		this.frame_number = frame_number;
		this.datasMain = new ArrayList<>();
		this.datasZoom = new ArrayList<>();
		this.datasFFT = new ArrayList<>();
	}

	@Override
	public String toString() {
		return GsonUtil.toJson(this);
	}

	/**
	 * Appends without checking for an existing entry, so a channel sent twice appears twice.
	 */
	public void addProtocolWaveformMain(int channelIndex, ShortBuffer sb) {
		ProtocolWaveform protocolWaveform = new ProtocolWaveform(channelIndex, sb);
		this.datasMain.add(protocolWaveform);
	}

	public List<ProtocolWaveform> getWaveformsMain() {
		return datasMain;
	}

	public void addProtocolWaveformZoom(int channelIndex, ShortBuffer sb) {
		ProtocolWaveform protocolWaveform = new ProtocolWaveform(channelIndex, sb);
		this.datasZoom.add(protocolWaveform);
	}

	public List<ProtocolWaveform> getWaveformsZoom() {
		return datasZoom;
	}

	public void addProtocolWaveformFFT(int channelIndex, ShortBuffer sb) {
		ProtocolWaveform protocolWaveform = new ProtocolWaveform(channelIndex, sb);
		this.datasFFT.add(protocolWaveform);
	}

	public List<ProtocolWaveform> getWaveformsFFT() {
		return datasFFT;
	}

	public int getFrameNumber() {
		return frame_number;
	}

}
