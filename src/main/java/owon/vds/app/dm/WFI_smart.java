/*
 * Waveform info for the smart device whose only change is to create LocInfoSmart location info.
 */
package owon.vds.app.dm;

import instr.context.scope.IScopeChannel;

import owon.vds.model.comm.wf.data.WaveFormInfo;
import owon.vds.model.dm.LocInfo;

public class WFI_smart extends WaveFormInfo
{

	public WFI_smart(int number, IScopeChannel scopeChannel)
	{
		super(number, scopeChannel);
	}
	
	@Override
	protected LocInfo createLocInfo()
	{
		return new LocInfoSmart();
	}




}
