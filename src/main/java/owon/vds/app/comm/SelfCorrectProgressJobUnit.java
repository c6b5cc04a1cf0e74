/*
 * Runs the self-correction job. The request and its expected reply go to the superclass, and
 * afterJob reads the progress range from the last reply byte. It then polls with slcsp until the
 * reported value reaches that range, the error limit is hit or the runtime exits. The polling
 * interval starts at InitGapTime and grows while the value stalls. Both the early-return path and
 * the end of afterJob shut the progress observer, resume keeping and unblock the operation
 * blocker.
 */
package owon.vds.app.comm;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import owon.vds.base.util.ArrayLogger;
import owon.vds.base.util.ICommunicateManager;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.log.DBG;
import owon.vds.model.aspect.IStopable;
import owon.vds.transmit.job.JobUnit_I;
import owon.vds.uibase.dialog.ProgressObserver;

public class SelfCorrectProgressJobUnit extends JobUnit_I
{
	/**
	 * Polling delay in ms starts at 1000 and grows by 1000 per stalled poll. Growth stops once the
	 * delay passes 8000, so the longest wait is 9000 ms.
	 */
	public final static int InitGapTime = 1000;
	public final static int MaxGapTime = 8 * 1000;
	public final static int IncretGapTime = 1000;
	
	public final static int MaxErrTimes = 3;
	
	

	private IStopable stopable;


	private ProgressObserver progressObserver;

	public SelfCorrectProgressJobUnit(IStopable stopable,
			ProgressObserver progressObserver)
	{
		super(CommunicateProtocol.slcrs, CommunicateProtocol.slcrs_rp);
		this.stopable = stopable;
		this.progressObserver = progressObserver;
	}
	

	
	
	@Override
	protected void betweenReqNRes(ICommunicateManager sm)
	{
		//do nothing here
	}
	

	@Override
	public void afterJob(ICommunicateManager sm)
	{
		stopable.getIRuntime().stopkeepNForbidDM();
		// A non-positive response count means there is no usable reply, so the job tears down at
		// once without polling.
		if(getResNum()<=0)
		{
			progressObserver.shutdown();
			stopable.resumeKeep();
			stopable.getOperateBlocker().unblock();
			return;
		}
		byte[] response = re_arr;
		int len = response.length;

		ArrayLogger.dbgArrayAlpha(response, 0, len);
		DBG.dbgln("rn: "+getResNum());

		

		int value = 0;
		byte[] request;
		int total;
		byte[] progressReply;
	
			progressReply = CommunicateProtocol.slcsp_rp;
			request = CommunicateProtocol.slcsp;

			// the last byte of the reply holds the progress range
			int range = (response[len - 1] & 0xff);
			DBG.dbgln("Range: "+range);
			int gapTime = InitGapTime;

			progressObserver.setMaximum(range);

			total = range;
			int errTimes = 0;


			try{
				while (value < total)
				{
					Thread.sleep(gapTime);
					interact(sm, request, progressReply);
					// Failed polls are counted and the count is never reset on success. The third
					// failure shows a connection error dialog and leaves the loop.
					if(getReqNum()<0||getResNum()<0)
					{
						if(++errTimes>=MaxErrTimes)
						{
							ResourceBundle rb = I18nProvider.bundle();
							String error = rb.getString("Error.ConnectErr");
							JOptionPane.showMessageDialog(progressObserver.getWindow(),					
									error,error,					
									JOptionPane.ERROR_MESSAGE);
							
							break;
						}
					}
					DBG.dbgln("res: "+resNum);

					int lastVal = value;
					value = progressReply[progressReply.length - 1] & 0xff;

					if (value - lastVal <= 0)
					{
						// no progress yet, wait longer before asking again
						if (gapTime <= MaxGapTime)

							gapTime += IncretGapTime;
						continue;
					}

					progressObserver.setValue(value);
					DBG.dbgln("selfcorrect progress: "+value);
					if (stopable.getIRuntime().isExit())
					{
						break;
					}


				}
			}catch (InterruptedException e)
			{
				e.printStackTrace();
			}

		
		try
		{
			Thread.sleep(500);
		
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		
		progressObserver.shutdown();
		stopable.resumeKeep();
		stopable.getOperateBlocker().unblock();
		
	}
	

}
