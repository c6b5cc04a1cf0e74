/*
 * Base for per-channel decode thresholds. getLabelText turns a channel's threshold into a voltage
 * label.
 */
package instr.context.scope.decode;

import instr.context.scope.IScopeChannel;

public abstract class BusThreshold
{

	public BusThreshold(int halfRange)
	{
	}

	public abstract int getThreshold(int channelNumber);

	public abstract void setThreshold(int channelNumber, int value);

	

    public String getLabelText(IScopeChannel ci)
    {
		int pos0 = ci.getOffset();// position of Y0
		int voltbase = ci.getVoltValue();
		// Takes threshold minus the channel offset, times the volt value, divided by 25, and
		// negates it for an inverted channel. For example, 75, 50 and 2 give 2.0.
		double voltAsPix = getThreshold(ci.getNumber()) - pos0;
		double volt = voltAsPix * voltbase / 25;
		volt = ci.isInverse()?-volt:volt;
		return ci.getValueLabelFor(volt);
		
    	
    }
}
