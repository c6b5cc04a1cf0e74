package instr.context.scope;

import java.math.BigDecimal;

public interface IFFTControl {

	public static String[] format = { "Vrms", "dB" };
	public static String[] scale = { "X1", "X2", "X5", "X10" };
	/**
	 * Lines up index for index with the scale labels above: X5 maps to 5.
	 */
	public static int[] SCALES_VALUE = { 1, 2, 5, 10 };
	/**
	 * Choices for dB per division, largest first.
	 */
	public static int[] dBValuePerDiv = { 20, 10, 5, 2, 1 };

	void c_setFFTchl(int ch);// fft_chl:xB

	int getFFTchl();

	int getFFTwnd();

	void setFFTwnd(int idx);// iBBxB fft_window:xB

	String getFORMat();

	void c_setFFTon(boolean b);// fft_control_on:xB

	int getFFTTimebaseIndex();// 获取FFT时基index 0:co-timebase 1~14:timebase 15:lowest
								// rate

	void setFFTTimebaseIndex(int idx);// 更新FFT时基index

	BigDecimal getFFTTimebaseBD();// 获取FFT时基BigDecimal

	BigDecimal getFFTSampleRateBD();// 获取FFT采样频率BigDecimal

	boolean isFFTon();

	/**
	 * dBV
	 * @return
	 */
	String[] getVOLTAGEs();
	/**
	 * for fft scale 1x 2x 5x 10x
	 * @return
	 */
	String[] getdBPerDiv();

	double getFftscale();

	void setFftscale(double fftscale);

	int getFftvaluetype();

	void setFftvaluetype(int fftvaluetype);

	int getFftscaleIdx();

	void setFftscaleIdx(int fftscaleIdx);
}
