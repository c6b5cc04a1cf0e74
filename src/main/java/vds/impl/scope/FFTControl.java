/*
 * Keeps the FFT settings that the rest of the program reads through IFFTControl. They are loaded
 * and saved through Pref, with indices clamped on the way in. Turning the FFT on or changing its
 * source goes through DefaultFFTDelegate, which hides the other channels and passes the switch to
 * Scope_CC. Source changes also post a MathChangeEvent. The vertical scale index is checked
 * against the dB or Vrms table that fftvaluetype picks, so the type must be set before the index.
 */
package vds.impl.scope;

import instr.context.scope.IFFTControl;
import instr.context.scope.IScopeOptions;
import instr.context.scope.event.MathChangeEvent;

import java.math.BigDecimal;

import owon.vds.base.util.Pref;

import vds.impl.command.Submitable;
import vds.impl.scope.delegate.DefaultFFTDelegate;

/**
 * FFT 设置：开关、信源通道、窗函数、FFT 时基(频率档)、纵轴类型(Vrms/dB)及其档位。
 * 开关和信源的改变以 MathChangeEvent 交给命令处理器发给设备。
 */
public class FFTControl implements IFFTControl {

	private final Scope_CC cc;
	private final ScopeAcquisition acq;
	private final DefaultFFTDelegate fftd;
	private final IScopeOptions scopeOptions;

	private boolean fftOn;
	private int fftchl;
	private int fftwnd;
	/** FFT 频率档(IScopeOptions.getFFTFreqbases)的索引 */
	private int fftTimebaseIndex;
	/** 0: Vrms，1: dB */
	private int fftvaluetype;
	private int fftscaleIdx;
	/**
	 * setFftscaleIdx keeps this equal to the table entry at fftscaleIdx, while setFftscale writes
	 * it directly.
	 */
	private double fftscale = SCALES_VALUE[0];
	private int channelsNumber;

	public FFTControl(Scope_CC cc, ScopeAcquisition acq, DefaultFFTDelegate fftd, IScopeOptions scopeOptions) {
		this.cc = cc;
		this.acq = acq;
		this.fftd = fftd;
		this.scopeOptions = scopeOptions;
		this.channelsNumber = cc.getChannelsNumber();
	}

	/** 载入设置；FFT 总是关闭启动 */
	public void load(Pref p, int chCount) {
		// The channel count is updated first because restrictChannel checks against it.
		channelsNumber = chCount;
		fftOn = false;
		// Drops any display state stored before an earlier FFT, since the FFT starts off after a
		// reload.
		fftd.forgetChannelsBeforeFFT();
		fftchl = restrictChannel(p.loadInt("FFT.channel"));
		fftwnd = Math.max(p.loadInt("FFT.window"), 0);
		fftTimebaseIndex = restrictTimebaseIndex(p.loadInt("FFT.timebase"));
		// The value type is loaded before the scale index because setFftscaleIdx picks its table
		// from it.
		fftvaluetype = p.loadInt("FFT.valuetype") == 1 ? 1 : 0;
		setFftscaleIdx(p.loadInt("FFT.scaleIdx"));
	}

	/** 保存设置(开关不保存) */
	public void persist(Pref p) {
		p.persistInt("FFT.channel", fftchl);
		p.persistInt("FFT.window", fftwnd);
		p.persistInt("FFT.timebase", fftTimebaseIndex);
		p.persistInt("FFT.valuetype", fftvaluetype);
		p.persistInt("FFT.scaleIdx", fftscaleIdx);
	}

	/** 把开关和信源直接发给设备 */
	public void selfSubmit(Submitable sbm) {
		sbm.command(":MATH:FFT %s", fftOn ? "ON" : "OFF");
		sbm.command(":MATH:FFT:SOURce %s", cc.getScopeChannels().get(fftchl).getName());
	}

	private int restrictChannel(int ch) {
		// Out-of-range channels fall back to 0, not to the last channel.
		return ch < 0 || ch >= channelsNumber ? 0 : ch;
	}

	private int restrictTimebaseIndex(int idx) {
		int size = scopeOptions.getFFTFreqbases().size();
		if (idx < 0) {
			return 0;
		}
		return idx >= size ? size - 1 : idx;
	}

	@Override
	public void c_setFFTchl(int ch) {
		fftchl = restrictChannel(ch);
		if (fftOn) {
			// Passes a bit mask of the single source, e.g. channel 2 gives 0b100; while the FFT is
			// off, the channel display is left alone.
			fftd.preSetChannelsForFFT(1 << fftchl);
		}
		EventBusUtil.defaultPost(new MathChangeEvent(this, MathChangeEvent.ChangeType.FFT_SOURCE));
	}

	@Override
	public int getFFTchl() {
		return fftchl;
	}

	@Override
	public int getFFTwnd() {
		return fftwnd;
	}

	@Override
	public void setFFTwnd(int idx) {
		fftwnd = Math.max(idx, 0);
	}

	@Override
	public String getFORMat() {
		return format[fftvaluetype];
	}

	/** 打开时只保留信源通道显示，关闭时恢复各通道的显示 */
	@Override
	public void c_setFFTon(boolean b) {
		if (fftOn == b) {
			return;
		}
		fftOn = b;
		if (b) {
			// The other channels are hidden before the switch so the delegate records the original
			// display first; on turning off, the delegate restores that display.
			fftd.preSetChannelsForFFT(1 << fftchl);
		}
		fftd.ontFFTSwitch(b, fftTimebaseIndex);
	}

	@Override
	public int getFFTTimebaseIndex() {
		return fftTimebaseIndex;
	}

	@Override
	public void setFFTTimebaseIndex(int idx) {
		fftTimebaseIndex = restrictTimebaseIndex(idx);
	}

	@Override
	public BigDecimal getFFTTimebaseBD() {
		return scopeOptions.getFFTFreqbases().get(fftTimebaseIndex).value;
	}

	/** FFT 的数据取自采集，采样率即采集的采样率(kHz)；尚未计算时按当前设置计算 */
	@Override
	public BigDecimal getFFTSampleRateBD() {
		BigDecimal sr = acq.getSampleRate();
		// Falls back to Scope_CC when the acquisition has no rate yet (null).
		return sr != null ? sr : cc.getCurrentSampleRateBD_kHz();
	}

	@Override
	public boolean isFFTon() {
		return fftOn;
	}

	/** Vrms 的纵向倍率文本 */
	@Override
	public String[] getVOLTAGEs() {
		return scale;
	}

	/** dB 的每格分贝文本 */
	@Override
	public String[] getdBPerDiv() {
		// Builds a new array on each call, appending the unit to each value.
		String[] s = new String[dBValuePerDiv.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = dBValuePerDiv[i] + "dB";
		}
		return s;
	}

	@Override
	public double getFftscale() {
		return fftscale;
	}

	@Override
	public void setFftscale(double fftscale) {
		this.fftscale = fftscale;
	}

	@Override
	public int getFftvaluetype() {
		return fftvaluetype;
	}

	/** 切换 Vrms/dB 时档位按新类型重新限制 */
	@Override
	public void setFftvaluetype(int fftvaluetype) {
		this.fftvaluetype = fftvaluetype == 1 ? 1 : 0;
		setFftscaleIdx(fftscaleIdx);
	}

	@Override
	public int getFftscaleIdx() {
		return fftscaleIdx;
	}

	/** 档位限制在当前类型的档位表内，倍率随之更新 */
	@Override
	public void setFftscaleIdx(int idx) {
		int[] values = fftvaluetype == 1 ? dBValuePerDiv : SCALES_VALUE;
		// An out-of-range index resets to 0, e.g. after switching to a type whose table is
		// shorter.
		if (idx < 0 || idx >= values.length) {
			idx = 0;
		}
		fftscaleIdx = idx;
		fftscale = values[idx];
	}
}
