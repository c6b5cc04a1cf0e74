package owon.vds.extension.measure;

import java.util.LinkedHashMap;
import java.util.Map;

import owon.vds.base.function.measure.MeasureModel;

/**
 * The values of the selected measurements for one waveform package, in the
 * order of the selection: the value in its unit (mV, ms, Hz, %; NaN when the
 * trace cannot give it) and the text to show.
 */
public class MeasureResult {
	private final Map<MeasureModel.Elem, Double> values = new LinkedHashMap<>();
	private final Map<MeasureModel.Elem, String> labels = new LinkedHashMap<>();

	void put(MeasureModel.Elem e, double value, String label) {
		values.put(e, value);
		labels.put(e, label);
	}

	/** NaN when the measurement is not in this result or not available. */
	public double getValue(MeasureModel.Elem e) {
		Double v = values.get(e);
		return v == null ? Double.NaN : v;
	}

	/** "?" when the measurement is not in this result. */
	public String getLabel(MeasureModel.Elem e) {
		String s = labels.get(e);
		return s == null ? "?" : s;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (MeasureModel.Elem e : values.keySet()) {
			sb.append(e).append('=').append(labels.get(e)).append("; ");
		}
		return sb.toString();
	}
}
