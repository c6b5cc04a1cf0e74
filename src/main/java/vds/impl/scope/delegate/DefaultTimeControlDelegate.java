/*
 * Turns timebase, zoom and horizontal-trigger notifications from the scope core into named
 * property-change events on the shared PropertyChangeSupport. Sample-rate and trigger-range
 * refreshes go straight back to the IScope given at construction. Listeners on that support
 * receive the event names fired here.
 */
package vds.impl.scope.delegate;

import instr.context.scope.IScope;
import instr.context.scope.IScopeTrigger;

import java.beans.PropertyChangeSupport;

import vds.impl.scope.CoreContract;

public final class DefaultTimeControlDelegate implements CoreContract.TimeControlDelegate {
	private IScope cc;
	private PropertyChangeSupport pcs;

	public DefaultTimeControlDelegate(IScope cc, PropertyChangeSupport pcs) {
		this.cc = cc;
		this.pcs = pcs;
	}

	@Override
	public void onHorTrgPosChange() {

	}

	@Override
	public void onHorTrgPosChangedByTimebase(int tbidx, int htp) {
		// The int overload of firePropertyChange fires only when the two ints differ, so a call
		// with tbidx 3 and htp 3 reaches no listener.
		this.pcs.firePropertyChange("onHorTrgPosChangedByTimebase", tbidx, htp);
	}

	private int trgmode = -1;

	@Override
	public void notifyInitSlowMove(boolean slowMove) {

	}

	@Override
	public void notifyTimeBaseZoomUpdate() {
		// With both values null, PropertyChangeSupport does not suppress the event, so every call
		// reaches listeners.
		this.pcs.firePropertyChange("updateZoomTimebase", null, null);
	}

	@Override
	public void notifyOffsetZoomUpdate() {
		this.pcs.firePropertyChange("updateZoomHriTrg", null, null);
	}

	@Override
	public void onTimebaseChange(int oldidx, int newidx, boolean effect) {
		IScopeTrigger tc = cc.getScopeTrigger();

		boolean newIsSlow = cc.getScopeOptions().isOnSlowMoveTimebase(newidx);
		boolean oldIsSlow = cc.getScopeOptions().isOnSlowMoveTimebase(oldidx);

		// A negative old index stops here before any event fires, though both slow-move lookups
		// above have already run.
		if (oldidx < 0) {
			return;
		} else {
			// onTimebaseEffect is sent only when effect is set and the two indices differ;
			// onTimebaseUpdated follows on every call that gets past the check above.
			if (effect)
				pcs.firePropertyChange("onTimebaseEffect", oldidx, newidx);
			pcs.firePropertyChange("onTimebaseUpdated", null, null);
			if (newIsSlow && !oldIsSlow) {
				if (tc.isSingleTrg()) {
				}
			} else if (!newIsSlow && oldIsSlow) {
				if (trgmode >= 0 && tc.isSingleTrg()) {
					trgmode = -1;
				}
			}
		}
	}

	@Override
	public void notifyUpdateCurrentSampleRate() {
		cc.updateCurrentSampleRate();
	}

	@Override
	public void notifyUpdateHorTrgPosRange() {
		cc.updateHorTrgPosRange();
	}
}
