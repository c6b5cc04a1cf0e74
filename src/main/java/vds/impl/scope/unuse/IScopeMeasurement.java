/*
 * Declares a measurement contract. Waveforms arrive as groups, either pushed to a Consumer by the
 * fetch methods or written into a caller-supplied group by readWaveform. Each waveform can then be
 * measured against a list of enabled flags, which yields a MeasurementGroup of results. autoSetup
 * completes asynchronously through a Future.
 */
package vds.impl.scope.unuse;

import java.nio.ShortBuffer;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Consumer;

public interface IScopeMeasurement {

	public static enum EScopeMeasurementFunction {
		RiseTime,
		FallTime,
		Frequency,
		Period,
		VoltageRms,
		VoltagePeakToPeak,
		VoltageMaximum,
		VoltageMinimum,
		VoltageHigh,
		VoltageLow,
		VoltageAverage,
		WidthNegative,
		WidthPositive,
		DutyCycleNegative,
		DutyCyclePositive,
		Amplitude,
		VoltageCycleRms,
		VoltageCycleAverage,
		Overshoot,
		Preshoot;
	}

	/**
	 * Both fields are package-private, so only code in this package can set or read them.
	 */
	public static class MeasurementResult {
		boolean done;
		double result;
	}

	public static class WaveformDetail {
		/**
		 * 全采集数据点长度
		 */
		long fullScreenLength;

		/**
		 * 不完整的慢速移动数据点数
		 */
		long slowMoveLength;

		double frequency;

		/**
		 * 0: 不插值
		 * <br>n > 0: 插值点数
		 */
		int fpgaInterpolation;

		/**
		 * 0: 不插值
		 * <br>n > 0: 插值点数
		 */
		double cpuInterpolation;

		long pullTriggerLength;
	}

	public interface IWaveform {

		/**
		 * 
		 * @return 采集的通道
		 */
		int channel();

		boolean available();

		ShortBuffer elements();

		WaveformDetail detail();

    double get(int index);

  }

	/**
	 * Groups are plain Lists, so callers index and iterate them with the usual List methods.
	 */
	public interface WaveformGroup2 extends List<IWaveform> {

	}

	public interface MeasurementGroup extends List<MeasurementResult> {

	}

	public int count();

	public void initiate();

	/**
	 * 
	 * @return a future to fetch the result.
	 */
	public Future<Boolean> autoSetup();

	public void fetchWaveform(Consumer<WaveformGroup2> consumer);

	public void readWaveform(WaveformGroup2 destination);

	public void fetchMemoryWaveform(Consumer<WaveformGroup2> consumer);

	/**
	 * The interface does not fix how the enabled flags line up with the entries of the returned
	 * group.
	 */
	public MeasurementGroup readWaveformMeasurement(
			List<Boolean> enabled, IWaveform waveform);
}
