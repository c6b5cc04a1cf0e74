/*
 * Counts communication failures reported through accept and decides when to give up: once the
 * count reaches the SourceManager's retry limit it waits, tries a rescue, and either resumes with
 * the sync runner or queues a prompt-and-disconnect mission. breakOff takes the give-up path
 * straight away. Giving up shows an error prompt, stops acquisition with deep-memory reads
 * forbidden, then runs the disconnect callback as a daemon mission.
 */
package owon.vds.model.global;

import java.util.function.Consumer;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.log.DBG;
import owon.vds.mvp.UIEvent;
import owon.vds.transmit.IRuntime;
import owon.vds.transmit.comm.SourceManager;
import owon.vds.transmit.job.Flow;

import vds.impl.scope.EventBusUtil;

public class FailHander implements Consumer<Exception> {
	public static  final int maxFailureTime = 5;
	private final IRuntime ir;
	private final SourceManager sm;
	
	/**
	 * One runner is reused for every give-up; its text is set just before queuing and read when
	 * the mission runs, and toString supplies its mission name.
	 */
	public PromptErrNDisConnectRunner pce=new PromptErrNDisConnectRunner();
	Flow daemon;
	Runnable sync_get;
	Runnable disconnect;
	int failure;
	
	public FailHander(IRuntime ir, SourceManager sm, Flow daemon,Runnable sync_get
			, Runnable disconnect) {
		this.ir = ir;
		this.sm = sm;
		this.daemon = daemon;
		this.sync_get=sync_get;
		this.disconnect=disconnect;
	}

	@Override
	public void accept(Exception ex) {
		onFail(ex);
	}
	//提示错误，停止采集并禁止读取深度内存，然后断开连接
	public void breakOff() {
		pce.setPromptTxt(I18nProvider.bundle().getString("Label.WriteContentErr"));
		this.ir.stopkeepNForbidDM();
		this.daemon.addMission(pce);
		System.err.println("#######already broken off");
	}
	void onFail(Exception ex) {
		System.err.println(failure);
		this.failure++;
		System.err.println(failure);
		// The count is not cleared when the rescue fails, so each later failure repeats the rescue
		// attempt.
		if(failure >= sm.retryTimes()) {
			System.err.println("failure>=sm.retryTimes()"+" "+sm.retryTimes());
			try {
				// Pauses 1.5 s on the calling thread before attempting the rescue.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			DBG.seversln("tryRescue...");
			if (!sm.tryRescue()||sync_get==null) {
				DBG.seversln("tryRescue fail");
				pce.setPromptTxt(I18nProvider.bundle().getString("Label.WriteContentErr"));
				this.ir.stopkeepNForbidDM();
				this.daemon.addMission(pce);
			} else {//rescue succeeded
				failure=0;
				sync_get.run();
			}
			return;
		}
		if(failure>=maxFailureTime) {
			System.err.println("failure>=maxFailureTime"+maxFailureTime);

			int s=0;
			switch(s) {
			case 0:{
				
				break;
			}
			case 1:{
				pce.setPromptTxt(I18nProvider.bundle().getString("Label.UnknownErr"));
			this.ir.stopkeepNForbidDM();
			this.daemon.addMission(pce);
			break;
			}
			case 2:
			case 4:{
				pce.setPromptTxt(I18nProvider.bundle().getString("Label.ReadOrWriteContentErr"));
			this.ir.stopkeepNForbidDM();
			this.daemon.addMission(pce);
			break;
			}
			case 3:{
				pce.setPromptTxt(I18nProvider.bundle().getString("Label.ConnectErr"));
			this.ir.stopkeepNForbidDM();
			this.daemon.addMission(pce);
			break;
			}
			}
			// Clearing the count here at five means the rescue branch above is reached only when
			// sm.retryTimes() is at most maxFailureTime.
			failure=0;

		}
	}


	class PromptErrNDisConnectRunner implements Runnable {
		private  String promptTxt;
		public String toString() {
			 
			return "m_promptNDisConnectConnErr";
		}

		public void setPromptTxt(String t ) {
			promptTxt=t;
		}
		private void promptTxt(String txt) {
			EventBusUtil.defaultPost(new UIEvent(UIEvent.UIEventType.PROMPT_FROM_TOP, txt, false));
			DBG.errorln("Disconnect:");
		}
		@Override
		public void run() {
			this.promptTxt(promptTxt);
			// With no disconnect callback only the prompt is shown.
			if (disconnect!=null)
				disconnect.run();
		}
	}
}
