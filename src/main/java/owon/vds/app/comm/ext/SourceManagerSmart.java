/*
 * Source manager for the smart device, with a helper that derives a timing value n from a frame
 * count fc and a value ss.
 */
package owon.vds.app.comm.ext;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.transmit.comm.SourceManager;

public class SourceManagerSmart extends SourceManager implements ICommunicateManager
{
	private final static int DynamicGetDataIncrtUnit = 50;
	private final static int DynamicGetDataRaiseUnit = 20;
	private final static int RecheckGetDataGap = 1000;
	private static final int PerfectFrameCount = 2;
	
	

	/**
	 * Example: fc=3, ss=50 gives 30; fc=2 gives ss; fc=0 gives 0; an ss below 20 is returned
	 * unchanged.
	 */
	private static final int analyzeAcqureTiming(int fc, int ss)
	{
		int n;
		if (fc <= 0)
		{
			n = 0;
		}else
		{
			if (fc > PerfectFrameCount)
			{
				if (ss < DynamicGetDataRaiseUnit)
				{
					n = ss;
				}else
				{
					 n = ss - DynamicGetDataRaiseUnit;
				}

			}else
			{
				n = ss;
			}

			
		}

		return n;
	}

}
