/*
 * Holds the option lists and allowed index ranges of a scope model, plus shared arithmetic. Sample
 * rate, full-screen size, the slow-scan test and the zero-point range are left to subclasses. The
 * lists are public fields assigned by subclasses. The ranges sit in private fields behind getters,
 * and setDeepMemoryMax clamps against DEEP. ratio and getVoltagesBDRatioBetween both go through
 * divide, so ratios that divide exactly stay exact.
 */
package vds.impl.device;

import instr.context.scope.IScopeOptions;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * 机器参数：通道数，存储深度、探头倍率、电压档、时基、FFT 频率档的列表及可选范围，采样率与满屏点数。
 */
public abstract class MachineInfo {

	/** 解码总线数 */
	public static final int BUSES_NUMBER = 2;
	/** 屏幕横向格数 */
	public static final int HORIZONTAL_DIVS = 20;

	public List<IScopeOptions.DeepMemoryItem> DEEP;
	public List<IScopeOptions.ProbeItem> ProbeMulties;
	public List<IScopeOptions.VoltagebaseItem> intVOLTAGE;
	/** 可选电压档的最小、最大索引 */
	public int voltageMin, voltageMax;
	public List<IScopeOptions.TimebaseItem> TIMEBASE;
	public List<IScopeOptions.FFTFreqbaseItem> FFTTimeBases;

	private int channelNumbers;
	private int deepMemoryMin, deepMemoryMax;
	private int timeBaseMin, timeBaseMax;

	/**
	 * 通道采样配置：1 个通道 0，2 个通道 1，更多 2；没有通道时返回 -1。
	 * 
	 * @param sampleType 打开的通道数或采样类型(1/2/4)
	 */
	public static int getChannelSampleType(int sampleType) {
		// Zero or a negative count means no channel is on; any count above 2, such as 3 or 4, maps
		// to configuration 2.
		if (sampleType <= 0) {
			return -1;
		}
		if (sampleType == 1) {
			return 0;
		}
		if (sampleType == 2) {
			return 1;
		}
		return 2;
	}

	public int getChannelNumbers() {
		return channelNumbers;
	}

	protected void setChannelNumbers(int n) {
		this.channelNumbers = n;
	}

	public int getBusesNumbers() {
		return BUSES_NUMBER;
	}

	public int getDeepMemoryMin() {
		return deepMemoryMin;
	}

	protected void setDeepMemoryMin(int idx) {
		this.deepMemoryMin = idx;
	}

	public int getDeepMemoryMax() {
		return deepMemoryMax;
	}

	/** 限制在存储深度列表内 */
	public void setDeepMemoryMax(int idx) {
		// With a null DEEP only the lower bound applies. Against a list of 5, index 9 becomes 4;
		// an empty list or a negative index gives 0.
		if (DEEP != null && idx >= DEEP.size()) {
			idx = DEEP.size() - 1;
		}
		this.deepMemoryMax = Math.max(idx, 0);
	}

	public int getTimebaseMin() {
		return timeBaseMin;
	}

	protected void setTimeBaseMin(int idx) {
		this.timeBaseMin = idx;
	}

	public int getTimebaseMax() {
		return timeBaseMax;
	}

	protected void setTimeBaseMax(int idx) {
		this.timeBaseMax = idx;
	}

	/** 该时基是否处于慢扫描(滚动)模式 */
	public abstract boolean isSlowMove(int tb);

	/** 时基 a 的值与时基 b 的值之比 */
	public BigDecimal ratio(int a, int b) {
		// Example: timebase values 0.002 and 0.001 give a ratio of 2.
		return divide(TIMEBASE.get(a).value, TIMEBASE.get(b).value);
	}

	/** 电压档 a 的值与电压档 b 的值之比 */
	public BigDecimal getVoltagesBDRatioBetween(int a, int b) {
		return divide(BigDecimal.valueOf(intVOLTAGE.get(a).value), BigDecimal.valueOf(intVOLTAGE.get(b).value));
	}

	/** 能除尽时给出精确值，否则保留 16 位有效数字 */
	protected static BigDecimal divide(BigDecimal a, BigDecimal b) {
		try {
			// Exact division throws ArithmeticException for a non-terminating result such as 1/3.
			// That case is redone under DECIMAL64 (16 digits, half-even), giving
			// 0.3333333333333333, while 1/4 stays exactly 0.25. A zero divisor throws in both
			// attempts.
			return a.divide(b);
		} catch (ArithmeticException e) {
			return a.divide(b, MathContext.DECIMAL64);
		}
	}

	/** 零点可移动的半范围(像素) */
	public abstract int getPos0HalfRange(int chCount, int mVperDiv);

	/** 按时基索引排列的采样率(精度 8 位) */
	public abstract SampleRate[] getSampleRate(int cnf, int dm);

	/** 某一配置下的采样率 */
	public abstract SampleRate getSampleRate(int cnf, int dm, int tb, int prec);

	/** 满屏(20 格)的采样点数 */
	public abstract int getFullScreen(int cnf, int dm, int tb);

	public abstract int getFullScreen(int cnf, int dm, int tb, int prec);
}
