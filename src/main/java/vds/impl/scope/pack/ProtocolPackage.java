/*
 * Holds the decoded header of one acquisition packet: sample and channel counts for the main, zoom
 * and FFT views, draw and update modes, screen ranges, per-channel details and the settings
 * captured before stop. The constructor creates one ChannelDetail for each index from 0 up to
 * GroupUtil.MAX_CHANNELS. Frames are kept in a separate list that setCountOfFrames creates, so it
 * must run before addWaveformFrame appends to it. getTrgStatus converts the runtime status to a
 * trigger status through to().
 */
package vds.impl.scope.pack;

import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.event.TrgStatus;
import instr.context.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import owon.vds.uibase.bean.Range;

public class ProtocolPackage {
	public IWaveformPackage.RuntimeStatus status_of_runtime;
	public short vertical_resolution;
	public short count_of_channels;
	public int count_of_samples;
	public short count_of_channels_zoom;
	public int count_of_samples_zoom;
	private short count_of_frames;
	public short count_of_channels_fft;
	public int count_of_samples_fft;
	public IWaveformPackage.SamplesDrawMode mode_of_samples_draw;
	public IWaveformPackage.SamplesDrawMode mode_of_samples_draw_zoom;
	public IWaveformPackage.FrameUpdateMode mode_of_frame_update;
	public IWaveformPackage.FrameUpdateMode mode_of_frame_update_zoom;
	public int count_of_roll_samples_in_deep;
	public Range screen_range;
	public Range screen_range_zoom;
	private List<ChannelDetail> channel_detail;
	/**
	 * Transient, so the JSON from toString leaves out frames and their sample data; stays null
	 * until setCountOfFrames runs.
	 */
	private transient List<ProtocolFrame> frames_of_channels;
	public StatusBeforeStop status_before_stop;

	/**
	 * Maps each runtime status to the trigger status of the same meaning, with Trigd becoming
	 * Trg_d; any other constant yields null, and a null argument throws NullPointerException from
	 * the switch.
	 */
	public static TrgStatus to(IWaveformPackage.RuntimeStatus rtStatus) {
		switch (rtStatus) {
		case Auto:
			return TrgStatus.Auto;
		case Trigd:
			return TrgStatus.Trg_d;
		case Stop:
			return TrgStatus.Stop;
		case Ready:
			return TrgStatus.Ready;
		case Scan:
			return TrgStatus.Scan;
		case Error:
			return TrgStatus.Error;
		default:
			return null;
		}
	}

	public ProtocolPackage() {
		screen_range = new Range();
		screen_range_zoom = new Range();
		status_before_stop = new StatusBeforeStop();
		channel_detail = new ArrayList<>();
		IntStream.range(0, GroupUtil.MAX_CHANNELS).forEach(i -> {
			channel_detail.add(new ChannelDetail(i));
		});
	}

	public List<ChannelDetail> getChannelDetails() {
		return channel_detail;
	}

	public IWaveformPackage.RuntimeStatus getStatusOfRuntime() {
		return status_of_runtime;
	}

	@Override
	public String toString() {
		return GsonUtil.toJson(this);
	}

	public IWaveformPackage.SamplesDrawMode getModeOfSampleDraw() {
		return mode_of_samples_draw;
	}

	public IWaveformPackage.SamplesDrawMode getModeOfSampleDrawZoom() {
		return mode_of_samples_draw_zoom;
	}

	public IWaveformPackage.FrameUpdateMode getModeOfFrameUpdate() {
		return mode_of_frame_update;
	}

	public IWaveformPackage.FrameUpdateMode getModeOfFrameUpdateZoom() {
		return mode_of_frame_update;
	}

	public List<ProtocolFrame> getFramesOfChannels() {
		return frames_of_channels;
	}

	public int getCountOfSamples() {
		return count_of_samples;
	}

	public short getCountOfChannels() {
		return count_of_channels;
	}

	public int getCountOfSamplesZoom() {
		return count_of_samples_zoom;
	}

	public short getCountOfChannelsZoom() {
		return count_of_channels_zoom;
	}

	public int getCountOfSamplesFFT() {
		return count_of_samples_fft;
	}

	public short getCountOfChannelsFFT() {
		return count_of_channels_fft;
	}

	public Range getScreenRange() {
		return screen_range;
	}

	public Range getScreenRangeZoom() {
		return screen_range_zoom;
	}

	public short getCountOfFrames() {
		return count_of_frames;
	}

	public void setCountOfFrames(short count_of_frames) {
		this.count_of_frames = count_of_frames;
		// Replaces any earlier list and drops the frames already added; the count only sets the
		// initial capacity, so the number of frames actually added may differ from it.
		frames_of_channels = new ArrayList<>(count_of_frames);
	}

	/**
	 * extractMain looks frames up by their position in this list, not by frameIndex; throws
	 * NullPointerException if setCountOfFrames has not been called.
	 */
	public ProtocolFrame addWaveformFrame(int frameIndex) {
		ProtocolFrame frame = new ProtocolFrame(frameIndex);
		frames_of_channels.add(frame);
		return frame;
	}

	public void forEachChannelDetail(Consumer<ChannelDetail> consumer) {
		channel_detail.forEach(consumer);
	}

	public boolean isEmptyPackage() {
		// Only a negative channel count marks an empty package; zero channels does not.
		return count_of_channels < 0;
	}

	public TrgStatus getTrgStatus() {
		// If no runtime status has been set, to() receives null and throws.
		return to(getStatusOfRuntime());
	}

}
