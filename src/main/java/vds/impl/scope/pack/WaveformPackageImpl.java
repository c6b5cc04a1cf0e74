/*
 * Turns the raw frames of a ProtocolPackage into WaveformData for the main, zoom and FFT views.
 * Main and zoom extraction spread the samples over the pixels of a screen range, skip leading
 * samples in roll mode and shift y by the offset from before stop. They attach a transform toward
 * the current vertical settings, cache each result by frame and channel, and pass it through the
 * scope's averaging. FFT extraction uses sample indexes as x and caches nothing. Main and zoom
 * extraction write into the same path polygon, so they must not run at the same time on one
 * instance.
 */
package vds.impl.scope.pack;

import instr.context.scope.IScopeOptions;
import instr.context.scope.IScopeRepresenter;
import instr.context.scope.data.CPolygon;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;

import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import owon.vds.uibase.bean.Range;

import vds.impl.scope.Scope_CC;

/**
 * \brief 辅助函数 IWaveformPackage
 *
 */
public class WaveformPackageImpl implements IWaveformPackage {
	/**
	 * Scratch polygon of 50000 points; only the first npoints of each run are copied out, and a
	 * run needing more points throws ArrayIndexOutOfBoundsException.
	 */
	final CPolygon path;
	/**
	 * Keyed by frame*16 + channel index; keys stay distinct only while the channel index is below
	 * 16.
	 */
	private final Map<Integer, WaveformData> extractedMain = new ConcurrentHashMap<>();
	private final Map<Integer, WaveformData> extractedZoom = new ConcurrentHashMap<>();
	private final IScopeOptions scopeOptions;
	private ProtocolPackage wp;
	private IScopeRepresenter representer;
	private Scope_CC scope;

	public WaveformPackageImpl(ProtocolPackage wp, Scope_CC scope) {
		this.wp = wp;
		this.scope = scope;
		this.scopeOptions = scope.getScopeOptions();
		representer = scope.getScopeRepresenter();
		wp.getCountOfSamples();
		int initialSize = 50000;
		path = new CPolygon(new int[initialSize], new int[initialSize], initialSize);
	}

	/**
	 * Spreads count_of_samples samples over the inclusive pixel range left..right; for example,
	 * left 0, right 999 and 2000 samples give a gap of 0.5 pixel per sample.
	 */
	private WaveformData createWaveformData(ProtocolWaveform wf, ChannelDetail cd) { // channel = 0~3
		Range range = wp.getScreenRange();
		int screen_start = range.left, screen_end = range.right;
		int count_of_samples = wp.getCountOfSamples();

		int scan_skip_pixel = getScanSkipPixel(scope.getScopeOptions());
		scan_skip_pixel -= screen_start;

		double gap = 1.0 * (1 + (screen_end - screen_start)) / count_of_samples;
		// buf is consumed while reading; origin is later narrowed to exactly the samples drawn.
		ShortBuffer origin = wf.getBufferView();
		ShortBuffer buf = wf.getBufferView();

		// The offset is converted from divisions to pixels and subtracted from each y multiplied
		// by 256, which is the shift by 8.
		int before_stop_offset = representer.getPixelForVerticalDiv(cd.before_stop_offset);
		double x = screen_start;
		int x_scan_skip_pixel = (int) x;
		// In roll mode the threshold becomes the raw getScanSkipPixel value as an absolute pixel;
		// otherwise it is screen_start and no samples are skipped.
		if (wp.mode_of_frame_update == FrameUpdateMode.Roll) {
			x_scan_skip_pixel += scan_skip_pixel;
		}
		// Drops the samples whose x lies left of the threshold, advancing x by gap for each.
		while (buf.hasRemaining()) {
			if (x >= x_scan_skip_pixel) {
				break;
			}
			buf.get();
			x += gap;
		}
		origin.position(buf.position());
		int j = 0;
		// Stops when the buffer runs out or x reaches screen_end+1, so every stored x truncates to
		// at most screen_end.
		while (buf.hasRemaining()) {
			int y = buf.get();
			path.xpoints[j] = (int) x;
			path.ypoints[j] = y - (before_stop_offset << 8);
			++j;
			x += gap;
			if (x >= screen_end + 1) {
				break;
			}
		}
		path.npoints = j;
		// origin now spans exactly the npoints samples drawn.
		origin.limit(buf.position());

		int npoints = path.npoints;
		short origin_data[] = new short[npoints];
		// Copies the raw samples of the drawn points out of the backing array; a buffer that is
		// not array-backed throws here.
		System.arraycopy(origin.array(), origin.position(), origin_data, 0, npoints);
		// The ratio between the scale before stop and the current scale, and the pixel shift for
		// the offset change since stop, travel with the data in TransformDetail.
		double rate = scopeOptions.ratioOfVoltagebase(cd.before_stop_scale_index, cd.current_scale_index).doubleValue();
		float deltaDiv = cd.current_offset - cd.before_stop_offset;
		int delta = representer.getPixelForVerticalDiv(deltaDiv);
		return new WaveformData(true, wf.getChannel(), before_stop_offset, cd.before_stop_scale_index,
				Arrays.copyOf(path.xpoints, npoints), Arrays.copyOf(path.ypoints, npoints), origin_data,
				new WaveformData.TransformDetail(rate, delta));
	}

	/**
	 * Same steps as createWaveformData, using the zoom screen range, the zoom sample count and
	 * getScanSkipPixelZoom.
	 */
	private WaveformData createWaveformDataZoom(ProtocolWaveform wf, ChannelDetail cd) { // channel = 0~3
		Range range = wp.getScreenRangeZoom();
		int screen_start = range.left, screen_end = range.right;
		int count_of_samples = wp.getCountOfSamplesZoom();

		int scan_skip_pixel = getScanSkipPixelZoom(scope.getScopeOptions());
		scan_skip_pixel -= screen_start;

		double gap = 1.0 * (1 + (screen_end - screen_start)) / count_of_samples;
		ShortBuffer origin = wf.getBufferView();
		ShortBuffer buf = wf.getBufferView();

		int before_stop_offset = representer.getPixelForVerticalDiv(cd.before_stop_offset);
		double x = screen_start;
		int x_scan_skip_pixel = (int) x;
		if (wp.mode_of_frame_update == FrameUpdateMode.Roll) {
			x_scan_skip_pixel += scan_skip_pixel;
		}
		while (buf.hasRemaining()) {
			if (x >= x_scan_skip_pixel) {
				break;
			}
			buf.get();
			x += gap;
		}
		origin.position(buf.position());
		int j = 0;
		while (buf.hasRemaining()) {
			int y = buf.get();
			path.xpoints[j] = (int) x;
			path.ypoints[j] = y - (before_stop_offset << 8);
			++j;
			x += gap;
			if (x >= screen_end + 1) {
				break;
			}
		}
		path.npoints = j;
		origin.limit(buf.position());

		int npoints = path.npoints;
		short origin_data[] = new short[npoints];
		System.arraycopy(origin.array(), origin.position(), origin_data, 0, npoints);
		double rate = scopeOptions.ratioOfVoltagebase(cd.before_stop_scale_index, cd.current_scale_index).doubleValue();
		float deltaDiv = cd.current_offset - cd.before_stop_offset;
		int delta = representer.getPixelForVerticalDiv(deltaDiv);
		return new WaveformData(true, wf.getChannel(), before_stop_offset, cd.before_stop_scale_index,
				Arrays.copyOf(path.xpoints, npoints), Arrays.copyOf(path.ypoints, npoints), origin_data,
				new WaveformData.TransformDetail(rate, delta));
	}

	/**
	 * x is the sample index counted from 0, with no screen scaling or skipping; it uses its own
	 * polygon, sized to the backing array, so it shares no state with main or zoom.
	 */
	private WaveformData createWaveformDataFFT(ProtocolWaveform wf, ChannelDetail cd) { // channel = 0~3
		ShortBuffer origin = wf.getBufferView();
		ShortBuffer buf = wf.getBufferView();

		int before_stop_offset = representer.getPixelForVerticalDiv(cd.before_stop_offset);
		int counts = buf.array().length;
		CPolygon path = new CPolygon(new int[counts], new int[counts], counts);

		origin.position(buf.position());
		int j = 0;
		int x = 0;
		while (buf.hasRemaining()) {
			int y = buf.get();
			path.xpoints[j] = x;
			path.ypoints[j] = y - (before_stop_offset << 8);
			++j;
			++x;
		}
		path.npoints = j;
		origin.limit(buf.position());

		int npoints = path.npoints;
		short origin_data[] = new short[npoints];
		System.arraycopy(origin.array(), origin.position(), origin_data, 0, npoints);
		double rate = scopeOptions.ratioOfVoltagebase(cd.before_stop_scale_index, cd.current_scale_index).doubleValue();
		float deltaDiv = cd.current_offset - cd.before_stop_offset;
		int delta = representer.getPixelForVerticalDiv(deltaDiv);
		return new WaveformData(true, wf.getChannel(), before_stop_offset, cd.before_stop_scale_index,
				Arrays.copyOf(path.xpoints, npoints), Arrays.copyOf(path.ypoints, npoints), origin_data,
				new WaveformData.TransformDetail(rate, delta));
	}

	@Override
	public WaveformData extractMain(int frame, int channel_in_sequence) {
		// extracted once: each extraction is folded into the average
		return extractedMain.computeIfAbsent(frame * 16 + channel_in_sequence, k -> {
		ProtocolFrame protocolFrame = wp.getFramesOfChannels().get(frame);
		ProtocolWaveform wf = protocolFrame.getWaveformsMain().get(channel_in_sequence);
		// The ChannelDetail is chosen by the channel number stored in the waveform, not by its
		// list position.
		WaveformData waveformData = createWaveformData(wf, wp.getChannelDetails().get(wf.getChannel()));
		return scope.updateAverageMain(waveformData);
		});
	}

	@Override
	public WaveformData extractZoom(int frame, int channel_in_sequence) {
		return extractedZoom.computeIfAbsent(frame * 16 + channel_in_sequence, k -> {
		ProtocolFrame protocolFrame = wp.getFramesOfChannels().get(frame);
		ProtocolWaveform wf = protocolFrame.getWaveformsZoom().get(channel_in_sequence);
		WaveformData waveformData = createWaveformDataZoom(wf, wp.getChannelDetails().get(wf.getChannel()));
		return scope.updateAverageZoom(waveformData);
		});
	}

	@Override
	public WaveformData extractFFT(int frame, int channel_in_sequence) {
		ProtocolFrame protocolFrame = wp.getFramesOfChannels().get(frame);
		ProtocolWaveform wf = protocolFrame.getWaveformsFFT().get(channel_in_sequence);
		return createWaveformDataFFT(wf, wp.getChannelDetails().get(wf.getChannel()));
	}

	@Override
	public List<WaveformData> lastFrames() {
		// With zero frames, frame is -1 and the list lookup throws IndexOutOfBoundsException.
		int frame = countOfFrames() - 1;
		return IntStream.range(0, countOfChannels()).mapToObj(channel_in_sequence -> extractMain(frame, channel_in_sequence))
				.collect(Collectors.toList());
	}

	@Override
	public List<WaveformData> lastFramesZoom() {
		int frame = countOfFrames() - 1;
		return IntStream.range(0, countOfChannelsZoom())
				.mapToObj(channel_in_sequence -> extractZoom(frame, channel_in_sequence)).collect(Collectors.toList());
	}

	public Range getScreenRange() {
		return wp.getScreenRange();
	}

	@Override
	public SamplesDrawMode getModeOfSampleDraw() {
		return wp.getModeOfSampleDraw();
	}

	@Override
	public FrameUpdateMode getModeOfFrameUpdate() {
		return wp.getModeOfFrameUpdate();
	}

	@Override
	public SamplesDrawMode getModeOfSampleDrawZoom() {
		return wp.getModeOfSampleDrawZoom();
	}

	@Override
	public FrameUpdateMode getModeOfFrameUpdateZoom() {
		return wp.getModeOfFrameUpdateZoom();
	}

	@Override
	public int countOfFrames() {
		return wp.getCountOfFrames();
	}

	@Override
	public int countOfChannels() {
		return wp.getCountOfChannels();
	}

	@Override
	public int countOfChannelsZoom() {
		return wp.getCountOfChannelsZoom();
	}

	@Override
	public int countOfChannelsFFT() {
		return wp.getCountOfChannelsFFT();
	}

	@Override
	public int countOfSamples() {
		return wp.getCountOfSamples();
	}

	/**
	 * Returns the pixels to skip in roll mode: display time (10 divisions of the current timebase)
	 * plus collection time (10 divisions of the timebase before stop) plus the trigger shift,
	 * counted at 50 pixels per division, minus the pixels the roll samples cover.
	 */
	public int getScanSkipPixel(IScopeOptions option) {
		IScopeOptions.TimebaseItem tb = option.getTimebase(scope.getScopeAcquisition().getScaleIndex());
		IScopeOptions.TimebaseItem tbs = option.getTimebase(wp.status_before_stop.time_scale_index);
		// The sample rate is stored in megasamples per second, so it is scaled to samples per
		// second.
		double sampleRate = wp.status_before_stop.getSampleRate() * 1_000_000;
		double waveDispTime = tb.value.doubleValue() * 10;
		double collectionTime = tbs.value.doubleValue() * 10;
		double pixelTime = tb.value.doubleValue() / 50;
		// The trigger time before stop minus the current horizontal offset, converted from pixels
		// to time.
		double deltaHori = wp.status_before_stop.hori_trig_time - scope.getScopeAcquisition().getOffset() * pixelTime;
		// Worked example: 1 ms/div for both timebases and no shift give 20 ms / 0.02 ms = 1000
		// pixels, rounded to the nearest pixel. At 1 MS/s, 5000 roll samples cover 5 ms = 250
		// pixels, truncated, so the result is 750.
		int disppixel = (int) ((waveDispTime + collectionTime + deltaHori) / pixelTime + 0.5);
		int rollpixel = (int) (wp.count_of_roll_samples_in_deep / sampleRate / pixelTime);
		return disppixel - rollpixel;
	}

	/**
	 * Same as getScanSkipPixel, but display time and pixel size come from the zoom timebase.
	 */
	public int getScanSkipPixelZoom(IScopeOptions option) {
		IScopeOptions.TimebaseItem tb = option.getTimebase(scope.getScopeAcquisition().getScaleIndexZoom());
		IScopeOptions.TimebaseItem tbs = option.getTimebase(wp.status_before_stop.time_scale_index);
		IScopeOptions.TimebaseItem tbm = option.getTimebase(scope.getScopeAcquisition().getScaleIndex());	// 增加主屏的操作
		double sampleRate = wp.status_before_stop.getSampleRate() * 1_000_000;
		double waveDispTime = tb.value.doubleValue() * 10;
		double collectionTime = tbs.value.doubleValue() * 10;
		double pixelTime = tb.value.doubleValue() / 50;
		double pixelTime_m = tbm.value.doubleValue() / 50;
		// Subtracts both the main offset, at the main pixel time, and the zoom offset, at the zoom
		// pixel time.
		double deltaHori = wp.status_before_stop.hori_trig_time - scope.getScopeAcquisition().getOffset() * pixelTime_m - scope.getScopeAcquisition().getOffsetZoom() * pixelTime;
		int disppixel = (int) ((waveDispTime + collectionTime + deltaHori) / pixelTime + 0.5);
		int rollpixel = (int) (wp.count_of_roll_samples_in_deep / sampleRate / pixelTime);
		return disppixel - rollpixel;
	}
	
	
	/**
	 * Samples per pixel at the timebase before stop; for example, 1 ms/div at 1 MS/s gives 0.00002
	 * s × 1,000,000 = 20.
	 */
	public double getZipRate(IScopeOptions option) {
		IScopeOptions.TimebaseItem tb = option.getTimebase(wp.status_before_stop.time_scale_index);
		double sampleRate = wp.status_before_stop.getSampleRate() * 1_000_000;
		double pixelTime = tb.value.doubleValue() / 50;
		return pixelTime * sampleRate;
	}

	public ProtocolPackage getProtocolPackage() {
		return wp;
	}

	public Scope_CC getScope() {
		return scope;
	}


}
