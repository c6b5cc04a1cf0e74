/*
 * Picks the slope trigger's icon key from its condition's polarity; nothing is painted over the
 * icon.
 */
package owon.vds.mvp.view.trg;

import instr.context.scope.trg.SlopeTrigger;

import java.awt.Graphics2D;

class SlopeInfoProvider implements TriggerInfoProvider {

	SlopeTrigger trigger;
	
	public SlopeInfoProvider(SlopeTrigger trigger) {
		super();
		this.trigger = trigger;
	}

	@Override
	public String getIconKey() {
		
		String key = "";
		// A positive condition yields sr.png; otherwise sf.png.
		if(trigger.getCondition().isPossitive()) {
			key = "sr.png";
		}else {
			key = "sf.png";
		}
		
		return key;
	}

	@Override
	public void paintIcon(Graphics2D g2d) {
		
	}

}
