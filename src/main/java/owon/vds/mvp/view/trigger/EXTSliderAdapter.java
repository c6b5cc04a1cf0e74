/*
 * Turns slider movement into an external trigger level, submits it through the scope trigger, then
 * notifies the scope's property-change listeners.
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.IScope;
import instr.context.scope.IScopeTrigger;

import java.beans.PropertyChangeSupport;

import owon.vds.uibase.slider.SliderAdapter;

public class EXTSliderAdapter extends SliderAdapter {
	private IScopeTrigger trgc;
	private int halfRange;
	private IScope scope;
	
	public EXTSliderAdapter(IScopeTrigger trgc, IScope scope, int halfRange) {
		super();
		this.trgc = trgc;
		this.scope = scope;
		this.halfRange = halfRange;
	}

	@Override
	public void on50percent() {
		
	}
	
	@Override
	public void valueChanged(int oldV, int newV) {
		// Mirrors the slider around halfRange: with halfRange 100, newV 30 gives level 70, and
		// newV 100 gives 0.
		int v = halfRange - newV;
		trgc.getSingleTriggerSet().setExtLevel(v);
		
		// The level is stored in the trigger set first, so this submit sends the new value.
		trgc.doSubmitExtLevel();
		
		PropertyChangeSupport pcs = 
				scope.getPropertyChangeSupport();
		// Old value -1 and new value 0 always differ, so listeners are notified on every change.
		pcs.firePropertyChange("UPDATE_EXT_LEVEL", -1, 0);
	}

}
