/*
 * Keeps the single trigger's level, or a slope trigger's upper and lower thresholds, aligned with
 * the source channel when that channel's zero point or volts/div changes. Both methods act only
 * when the changed channel is the trigger source. They submit the new values through IScopeTrigger
 * and fire a VoltsenseOver property change carrying the channel.
 */
package vds.impl.scope.delegate;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.SlopeTrigger;
import instr.context.scope.trg.VoltsensableTrigger;
import instr.context.scope.trg.bean.TrgCheckType;

import java.beans.PropertyChangeSupport;

import vds.impl.scope.CoreContract;
import vds.impl.scope.Scope_CC;

/**
 * 通道零点或电压档改变对触发电平/门限的影响(触发信源为该通道时)。
 */
public final class DefaultPVI implements CoreContract.Pos0_VBChangeInfluence {
	private Scope_CC cc;
	private PropertyChangeSupport pcs;

	public DefaultPVI(Scope_CC cc, PropertyChangeSupport pcs) {
		this.cc = cc;
		this.pcs = pcs;
	}

	/**
	 * @param chl 零点移动的通道
	 * @param delta 零点移动的像素
	 * @return 把电平/门限随零点平移并提交的任务；该通道不是触发信源时返回 null
	 */
	@Override
	public Runnable thredshold_voltsense_ByPos0(int chl, int delta) {
		IScopeTrigger tc = cc.getScopeTrigger();
		ITriggerSet set = tc.getSingleTriggerSet();
		// A zero shift needs no work, so no task is returned.
		if (set.getChannel() != chl || delta == 0) {
			return null;
		}
		// The task captures the trigger set read now and acts on that set even if it runs later.
		return () -> {
			IScopeChannel ch = cc.getScopeChannels().get(chl);
			if (set.isVoltsenseSupport()) {
				VoltsensableTrigger vt = (VoltsensableTrigger) set.getTrigger();
				// Example: a level of 100 with delta 10 becomes 110.
				vt.c_setVoltsense(vt.c_getVoltsense() + delta);
				tc.doSubmitVoltsense(ch, vt);
			} else if (set.isCurrentTrigger_Slope()) {
				SlopeTrigger st = (SlopeTrigger) set.getTrigger();
				st.c_setUppest(st.c_getUppest() + delta);
				st.c_setLowest(st.c_getLowest() + delta);
				tc.doSubmitUpper_Lower(ch, st);
			}
			// Fires even when neither branch applied; PropertyChangeSupport skips the event only
			// when chl is -1.
			pcs.firePropertyChange(TrgCheckType.VoltsenseOver.fireItem, -1, chl);
		};
	}

	/**
	 * 通道 n 的电压档由 vb 改为当前档后，把原来的电平/门限(low_level、up_level，像素)绕零点 pos 缩放。
	 * 可调电平的触发用 up_level 作电平。
	 */
	@Override
	public void thredshold_voltsense_ByVoltBase(int vb, int low_level, int up_level, int pos, int n) {
		IScopeTrigger tc = cc.getScopeTrigger();
		ITriggerSet set = tc.getSingleTriggerSet();
		if (set.getChannel() != n) {
			return;
		}
		IScopeChannel ch = cc.getScopeChannels().get(n);
		double ratio = cc.getScopeOptions().ratioOfVoltagebase(vb, ch.getScaleIndex()).doubleValue();
		if (set.isVoltsenseSupport()) {
			VoltsensableTrigger vt = (VoltsensableTrigger) set.getTrigger();
			vt.c_setVoltsense(scale(up_level, pos, ratio));
			tc.doSubmitVoltsense(ch, vt);
		} else if (set.isCurrentTrigger_Slope()) {
			SlopeTrigger st = (SlopeTrigger) set.getTrigger();
			st.c_setUppest(scale(up_level, pos, ratio));
			st.c_setLowest(scale(low_level, pos, ratio));
			tc.doSubmitUpper_Lower(ch, st);
		}
		pcs.firePropertyChange(TrgCheckType.VoltsenseOver.fireItem, -1, n);
	}

	private static int scale(int level, int pos, double ratio) {
		// Example: level 150, zero 100 and ratio 2 give (150 - 100) × 2 + 100 = 200; the cast
		// truncates toward zero.
		return (int) ((level - pos) * ratio + pos);
	}
}
