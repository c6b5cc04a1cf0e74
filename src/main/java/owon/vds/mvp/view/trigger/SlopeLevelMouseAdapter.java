/*
 * Opens a slider for one threshold of the slope trigger; the upper flag chooses which. The trigger
 * and channel are read at each press, so it always acts on the current single trigger channel, and
 * external sources are ignored. Each slider change stores the converted threshold, submits both
 * thresholds and fires "UpdateUppLow".
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.SlopeTrigger;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;

/**
 * 点击斜率触发的上限或下限值时弹出滑块调节该门限(电平 = halfRange - 滑块值),
 * 每次改变都提交两个门限并发出 "UpdateUppLow"(新值为通道号)。
 */
public class SlopeLevelMouseAdapter extends VoltLevelMouseAdapter {
	private final boolean upper;

	public SlopeLevelMouseAdapter(TriggerLoaderPane lp, IScopeTrigger tc, boolean upper, int halfRange) {
		super(lp, tc, halfRange);
		this.upper = upper;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Read at press time, not at construction, so a later change of the trigger channel is
		// followed.
		final SlopeTrigger st = tc.getSingleTriggerSet().getSlope();
		final int chl = tc.getSingleTrgChannel();
		if (tc.isExtTrg(chl))
			return;
		final IScopeChannel ci = lp.getTriggerPane().getChannel(chl);
		final PropertyChangeSupport pcs = lp.getTriggerPane().getScope().getPropertyChangeSupport();
		openSlider(e, ci, chl, upper ? st.c_getUppest() : st.c_getLowest(), new LevelSlider() {
			@Override
			public void valueChanged(int oldV, int newV) {
				if (upper)
					st.c_setUppest(halfRange - newV);
				else
					st.c_setLowest(halfRange - newV);
				tc.doSubmitUpper_Lower(ci, st);
				// -1 as old value never equals a channel number, so the event is always delivered.
				pcs.firePropertyChange("UpdateUppLow", -1, chl);
			}
		});
	}
}
