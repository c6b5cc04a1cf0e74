/*
 * Picks the pulse trigger's icon key from its condition's polarity, then draws the condition's
 * slope label onto the icon.
 */
package owon.vds.mvp.view.trg;

import instr.context.scope.trg.PulseTrigger;

import java.awt.Graphics2D;

class PulseInfoProvider implements TriggerInfoProvider {

	PulseTrigger trigger;
	
	public PulseInfoProvider(PulseTrigger trigger) {
		super();
		this.trigger = trigger;
	}

	@Override
	public String getIconKey() {
		
		String key = "";
		// A positive condition gives pr.png; otherwise pf.png.
		if(trigger.getCondition().isPossitive()) {
			key = "pr.png";
		}else {
			key = "pf.png";
		}
		return key;
	}

	@Override
	public void paintIcon(Graphics2D g2d) {
		
		int x = 38;
		int y = 12;
		// The label's baseline is fixed at x 38, y 12 in the passed graphics context.
		g2d.drawString(trigger.getCondition().getSlopeLabel(), x, y);
		
	}

}
