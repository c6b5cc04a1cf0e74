/*
 * A base for machine types. It holds the MachineInfo passed to the constructor and answers the
 * feature queries with fixed defaults that a subclass may override. Subclasses can also store a
 * maximum sample rate and compute frequencies from hardware counter readings. toString returns
 * name().
 */
package vds.impl.device;

import java.math.BigDecimal;

/**
 * 机型的公共部分：持有 MachineInfo，给出默认的功能开关和频率计算。
 */
public abstract class AbsMacType implements MachineType {

	private final MachineInfo mi;
	/** 全部通道打开时的最高采样率(Sa/s) */
	private int maxSampleRateWhenChannelsOn;

	public AbsMacType(MachineInfo mi) {
		this.mi = mi;
	}

	@Override
	public MachineInfo getMachineInfo() {
		return mi;
	}

	protected void setMaxSampleRateWhenChannelsOn(int sampleRate) {
		this.maxSampleRateWhenChannelsOn = sampleRate;
	}

	/**
	 * 硬件频率计在参考时钟的 ref 个周期内数到被测信号的 base 个周期：频率 = 参考时钟 / ref * base。
	 * 采样率不低于 threshold (Hz) 时参考时钟为 divUpper，否则为 divLower (Hz)。
	 * 
	 * @return 频率(Hz)；ref 不为正或计数无效时返回 0
	 */
	protected double doHandleFrequencyCompute(float base, float ref, BigDecimal sampleRate_kHz, int threshold,
			int divUpper, int divLower) {
		// !(ref > 0) also rejects a NaN ref, since any comparison with NaN is false.
		if (!(ref > 0) || Float.isNaN(base) || Float.isInfinite(base) || Float.isInfinite(ref)) {
			return 0;
		}
		double sr_Hz = sampleRate_kHz == null ? 0 : sampleRate_kHz.doubleValue() * 1000;
		// E.g. 500 kHz gives 500000 Hz, and with threshold 100000 that picks divUpper; a null rate
		// counts as 0 Hz and picks divLower unless threshold is at most 0.
		double clock = sr_Hz >= threshold ? divUpper : divLower;
		// E.g. clock 100000000, ref 1000000 and base 1000 give 100000 Hz.
		return clock / ref * base;
	}

	@Override
	public boolean isExtTrgSupport() {
		return false;
	}

	@Override
	public boolean isVideoTrgSupport() {
		return true;
	}

	@Override
	public boolean isMultiIOSupport() {
		return false;
	}

	@Override
	public boolean isPhosphorOn() {
		return false;
	}

	@Override
	public boolean isSupportNetwork() {
		return false;
	}

	@Override
	public boolean passSlowOnNoneSlowTimebase() {
		return false;
	}

	@Override
	public boolean isTrgEdgeMiddleSupport() {
		return false;
	}

	@Override
	public String toString() {
		return name();
	}
}
