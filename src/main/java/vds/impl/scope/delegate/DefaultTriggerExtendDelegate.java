/*
 * Handles single-trigger source changes for the trigger code. On a move between channels, the
 * level keeps its place relative to the channel zero. The whole trigger setup is then submitted,
 * and a NextSingleChannel property change tells listeners. Moves to and from the external source
 * only resubmit and notify.
 */
package vds.impl.scope.delegate;

import instr.context.scope.IScopeChannels;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.SlopeTrigger;
import instr.context.scope.trg.VoltsensableTrigger;
import instr.context.scope.trg.delegate.TriggerExtendDelegate;

import java.beans.PropertyChangeSupport;

import vds.impl.scope.Scope_CC;

/**
 * 触发信源切换时的处理：电平随信源通道的零点平移，整组触发设置重新提交，并通知界面。
 */
public final class DefaultTriggerExtendDelegate implements TriggerExtendDelegate {
	public static final String NEXT_SINGLE_CHANNEL = "NextSingleChannel";

	private Scope_CC cc;
	private PropertyChangeSupport pcs;
	private IScopeChannels channels;

	public DefaultTriggerExtendDelegate(Scope_CC cc, PropertyChangeSupport pcs, IScopeChannels channels) {
		this.cc = cc;
		this.pcs = pcs;
		this.channels = channels;
	}

	/** 电平相对通道零点不变：按两个通道零点之差平移 */
	@Override
	public void handleSingleTrgChannelLevelTransport(int srcIndex, int targetIndex, ITriggerSet singleV,
			IScopeTrigger extV) {
		int n = channels.getChannels().size();
		// When either index is outside the channel list, the shift is skipped, but the submit and
		// the event still happen.
		if (srcIndex >= 0 && srcIndex < n && targetIndex >= 0 && targetIndex < n) {
			// Example: a source offset of 20 and a target offset of 50 give a shift of 30, so a
			// level of 80 becomes 110.
			int delta = channels.get(targetIndex).getOffset() - channels.get(srcIndex).getOffset();
			if (singleV.isVoltsenseSupport()) {
				VoltsensableTrigger vt = (VoltsensableTrigger) singleV.getTrigger();
				vt.c_setVoltsense(vt.c_getVoltsense() + delta);
			} else if (singleV.isCurrentTrigger_Slope()) {
				SlopeTrigger st = (SlopeTrigger) singleV.getTrigger();
				st.c_setUppest(st.c_getUppest() + delta);
				st.c_setLowest(st.c_getLowest() + delta);
			}
		}
		extV.doSubmit();
		// PropertyChangeSupport drops this event when the source and target are equal.
		pcs.firePropertyChange(NEXT_SINGLE_CHANNEL, srcIndex, targetIndex);
	}

	@Override
	public void handleSingleTrgChannel2Ext() {
		IScopeTrigger tc = cc.getScopeTrigger();
		tc.doSubmit();
		// A null old value makes the event fire every time.
		pcs.firePropertyChange(NEXT_SINGLE_CHANNEL, null, tc.getSingleTrgChannel());
	}

	@Override
	public boolean isExtTrgSupport() {
		return cc.isExtTrgSupport();
	}

	/** 单次扫描：通知界面更新单次按钮 */
	@Override
	public void broadcastSweepOnce() {
		pcs.firePropertyChange("UPDATE_BUTTON_SINGLE", null, null);
	}

	/** 同切换到外触发：重新提交并通知界面 */
	@Override
	public void handleSingleTrgChannelReturnFromExt() {
		handleSingleTrgChannel2Ext();
	}

	@Override
	public boolean isExtTrgAdjust() {
		return cc.isExtTrgAdjust();
	}
}
