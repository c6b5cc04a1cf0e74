package owon.vds.base.fft;

/**
 * FFT 窗函数类型, 序号即 IFFTControl.getFFTwnd() 的值.
 */
public enum WndType {
	Rectangle, Hanning, Hamming, Blackman
}
//end of file
