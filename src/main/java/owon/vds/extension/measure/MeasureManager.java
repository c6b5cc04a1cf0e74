package owon.vds.extension.measure;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeChannels;
import instr.context.scope.data.WaveformData;
import instr.context.scope.event.WaveformPackageEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import owon.vds.base.function.measure.MeasureModel;
import owon.vds.base.function.measure.MeasureT;
import owon.vds.base.function.measure.WaveMeasure;
import owon.vds.base.util.Pref;
import owon.vds.base.util.format.UnitConversionUtil;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;

/**
 * Measures the selected kinds on every waveform package: frequency and
 * average as the package gives them, the other voltage and time values from
 * the last frame of each channel, the delays CH1→CH2 / CH3→CH4 while both
 * channels of the pair are displayed. Listeners get each new MeasureResult
 * (on the acquisition thread) and the scope fires "refresh_MeasureResult".
 */
public class MeasureManager implements ExtensionContract.Extension {
	/** 16-bit points per vertical division. */
	private static final double ADC16_PER_DIV = 25 * 256;

	private MeasureModel mm = new MeasureModel();
	private IScope scope;
	private boolean subscribed;
	private volatile MeasureResult last;
	private List<Consumer<MeasureResult>> listeners = new CopyOnWriteArrayList<>();

	public MeasureManager() {
	}

	public MeasureModel getMeasureModel() {
		return mm;
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		scope = engine.getScope();
		if (factory) {
			mm.clear();
		} else {
			mm.load(p, scope.getChannelsNumber());
		}
		if (!subscribed) {
			subscribed = true;
			scope.subscribeWaveformPackageReceived(this::measure);
		}
	}

	@Override
	public void onPersist(Pref p) {
		mm.persist(p);
	}

	public MeasureResult getLastMeasureResult() {
		return last;
	}

	public void listenMeasureResult(Consumer<MeasureResult> o) {
		listeners.add(o);
	}

	/** measures the selection on a package and hands the result on. */
	public MeasureResult measure(WaveformPackageEvent e) {
		List<MeasureModel.Elem> sel = mm.getSelected();
		MeasureResult r = new MeasureResult();
		if (!sel.isEmpty() && e.wfpack != null) {
			Map<Integer, WaveMeasure> traces = new HashMap<>();
			for (WaveformData wfd : e.wfpack.lastFrames()) {
				if (wfd.channel < scope.getChannelsNumber()) {
					traces.put(wfd.channel, toMeasure(wfd));
				}
			}
			IScopeChannels chs = scope.getScopeChannels();
			for (MeasureModel.Elem el : sel) {
				measure(e, el, traces, chs, r);
			}
		}
		last = r;
		for (Consumer<MeasureResult> o : listeners) {
			o.accept(r);
		}
		scope.getPropertyChangeSupport().firePropertyChange("refresh_MeasureResult", null, r);
		return r;
	}

	private void measure(WaveformPackageEvent e, MeasureModel.Elem el, Map<Integer, WaveMeasure> traces,
			IScopeChannels chs, MeasureResult r) {
		IScopeChannel ch = chs.get(el.channel);
		WaveMeasure wm = traces.get(el.channel);
		if (el.type.isDelay()) {
			int to = MeasureT.delayTarget(el.channel);
			boolean support = el.channel == 0 ? chs.isSupportDelay1_2() : chs.isSupportDelay3_4();
			WaveMeasure wt = traces.get(to);
			double d = support && wm != null && wt != null ? wm.getDelayTo(wt) : Double.NaN;
			r.put(el, d, Double.isNaN(d) ? "?" : UnitConversionUtil.getSimplifiedTimebaseLabel_mS(d));
			return;
		}
		if (!ch.isDisplay() || wm == null) {
			r.put(el, Double.NaN, "?");
			return;
		}
		double v;
		String s;
		switch (el.type) {
		case Frequency:
			v = wm.getFrequency_Hz();
			s = e.getFrequency(el.channel);
			break;
		case Average:
			v = el.channel < e.statistic_averages.size() ? e.statistic_averages.get(el.channel) : wm.getMean();
			s = ch.getValueLabelFor(v);
			break;
		default:
			v = wm.get(el.type);
			s = label(el.type, v, ch);
		}
		r.put(el, v, s);
	}

	private static String label(MeasureT t, double v, IScopeChannel ch) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return "?";
		}
		switch (t.unit) {
		case V:
			return ch.getValueLabelFor(v);
		case S:
			return UnitConversionUtil.getSimplifiedTimebaseLabel_mS(v);
		case Hz:
			return UnitConversionUtil.getSimplifiedFrequencyLabel_Hz(v);
		default:
			return String.format("%.1f%%", v);
		}
	}

	/** the frame in ms and mV: x pixels times the pixel time, 16-bit points at the V/div the frame was taken with. */
	private WaveMeasure toMeasure(WaveformData wfd) {
		IScopeChannel ch = scope.getScopeChannels().get(wfd.channel);
		double mvdiv = ch.getVoltValue();
		int vb = wfd.before_stop_scale_index;
		if (vb >= 0 && vb != ch.getScaleIndex()) {
			mvdiv *= scope.getScopeOptions().ratioOfVoltagebase(vb, ch.getScaleIndex()).doubleValue();
		}
		double pt = scope.getScopeAcquisition().getPixelTime_mS();
		int n = Math.min(wfd.xpoints.length, wfd.data_without_offset_16bits.length);
		double[] t = new double[n], v = new double[n];
		//several samples may share a pixel: spread them evenly over the pixels of the frame.
		double gap = n > 1 ? (wfd.xpoints[n - 1] - wfd.xpoints[0]) / (double) (n - 1) : 1;
		for (int i = 0; i < n; i++) {
			t[i] = (wfd.xpoints[0] + i * gap) * pt;
			v[i] = wfd.data_without_offset_16bits[i] / ADC16_PER_DIV * mvdiv;
		}
		return new WaveMeasure(t, v);
	}
}
