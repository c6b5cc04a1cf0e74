package LansaVik;

/**
 * Plain holder for one waveform: the samples plus the parameters needed to scale and place them.
 */
public class JWaveForm {

	public double[] data;
	public Integer dataSize;
	public Double rate; // Sampling rate, unit is hz
	public Double gain; // hor gain
	public Double triggerDelay; // ddl of trigger, unit is us.
	public Double min;
	public Double max;

}
