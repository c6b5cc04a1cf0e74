/*
 * Builds a WaveformPackageEvent from a decoded package. It carries one frequency per channel
 * detail, averages scaled by each channel's volt value for channels the scope has, and the sample
 * rate before stop.
 */
package vds.impl.scope.pack;

import instr.context.scope.event.WaveformPackageEvent;

import java.util.List;
import java.util.stream.Collectors;

import vds.impl.scope.Scope_CC;

public class PackageUtil {
	/**
	 * 由协议数据包生成波形包事件（各通道频率、平均值及采样率）
	 */
	public static WaveformPackageEvent createEventForPackage(ProtocolPackage pp, Scope_CC scope) {

		List<Double> frequencies = pp.getChannelDetails().stream().map(cd -> {
			HardwareFrequency freq = cd.freq;
			// Computed in double, so a zero freq_ref yields infinity or NaN instead of throwing;
			// clock 100000000, ref 1000000, base 50 gives 5000.0.
			return (pp.status_before_stop.clock / (double) freq.freq_ref) * freq.freq_base;
		}).collect(Collectors.toList());

		// 各个通道的平均值
		List<Double> statistic_averages = pp.getChannelDetails().stream()
				.filter(cd -> cd.channel < scope.getChannelsNumber()).map(cd -> {
					// 刻度 mv
					int voltValue = scope.getScopeChannels().get(cd.channel).getVoltValue();
					// 原始垂直位移（屏幕格式）
					double avg = (cd.statistic.average / (double) ADC_16bit_PER_DIV - cd.before_stop_offset)
							* voltValue;
					return avg;
				}).collect(Collectors.toList());

		WaveformPackageImpl wp = new WaveformPackageImpl(pp, scope);

		WaveformPackageEvent event = new WaveformPackageEvent(wp, frequencies, statistic_averages,
				pp.status_before_stop.sample_rate);
		return event;
	}

	/**
	 * 6400 raw ADC counts make one vertical division.
	 */
	private static final int ADC_16bit_PER_DIV = 100 * 64;
}
