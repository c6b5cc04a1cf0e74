/*
 * Holds the FFT traces of the latest package and a table of selectable FFT frequency scales. parse
 * stores the package and scope and rebuilds the scale table only when the stopped-state memory
 * depth or sample rate has changed. It then extracts one WaveformData per frame and FFT channel
 * and sets newData. The table is three parallel lists (label, timebase ratio, frequency), with
 * curScaleIdx marking the entry at the middle timebase. A rebuild fires UPDATE_FFT_SCALE through
 * the scope's property-change support.
 */
package owon.vds.model.comm.wf2.data;

import instr.context.scope.IScope;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;

import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import owon.vds.base.util.format.UnitConversionUtil;

import vds.impl.scope.pack.ProtocolPackage;
import vds.impl.scope.pack.WaveformPackageImpl;

public class WaveFormFFT {

	private IScope scope;
	private IWaveformPackage wfpack;
	private List<String> scaleStrlist;
	private List<Double> scaleRatioList;
	private List<Double> scaleFreqList;

	private int curScaleIdx;
	private double extractRatio = 1d;
	private PropertyChangeSupport pcs;

	public boolean newData = false;

	private List<WaveformData> dataList;

	/**
	 * Cache key for the scale table: the depth index and sample rate it was last built from.
	 */
	private int storateSave = 0;
	private double samplerateSave = 0;

	/**
	 * The two assignments must come first, because the no-argument fftScaleVarGenerate reads these
	 * fields.
	 */
	public void parse(IWaveformPackage wfpack, IScope scope) {
		this.wfpack = wfpack;
		this.scope = scope;
		fftScaleVarGenerate();
		dataList = getWaveformDataList(wfpack);
		newData = true;
	}

	public List<WaveformData> getWaveformDataList(IWaveformPackage wfpack) {
		List<WaveformData> list = new ArrayList<>();
		int countOfFrames = wfpack.countOfFrames();
		int countOfChannels = wfpack.countOfChannelsFFT();
		IntStream.range(0, countOfFrames).forEach(frame -> {
			IntStream.range(0, countOfChannels).forEach(channel_in_sequence -> {
				WaveformData wfd = wfpack.extractFFT(frame, channel_in_sequence);
				list.add(wfd);
			});
		});
		return list;
	}

	public String getFFTScale_Text(double fftScale) {
		return UnitConversionUtil.getSimplifiedFrequencyLabel_Hz(fftScale*1000000);
	}

	public void fftScaleVarGenerate() {
		// Only WaveformPackageImpl packages work here; any other IWaveformPackage throws
		// ClassCastException.
		WaveformPackageImpl wp = (WaveformPackageImpl) wfpack;
		ProtocolPackage pp = wp.getProtocolPackage();
		fftScaleVarGenerate(scope, pp.status_before_stop.deepmemory, pp.status_before_stop.sample_rate);
	}

	public void fftScaleVarGenerate(IScope scope, int deepmemory, double sampleRate) {

		if (storateSave == deepmemory && sampleRate == samplerateSave) {
			return;
		}

		scaleStrlist = new ArrayList<>();
		scaleRatioList = new ArrayList<>();
		scaleFreqList = new ArrayList<>();

		int storage = deepmemory;

		double extraction;

		// For depth indexes above 2, extraction is the ratio of that depth's length to index 2's
		// length, e.g. lengths 40000 and 10000 give 4, which divides every scale frequency.
		// storage is then clamped to 2, which also limits how far fftTimebaseMax reaches.
		if (storage > 2) {
			int len1 = scope.getScopeOptions().getDeepMemorys().get(storage).value;
			storage = 2;
			int len2 = scope.getScopeOptions().getDeepMemorys().get(storage).value;
			extraction = ((double) len1) / len2;
		} else {
			extraction = 1;
		}

		int tbMin = scope.getScopeOptions().getTimeBaseMin();
		int tbMax = scope.getScopeOptions().getTimeBaseMax();
		// The scale range is built around the midpoint timebase, e.g. tbMin 0 and tbMax 30 give
		// centre 15, min 12, and max 15 + (storage + 1) * 3, at most 24, clamped to tbMax.
		int fftTimebase = (tbMax + tbMin) / 2;

		int fftTimebaseMin = fftTimebase - 3;
		if (fftTimebaseMin < tbMin) {
			fftTimebaseMin = tbMin;
		}

		int fftTimebaseMax = fftTimebase + (storage + 1) * 3;
		if (fftTimebaseMax > tbMax) {
			fftTimebaseMax = tbMax;
		}
		int idx = 0;
		// The centre always lies within [fftTimebaseMin, fftTimebaseMax], so curScaleIdx is set on
		// every rebuild. Each entry's frequency is sampleRate / ratio / 20 / extraction, e.g. 100
		// with ratio 1 and extraction 1 gives 5.
		for (int i = fftTimebaseMin; i <= fftTimebaseMax; i++) {
			BigDecimal ratio = scope.getScopeOptions().ratioOfTimebase(i, fftTimebase);
			double fftSampleRate = sampleRate / ratio.doubleValue();
			double fftScale = fftSampleRate / 20.0 / extraction;
			String fftScaleStr = getFFTScale_Text(fftScale);
			scaleFreqList.add(fftScale);
			scaleStrlist.add(fftScaleStr);
			scaleRatioList.add(ratio.doubleValue());
			if (i == fftTimebase) {
				curScaleIdx = idx;
			}
			idx++;
		}

		// The cache is updated only after the lists are complete, so a repeat call with the same
		// inputs returns at once.
		storateSave = deepmemory;
		samplerateSave = sampleRate;

		this.pcs = scope.getPropertyChangeSupport();
		// Old and new values of null still fire, because PropertyChangeSupport only suppresses
		// equal non-null values; listeners must re-read the lists.
		pcs.firePropertyChange("UPDATE_FFT_SCALE", null, null);
	}

	/**
	 * These return the live lists; a rebuild replaces them rather than clearing them.
	 */
	public List<String> getScaleStrlist() {
		return scaleStrlist;
	}

	public List<Double> getScaleRatioList() {
		return scaleRatioList;
	}

	public List<Double> getScaleFreqList() {
		return scaleFreqList;
	}

	public int getCurScaleIdx() {
		return curScaleIdx;
	}

	public double getExtractRatio() {
		return extractRatio;
	}

	/**
	 * Returns the first matching channel's 16-bit data, or null if no FFT channel matches.
	 * IntBuffer.wrap shares the array rather than copying it.
	 */
	public IntBuffer getFFT_Buffer(int chl) {
		IntBuffer bb = null;
		for (WaveformData wfd : dataList) {
			if (wfd.channel == chl) {
				bb = IntBuffer.wrap(wfd.data_without_offset_16bits);
				break;
			}
		}
		return bb;
	}

}
