/*
 * Describes the settings a scope display can choose from: memory depths, probe ratios, voltage
 * scales, timebases and FFT frequency scales, each an ordered list of items that pair a real value
 * with a display label. Implementations supply the lists, their index limits, ratios between
 * entries and the slow-move test, and callers mostly keep indices. Default methods map a label to
 * its index by case-insensitive search and an index back to its item. They also combine a voltage
 * scale with a probe ratio and turn a timebase index plus a pixel offset from centre into a
 * millisecond trigger-position label.
 */
package instr.context.scope;

import instr.context.util.FunctionUtil;

import java.math.BigDecimal;
import java.util.List;

import owon.vds.base.util.bean.MinMax;
import owon.vds.base.util.format.UnitConversionUtil;

/** 绘图需要的参数(或选项). */
public interface IScopeOptions {

	/**
	 * Item constructors have package access, so code outside this package builds items through
	 * these static factories.
	 */
	static DeepMemoryItem createDeepMemoryItem(final int value, final String label) {
		return new DeepMemoryItem(value, label);
	}

	/**
	 * The timebase value arrives as a decimal string and is parsed exactly into a BigDecimal; a
	 * malformed string makes the constructor throw NumberFormatException.
	 */
	static TimebaseItem createTimebaseItem(final String value, final String label) {
		return new TimebaseItem(value, label);
	}

	static VoltagebaseItem createVoltagebaseItem(final int value, final String label) {
		return new VoltagebaseItem(value, label);
	}

	static ProbeItem createProbeItem(final String value, final String label) {
		return new ProbeItem(value, label);
	}

	static FFTFreqbaseItem createFFTFreqbaseItem(final BigDecimal value, final String label) {
		return new FFTFreqbaseItem(value, label);
	}

	/** 可选择的存储深度 */
	List<DeepMemoryItem> getDeepMemorys();

	/** 最大可设置的存储深度 */
	void setDeepMemoryMax(int dMax);

	int getDeepMemoryMax();

	int getDeepMemoryMin();

	/** 可选择的探头倍率（1X 10X 100X 等） */
	List<ProbeItem> getProbes();

	/** 可选择的电压档位（5V 2V 1V 等） */
	List<VoltagebaseItem> getVoltagebases();

	/** 可选择的电压档位中最小值的索引 */
	int getVoltageScaleMin();

	/** 可选择的电压档位中最大值的索引 */
	int getVoltageScaleMax();

	/** 可选择的时间档位（5ns 100ns 2us 1ms 1s等） */
	List<TimebaseItem> getTimebases();

	/** 可选择的时间档位中最小值的索引 */
	int getTimeBaseMin();

	/** 可选择的时间档位中最大值的索引 */
	int getTimeBaseMax();

	/** 可选择的频率（1K 2K 5K 100K 等） */
	List<FFTFreqbaseItem> getFFTFreqbases();

	/** 按标签查找时基索引 */
	default int getTimebase(final String label) {
		// Writes the requested label to standard error before every lookup.
		System.err.println("timebase:" + label);
		// Returns an index, not the item: the list is searched in order for the first item whose
		// label equals the argument ignoring case, so "1ms" matches "1MS". The int overload
		// further down maps an index back to its item.
		return FunctionUtil.firstMatchedIndexOrError(getTimebases(), i -> i.label.equalsIgnoreCase(label));
	}

	/** 按标签查找电压档索引 */
	default int getVoltagebase(final String label) {
		return FunctionUtil.firstMatchedIndexOrError(getVoltagebases(), i -> i.label.equalsIgnoreCase(label));
	}

	/** 按标签查找存储深度索引 */
	default int getDeepMemory(final String label) {
		return FunctionUtil.firstMatchedIndexOrError(getDeepMemorys(), i -> i.label.equalsIgnoreCase(label));
	}

	/** 按标签查找探头倍率索引 */
	default int getProbe(final String label) {
		return FunctionUtil.firstMatchedIndexOrError(getProbes(), i -> i.label.equalsIgnoreCase(label));
	}

	/** 按标签查找频率索引 */
	default int getFFTFreqbase(final String label) {
		return FunctionUtil.firstMatchedIndexOrError(getFFTFreqbases(), i -> i.label.equalsIgnoreCase(label));
	}

	/** 某个时基是否处于slowmove状态 */
	boolean isOnSlowMoveTimebase(int idx_timebase);

	/**
	 * 返回某个时基索引的值，相对另一个时基索引的值的比例
	 */
	BigDecimal ratioOfTimebase(int idx_tb1, int idx_tb2);

	/**
	 * 返回某个电压档索引的值，相对另一个电压档索引的值的比例
	 */
	BigDecimal ratioOfVoltagebase(int idx_vb1, int idx_vb2);

	/** 获取屏幕中央, pos0的波形字size */
	int getPos0HalfRange(int vbIndex);

	static class DeepMemoryItem {
		DeepMemoryItem(final int value, final String label) {
			this.value = value;
			this.label = label;
		}

		/** the real value */
		public final int value;
		/** 用于显示到UI上的标签 */
		public final String label;

		@Override
		public String toString() {
			return label;
		}

	}

	static class TimebaseItem {
		TimebaseItem(final String value, final String label) {
			this.value = new BigDecimal(value);
			this.label = label;
		}

		/** the real value of timebase */
		public final BigDecimal value;
		/** 用于显示到UI上的标签 */
		public final String label;

		@Override
		public String toString() {
			return label;
		}
	}

	static class VoltagebaseItem {
		VoltagebaseItem(final int value, final String label) {
			this.value = value;
			this.label = label;
		}

		/** the real value */
		public final int value;
		/** 用于显示到UI上的标签 */
		public final String label;

		@Override
		public String toString() {
			return label;
		}
	}

	static class ProbeItem {
		ProbeItem(final String value, final String label) {
			// Probe ratios are parsed from strings the same way as timebases, with the same
			// NumberFormatException on bad input.
			this.value = new BigDecimal(value);
			this.label = label;
		}

		/** the real value for probe */
		public final BigDecimal value;
		/** 用于显示到UI上的标签 */
		public final String label;

		@Override
		public String toString() {
			return label;
		}
	}

	static class FFTFreqbaseItem {
		FFTFreqbaseItem(final BigDecimal value, final String label) {
			this.value = value;
			this.label = label;
		}

		/** the real value for frequency base */
		public final BigDecimal value;
		/** 用于显示到UI上的标签 */
		public final String label;

		@Override
		public String toString() {
			return label;
		}
	}

	/** 平均次数最小值 */
	static final int MinAverageSampleTimes = 1;
	/** 平均次数最大值 */
	static final int MaxAverageSampleTimes = 128;

	/** 电压档值乘以探头倍率 */
	default int getVoltageForProbe(final int probe, final int vbIdx) {
		// The probe ratio is truncated by intValue before multiplying, so a scale value of 500
		// with a ratio of 10 gives 5000; both indices go straight to List.get and throw
		// IndexOutOfBoundsException when out of range.
		return getVoltagebases().get(vbIdx).value * getProbes().get(probe).value.intValue();
	}

	/** 获取存储深度 */
	public default DeepMemoryItem getDeepMemory(int dmIdx) {
		return getDeepMemorys().get(dmIdx);
	}

	/** 获取探头倍率 */
	public default ProbeItem getProbe(int pbIdx0) {
		return getProbes().get(pbIdx0);
	}

	/** 获取电压档 */
	public default VoltagebaseItem getVoltagebase(int vbidx) {
		return getVoltagebases().get(vbidx);
	}

	/** 获取时间档 */
	public default TimebaseItem getTimebase(int tbidx) {
		return getTimebases().get(tbidx);
	}

	/** 平均次数的范围 */
	default MinMax getAvgTimesRange() {
		// Returns a new MinMax on each call, built from the interface constants, so the range is
		// always 1 to 128.
		return new MinMax(MinAverageSampleTimes, MaxAverageSampleTimes);
	}

	/** 水平触发点滑动时的文本标签。 */
	public default String getHTPLabel(int tbidx, int htpPixsFromCenter) {
		// time per div / 50, times pixel offset, scaled by 1000 for the mS label
		final BigDecimal bdtb = getTimebases().get(tbidx).value;
		// Dividing by 50 always ends in a finite decimal, so BigDecimal.divide without a scale
		// does not throw. Example: value 0.001 and 25 pixels give 0.00002, then 0.0005, then 0.5,
		// which goes to the mS label formatter.
		final double hv = bdtb.divide(BigDecimal.valueOf(50)).multiply(BigDecimal.valueOf(htpPixsFromCenter)).multiply(BigDecimal.valueOf(1000)).doubleValue();
		return UnitConversionUtil.getSimplifiedTimebaseLabel_mS(hv);
	}

	public default String getHTPLabel(int tbidx, int htpPixsFromCenter, double offset) {
		// time per div / 50, times pixel offset, scaled by 1000 for the mS label
		final BigDecimal bdtb = getTimebases().get(tbidx).value;
		// Same value as the two-argument version, with offset added after the conversion to
		// double, so offset must already be in milliseconds.
		final double hv = bdtb.divide(BigDecimal.valueOf(50)).multiply(BigDecimal.valueOf(htpPixsFromCenter)).multiply(BigDecimal.valueOf(1000)).doubleValue() + offset;
		return UnitConversionUtil.getSimplifiedTimebaseLabel_mS(hv);
	}

}
