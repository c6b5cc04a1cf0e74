/*
 * Hides channels while the FFT is on and restores them when it goes off. The restore uses the
 * display state that ScopeChannels stores on the first hide, and storedBeforeFFT tracks whether
 * that state is current. FFT timebase queries are forwarded to FFTControl.
 */
package vds.impl.scope.delegate;

import instr.context.scope.IScopeChannel;
import instr.context.scope.delegate.FFTDelegate;

import java.math.BigDecimal;

import owon.vds.base.util.Pref;

import vds.impl.scope.ScopeChannels;
import vds.impl.scope.Scope_CC;

/**
 * FFT 开关时对通道显示的处理，并把开关交给 Scope_CC 发出。
 */
public final class DefaultFFTDelegate implements FFTDelegate {
	private Scope_CC cc;
	/** FFT 打开前各通道的显示已存入 ScopeChannels */
	private boolean storedBeforeFFT;

	public DefaultFFTDelegate(Scope_CC cc) {
		this.cc = cc;
	}

	/** 只显示 bitpara_chs 中置位的通道(bit0 为 CH1)，第一次调用时记下原来的显示 */
	@Override
	public void preSetChannelsForFFT(int bitpara_chs) {
		ScopeChannels chs = (ScopeChannels) cc.getScopeChannels();
		// Storing happens only on the first call, so a source change while the FFT is on does not
		// overwrite the original display.
		if (!storedBeforeFFT) {
			chs.storeChannelsDisplaybeforeFFT();
			storedBeforeFFT = true;
		}
		for (IScopeChannel ch : chs.getChannels()) {
			// Example: mask 0b10 leaves only the channel numbered 1 on.
			ch.setOnWithoutSync((bitpara_chs & (1 << ch.getNumber())) != 0);
		}
	}

	/** 关闭时恢复 FFT 前的通道显示 */
	@Override
	public void ontFFTSwitch(boolean fft_on, int conf_timebase_idx) {
		if (!fft_on && storedBeforeFFT) {
			((ScopeChannels) cc.getScopeChannels()).recoverChannelsDisplayfromNonFFT();
			storedBeforeFFT = false;
		}
		cc.ontFFTSwitch(fft_on, conf_timebase_idx);
	}

	/** FFT 打开时, 各通道的开关存为 FFT 前的显示(在通道之后保存) */
	public void persistChannelsBeforeFFT(Pref p) {
		if (storedBeforeFFT) {
			ScopeChannels chs = (ScopeChannels) cc.getScopeChannels();
			for (IScopeChannel ch : chs.getChannels()) {
				// Writes the pre-FFT state under each channel's .on key, so this must run after
				// the channels' own save for its values to stand.
				p.persistBoolean(ch.getName() + ".on", chs.isDisplayBeforeFFT(ch.getNumber()));
			}
		}
	}

	/** 设置重新载入后，FFT 前保存的通道显示不再有效 */
	public void forgetChannelsBeforeFFT() {
		storedBeforeFFT = false;
	}

	@Override
	public int getFFTTimebaseIdx() {
		return cc.getFFTControl().getFFTTimebaseIndex();
	}

	@Override
	public BigDecimal getBDFFTTimeBases() {
		return cc.getFFTControl().getFFTTimebaseBD();
	}
}
