/*
 * Bundles one waveform package with per-channel frequencies, per-channel ADC averages and a sample
 * rate in MHz. Frequencies are read only as display labels through getFrequency, and toString
 * renders the event as JSON.
 */
package instr.context.scope.event;

import instr.context.scope.data.IWaveformPackage;
import instr.context.util.GsonUtil;

import java.util.List;

import owon.vds.base.util.format.UnitConversionUtil;

/**
 * WaveformPackage and packet related-data bundled together.<br>
 */
public class WaveformPackageEvent {

	/**
	 * Transient, so the JSON from toString leaves the package out.
	 */
	public transient IWaveformPackage wfpack;

	public List<Double> statistic_averages;
	public double sample_rate_MHz;
	private List<Double> frequencies;

	public WaveformPackageEvent(
		IWaveformPackage wfpack,
		List<Double> frequencies,
		List<Double> averages_adc,
		double sample_rate_MHz
	) {
		this.frequencies = frequencies;
		this.wfpack = wfpack;
		this.statistic_averages = averages_adc;
		this.sample_rate_MHz = sample_rate_MHz;
	}

	/**
	 * Indexes frequencies by channel, so the channel must lie within the list; 2 Hz or less, e.g.
	 * 1.5, gives "<2Hz", and higher values go to the unit formatter.
	 */
	public String getFrequency(int channel) {
		Double hz = frequencies.get(channel);
		String freq;
		if (hz <= 2) {
			freq = "<2Hz";
		} else {
			freq = UnitConversionUtil.getSimplifiedFrequencyLabel_Hz_hwfreq(hz);
		}
		return freq;
	}

	@Override
	public String toString() {
		return GsonUtil.toJson(this);
	}
}
