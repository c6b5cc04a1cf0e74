/*
 * Decodes a little-endian answer packet into a ProtocolPackage. The 10-byte sync code comes first,
 * then a short giving the header length, then header fields. Some fields are read in sequence and
 * others at fixed absolute offsets, filling the package and its channel details. Frame data
 * follows at the position derived from that length: per frame a main block then a zoom block, and
 * after them a single FFT block attached to frame 0. With onlyHead set, decoding stops after the
 * header.
 */
package vds.impl.scope.pack;

import instr.context.scope.data.IWaveformPackage;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.function.Consumer;

import owon.vds.base.util.log.DBG;

/**
 * 解析标准数据包：同步码、常规参数、各帧的波形数据以及FFT波形数据
 */
public class GroupUtil {

	/**
	 * Length in bytes of the sync code read at offset 0 and not otherwise used.
	 */
	public static final int SyncCodeCount = 10;

	/**
	 * Channel numbers 0 to 3 pass testChannelNumber.
	 */
	static final int MAX_CHANNELS = 4;

	/**
	 * Runs the consumer, then restores the buffer's position, so whatever the consumer reads stays
	 * unread afterwards; a null consumer or buffer does nothing.
	 */
	public static <T extends Buffer> void doWithReposition(Consumer<T> consumer, T buf) {
		if (consumer == null)
			return;
		if (buf != null) {
			int mark = buf.position();
			consumer.accept(buf);
			buf.position(mark);
		}
	}

	public static void putShortBuffer(ByteBuffer bb, ShortBuffer sb) {

		// The short view of bb starts at bb's position but keeps its own position, so bb is moved
		// by hand, 2 bytes per short: copying 5 shorts advances bb by 10, while sb ends where it
		// began.
		doWithReposition(it -> {
			int remaining = it.remaining();
			bb.asShortBuffer().put(it);
			bb.position(bb.position() + remaining * 2);
		}, sb);
	}

	/**
	 * 解析应答数据包 Answer package
	 */
	public static final ProtocolPackage decode(ByteBuffer bb) throws Exception {
		return decode(bb, false);
	}

	/**
	 * 解析应答数据包 Answer package
	 */
	public static final ProtocolPackage decode(ByteBuffer bb, boolean onlyHead) throws Exception {
		ProtocolPackage pkg = new ProtocolPackage();
		// The byte order must be set before the first multibyte read, and rewinding to 0 makes the
		// result independent of the buffer's prior position.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// 同步码SYNCHcode
		bb.position(0);
		byte[] syncCode = new byte[SyncCodeCount];
		bb.get(syncCode);

		int fieldsCount = bb.getShort();
		// Frame data begins fieldsCount bytes after the length field, which ends at offset 12; a
		// fieldsCount of 1012 puts frames at 1024.
		int frame_start_position = bb.position() + fieldsCount;

		// 常规参数
		pkg.status_of_runtime = IWaveformPackage.RuntimeStatus.values()[bb.getShort()];
		pkg.vertical_resolution = bb.getShort();
		pkg.count_of_channels = bb.getShort();
		// An empty package returns with only status, resolution and channel count set, unless
		// onlyHead asks for the whole header.
		if (pkg.isEmptyPackage() && !onlyHead)
			return pkg;

		pkg.count_of_samples = bb.getInt();
		pkg.setCountOfFrames(bb.getShort());

		pkg.count_of_channels_fft = bb.getShort();
		pkg.count_of_samples_fft = bb.getInt();

		pkg.mode_of_samples_draw = IWaveformPackage.SamplesDrawMode.get(bb.getShort());
		pkg.mode_of_frame_update = IWaveformPackage.FrameUpdateMode.values()[bb.getShort()];

		// Roll mode, per screen samples number
		pkg.count_of_roll_samples_in_deep = bb.getInt();

		// 基频 main_frequency_base
		pkg.forEachChannelDetail(detail -> detail.freq.freq_base = bb.getInt());

		// 实时采样的基准频率 realtime_sample_frequency_base
		pkg.forEachChannelDetail(detail -> detail.freq.freq_ref = bb.getInt());

		// 跳过2个字节
		bb.getShort();

		// 模拟通道最小值（kValueformat） short MinMain[]
		pkg.forEachChannelDetail(detail -> detail.statistic.min = bb.getShort());

		// 模拟通道最大值（kValueformat） short MaxMain[]
		pkg.forEachChannelDetail(detail -> detail.statistic.max = bb.getShort());

		// 模拟通道平均值（kValueformat） short AverageMain[]
		pkg.forEachChannelDetail(detail -> detail.statistic.average = bb.getShort());

		// 置零（预留） short Reserved1
		bb.getShort();

		// 频率参考值Status_before_stop_ref_clock_freq占4个字节；
		pkg.status_before_stop.clock = bb.getInt();

		// 当前锁定的波形窗口占2个字节；
		pkg.count_of_channels_zoom = bb.getShort();

		// 每屏采样数目锁定状态下（前端imnu_new_samples_number_per_screen_zoom）占4个字节；
		pkg.count_of_samples_zoom = bb.getInt();

		// 采样模式（SampleModeZoom，即ESampleModeType）占2个字节；
		pkg.mode_of_samples_draw_zoom = IWaveformPackage.SamplesDrawMode.get(bb.getShort());

		// From here on most fields are read at fixed absolute offsets; bytes between them are
		// skipped.
		bb.position(256);
		// 预留字段
		bb.getInt();

		// 各通道垂直档位和垂直位移
		pkg.forEachChannelDetail(detail -> detail.before_stop_scale_index = bb.getShort());

		// getFloat turns a NaN offset into 0.
		pkg.forEachChannelDetail(detail -> detail.before_stop_offset = getFloat(bb));

		// 通道开关状态
		pkg.status_before_stop.channels_onoff = bb.getShort();

		bb.position(294);

		// 带有项目代码的水平档位（即 Status_before_stop_display_time_axis_scale_s， 占2个字节；
		pkg.status_before_stop.time_scale_index = bb.getShort();

		bb.position(296);

		// Status_before_stop_time_axis_delta_data
		pkg.status_before_stop.hori_trig_time = bb.getFloat();

		bb.position(304);

		// Status_before_stop_deepmemory_samplenum_horz
		pkg.status_before_stop.deepmemory = bb.getInt();

		bb.position(316);

		// Status_before_stop_sample_rate（new_sampling_rate）
		pkg.status_before_stop.sample_rate = getFloat(bb);
		bb.position(524);

		// 屏幕范围
		pkg.screen_range.left = bb.getInt();
		pkg.screen_range.right = bb.getInt();

		bb.position(604);
		// 缩放屏幕范围
		pkg.screen_range_zoom.left = bb.getInt();
		pkg.screen_range_zoom.right = bb.getInt();

		bb.position(768);
		// 标尺（不包括显示放大标尺） Status_before_stop_scaleCnt
		pkg.forEachChannelDetail(detail -> detail.current_scale_index = bb.getShort());
		// 垂直位移 Status_before_stop_offset
		pkg.forEachChannelDetail(detail -> detail.current_offset = getFloat(bb));

		// The buffer is left positioned just past the current offsets, and the frame data is not
		// read.
		if (onlyHead) {
			DBG.configln("onlyHead " + bb.position() + ", " + bb.limit());
			return pkg;
		}

		// 3. 模拟通道每次采样的数据
		bb.position(frame_start_position);

		// Each block is channel count × (2-byte channel number + samples × 2 bytes); 2 channels of
		// 1000 samples take 4004 bytes.
		for (int i = 0; i < pkg.getCountOfFrames(); i++) {
			ProtocolFrame frame = pkg.addWaveformFrame(i);

			// main
			decodeFrame(bb, frame, pkg.getCountOfSamples(), pkg.getCountOfChannels(),
					IWaveformPackage.FrameDataType.DataMain);
			// zoom
			decodeFrame(bb, frame, pkg.getCountOfSamplesZoom(), pkg.getCountOfChannelsZoom(),
					IWaveformPackage.FrameDataType.DataZoom);
		}

		// 4. 模拟通道FFT波形数据
		// only one fft frame, stored in the first frame
		bb.getInt();

		// FFT samples are added to the first frame, so this lookup needs at least one decoded
		// frame.
		ProtocolFrame frame = pkg.getFramesOfChannels().get(0);
		decodeFrame(bb, frame, pkg.getCountOfSamplesFFT(), pkg.getCountOfChannelsFFT(),
				IWaveformPackage.FrameDataType.DataFFT);

		bb.get(10);

		return pkg;
	}

	/**
	 * NaN becomes 0 after being printed to stderr; infinities pass through unchanged.
	 */
	private static float getFloat(ByteBuffer bb) {
		float v = bb.getFloat();
		if (Double.isNaN(v)) {
			System.err.println(v);
			return 0;
		} else {
			return v;
		}
	}

	static boolean testChannelNumber(int channel) {
		return channel >= 0 && channel < MAX_CHANNELS;
	}

	private static void decodeFrame(ByteBuffer bb, ProtocolFrame frame, int count_of_samples, int count_of_channels,
			IWaveformPackage.FrameDataType dataType) {
		// 模拟通道波形数据
		for (int i = 0; i < count_of_channels; i++) {
			// The channel number is checked before its samples are read; a number outside 0 to 3
			// throws with the position just past that short.
			short chl = bb.getShort();
			if (!testChannelNumber(chl))
				throw new IllegalArgumentException("Channel number could not be " + chl);
			ShortBuffer sb = GroupUtil.getShortBuffer(bb, count_of_samples);
			// add to frame
			if (dataType == IWaveformPackage.FrameDataType.DataMain) {
				frame.addProtocolWaveformMain(chl, sb);
			} else if (dataType == IWaveformPackage.FrameDataType.DataZoom) {
				frame.addProtocolWaveformZoom(chl, sb);
			} else {
				frame.addProtocolWaveformFFT(chl, sb);
			}
		}
	}

	/**
	 * The samples are copied into a new array, so the result does not share bb's storage. The
	 * short view does not move bb, so bb is advanced by twice the count: 1000 samples move it 2000
	 * bytes. A negative count, or more samples than remaining/2, throws before anything is read.
	 */
	public static ShortBuffer getShortBuffer(ByteBuffer bb, int count_of_samples) {
		if (count_of_samples < 0)
			throw new IllegalArgumentException("Sample count could not be " + count_of_samples);
		if (count_of_samples > bb.remaining() / 2)
			throw new BufferUnderflowException();
		short[] samples = new short[count_of_samples];
		bb.asShortBuffer().get(samples);
		bb.position(bb.position() + count_of_samples * 2);
		return ShortBuffer.wrap(samples);
	}

	/**
	 * Writes 1990 and 190 little-endian and reads them back through getShortBuffer, printing 1990
	 * then 190.
	 */
	public static void main(String[] args) {
		ByteBuffer b = ByteBuffer.allocate(4);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) (995 * 2));
		b.putShort((short) 190);
		b.position(0);
		ShortBuffer sb = GroupUtil.getShortBuffer(b, 2);
		System.out.println(sb.get());
		System.out.println(sb.get());

	}
}
