/*
 * Bus line settings: source, signal, baud-rate type and rate, and sample point as a fraction.
 */
package instr.context.scope.decode;

public interface IBusType
{
	public int getSource();
	public void setSource(int source);
	public int getSignal();
	public void setSignal(int signal);
	public int getBRtype();
	public void setBRtype(int BRtype);
	public float getBaudRate();
	public void setBaudRate(float baudRate);
	/**
	 * fraction value as float; range in [0,1]
	 */
    public float getSamplePoint();
	public void setSamplePoint(float samplePoint);

    
}
