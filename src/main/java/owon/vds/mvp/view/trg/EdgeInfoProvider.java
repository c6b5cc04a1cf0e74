/*
 * Picks a trigger icon key from an edge trigger's edge type and paints nothing extra.
 */
package owon.vds.mvp.view.trg;

import instr.context.scope.trg.EdgeTrigger;

import java.awt.Graphics2D;

class EdgeInfoProvider implements TriggerInfoProvider {

	EdgeTrigger trigger;
	
	public EdgeInfoProvider(EdgeTrigger trigger) {
		super();
		this.trigger = trigger;
	}

	@Override
	public String getIconKey() {
		// Edge type 0 maps to er.png, and any other value, such as 1, maps to ef.png.
		return trigger.getEdgeType() == 0?"er.png":"ef.png";
	}

	@Override
	public void paintIcon(Graphics2D g2d) {
		
	}

}
