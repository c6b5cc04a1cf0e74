/*
 * Tracks acquisition run state for one scope as a three-valued RTStatus plus exit and
 * deep-memory-ready flags, reporting each keep-get change as a "Keepget" property event on the
 * scope's PropertyChangeSupport. Running means AUTOGET and not exited. The two stop methods differ
 * only in whether deep-memory reads are then allowed.
 */
package owon.vds.model.global;

import instr.context.scope.IScope;
import instr.context.scope.IScopeTrigger;

import java.beans.PropertyChangeSupport;

import owon.vds.transmit.IRuntime;

public class DefaultRuntime implements IRuntime {
	/** 退出标志 */
	private boolean exit = false;
	/** 自动刷新状态，变化时通过PropertyChangeSupport通知 */
	private RTStatus rtStatus = RTStatus.UNUSE;
	private PropertyChangeSupport pcs;
	private IScope cc;
	private boolean isDMprepared=false;
	
	public DefaultRuntime(IScope cc) {
		this.pcs = cc.getPropertyChangeSupport();
		this.cc = cc;
	}
	@Override
	public IScope getScope() {
		return cc;
	}
	public void setExit() {
		this.exit = true;
	}

	@Override
	public boolean isExit() {
		return exit;
	}

	// 未退出且自动刷新状态就是正式run状态
	@Override
	public boolean isRuntime() {
		return isKeepGet() && !isExit();
	}

	/*
	 * 注意：连接状态的变化与RunningStatus无关
	 */

	@Override
	public boolean isKeepGet() {
		return rtStatus == RTStatus.AUTOGET;
	}
 
	@Override
	public void setKeepGet(boolean b) {
		System.out.println("setKeepGet: " + b);
		if (b) {
			rtStatus = RTStatus.AUTOGET;
		} else {
			rtStatus = RTStatus.STOP;
		}
	 
		 
		// Old and new values are always opposites, so the event fires on every call, even when the
		// status did not change.
		changeKeepget(b);
		
	}

	 
	@Override
	public boolean isRuntimeStop() {
		return rtStatus == RTStatus.STOP;
	}

	
	/** 重置为未使用状态 */
	@Override
	public void reset() {//与退出无关
		// Goes through STOP first so listeners get a Keepget=false event, then settles on UNUSE,
		// which counts as neither running nor stopped.
		setKeepGet(false);
		rtStatus=RTStatus.UNUSE;
	}

	private void changeKeepget(boolean kg) {
		System.err.println("changeKeepget KEEPGET");
		pcs.firePropertyChange("Keepget", !kg, kg);
	}
	 
	public static enum RTStatus {
		UNUSE, AUTOGET, STOP
	}

	@Override
	public void stopkeep() {//停止自动刷新，允许读取深度内存
		// A no-op unless currently AUTOGET, so the deep-memory flag otherwise keeps its last
		// value.
		if(!isKeepGet()) {
			return;
		}
		this.setKeepGet(false);
		isDMprepared=true;
	}
	@Override
	public void stopkeepNForbidDM() {//停止自动刷新，禁止读取深度内存
		if(!isKeepGet()) {
			return ;
		}
		this.setKeepGet(false);
		isDMprepared=false;
	}
	@Override
	public boolean isDMAvailable() {
		return this.isDMprepared;
	}
	
	@Override
	public boolean isAllChannelShutDown() {
		return cc.getScopeChannels().getWaveFormFlag()==0;
	}
	
	@Override
	public boolean allowTransformScreenWaveForm_Ready() {
		//run相关情况下
		IScopeTrigger tc=cc.getScopeTrigger();
		// Only normal or single sweep while running allows it; any other sweep mode does not.
		return isRuntime() && (tc.isSweepNormal()||tc.isSweepOnce());
	}
}
