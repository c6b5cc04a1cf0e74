/*
 * Wraps a bus trigger as a trigger info provider that returns an empty icon key and paints nothing
 * on the icon.
 */
package owon.vds.mvp.view.trg;

import instr.context.scope.trg.bus.BusTrigger;

import java.awt.Graphics2D;

class BusInfoProvider implements TriggerInfoProvider {

	BusTrigger trigger;
	
	public BusInfoProvider(BusTrigger trigger) {
		super();
		this.trigger = trigger;
	}

	@Override
	public String getIconKey() {
		
		return "";
	}

	@Override
	public void paintIcon(Graphics2D g2d) {
		
	}

}
