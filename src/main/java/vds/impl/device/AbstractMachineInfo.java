/*
 * Builds per-model lookup tables of sample rate and full-screen point count. They come from the
 * depth and timebase lists and the per-configuration maximum rates that a subclass fills in.
 * fillSampleRates walks every configuration, depth and timebase. For each it computes the rate
 * with computeSampleRate and the matching point count with fullScreen, and stores both in arrays
 * indexed [cnf][deep][tb]. The table getters read those arrays, while the four-argument variants
 * recompute on demand; all of them pass the configuration through restrictCnf first.
 */
package vds.impl.device;

import java.math.BigDecimal;

/**
 * 由子类填写的机型数据生成采样率表和满屏点数表。
 * 子类在构造函数中设好各列表与 channelMaxSampleRate 后调用 makeupOthers()/fillSampleRates()。
 */
public abstract class AbstractMachineInfo extends MachineInfo {

	public SampleRate ADC_CLOCK_SampleRate;
	/** 按通道采样配置(cnf)排列的最高采样率 */
	public SampleRate[] channelMaxSampleRate;
	/** 慢扫描起始时基的标签 */
	public String SlowMoveTimebase;
	public int SlowMoveIdx;
	public int sampling_configuration_count;
	/** [cnf][deep][tb] */
	public SampleRate[][][] SampleRates;
	/** [cnf][deep][tb] */
	public int[][][] FullScreenData;

	/** SlowMoveTimebase 在时基列表中的索引，找不到时为列表长度(没有慢扫描) */
	public int getSlowMoveIdx() {
		// The label match ignores case; when nothing matches, the list size is returned, which no
		// timebase index reaches.
		for (int i = 0; i < TIMEBASE.size(); i++) {
			if (TIMEBASE.get(i).label.equalsIgnoreCase(SlowMoveTimebase)) {
				return i;
			}
		}
		return TIMEBASE.size();
	}

	@Override
	public boolean isSlowMove(int tb) {
		// Reads the stored SlowMoveIdx field rather than calling getSlowMoveIdx(); while the field
		// is 0, every timebase counts as slow.
		return tb >= SlowMoveIdx;
	}

	/**
	 * 采样率 = min(最高采样率, 存储深度 / (20 格 × 时基))，满屏点数 = 采样率 × 20 格 × 时基。
	 */
	public void fillSampleRates() {
		// SampleRates and FullScreenData must already be allocated to at least
		// [sampling_configuration_count][DEEP.size()][TIMEBASE.size()], or the stores throw
		// ArrayIndexOutOfBoundsException.
		for (int cnf = 0; cnf < sampling_configuration_count; cnf++) {
			for (int dm = 0; dm < DEEP.size(); dm++) {
				for (int tb = 0; tb < TIMEBASE.size(); tb++) {
					SampleRate sr = computeSampleRate(cnf, dm, tb, 0);
					SampleRates[cnf][dm][tb] = sr;
					FullScreenData[cnf][dm][tb] = fullScreen(sr, tb);
				}
			}
		}
	}

	private SampleRate computeSampleRate(int cnf, int dm, int tb, int prec) {
		BigDecimal screen = TIMEBASE.get(tb).value.multiply(BigDecimal.valueOf(HORIZONTAL_DIVS));
		// Example: a depth of 10000 points at timebase 0.001 gives 10000 / (0.001 × 20) = 500000;
		// that value is then capped by the configuration's maximum rate.
		SampleRate byDeep = new SampleRate(divide(BigDecimal.valueOf(DEEP.get(dm).value), screen));
		return getSampleRateMax(cnf, prec).min(byDeep);
	}

	private int fullScreen(SampleRate sr, int tb) {
		BigDecimal screen = TIMEBASE.get(tb).value.multiply(BigDecimal.valueOf(HORIZONTAL_DIVS));
		// intValue truncates any fraction; e.g. 1000000000 Sa/s over a screen of 0.00002 gives
		// 20000 points.
		return sr.getBDValue_Hz().multiply(screen).intValue();
	}

	/** 没有的配置取最后一个(通道数少的机型没有四通道配置) */
	private int restrictCnf(int cnf) {
		if (cnf < 0) {
			return 0;
		}
		// With 2 configurations, cnf 2 (four channels) becomes 1, and -1 (no channel) becomes 0.
		return Math.min(cnf, sampling_configuration_count - 1);
	}

	@Override
	public SampleRate[] getSampleRate(int cnf, int dm) {
		// Returns the stored row itself, so a caller writing into it changes the table.
		return SampleRates[restrictCnf(cnf)][dm];
	}

	@Override
	public SampleRate getSampleRate(int cnf, int dm, int tb, int prec) {
		return computeSampleRate(restrictCnf(cnf), dm, tb, prec);
	}

	@Override
	public int getFullScreen(int cnf, int dm, int tb) {
		return FullScreenData[restrictCnf(cnf)][dm][tb];
	}

	@Override
	public int getFullScreen(int cnf, int dm, int tb, int prec) {
		return fullScreen(getSampleRate(cnf, dm, tb, prec), tb);
	}

	/** 精度 prec(0: 8 位，1: 12 位，2: 14 位)下配置 cnf 的最高采样率 */
	protected SampleRate getSampleRateMax(int cnf, int prec) {
		return channelMaxSampleRate[restrictCnf(cnf)];
	}

	/** 按通道数选择零点半范围的计算 */
	@Override
	public int getPos0HalfRange(int chCount, int mVperDiv) {
		if (chCount <= 2) {
			return getPos0HalfRange_for2(mVperDiv);
		}
		return getPos0HalfRange_for4(mVperDiv);
	}

	/** 两通道机型，默认同四通道的计算 */
	protected int getPos0HalfRange_for2(int mVperDiv) {
		return getPos0HalfRange_for4(mVperDiv);
	}

	/** 四通道机型：每格 50mV 及以下 ±2V，500mV 及以下 ±20V，其上 ±40V，换算为像素(25 像素/格) */
	protected int getPos0HalfRange_for4(int mVperDiv) {
		int d = 1000;
		if (mVperDiv <= 50)
			d *= 2;
		else if (mVperDiv <= 500)
			d *= 20;
		else
			d *= 40;
		// mVperDiv must be positive, since 0 throws ArithmeticException. The integer division
		// truncates before scaling: 100 mV gives 20000 / 100 × 25 = 5000, and 3 mV gives 666 × 25
		// = 16650.
		return d / mVperDiv * 25;
	}
}
