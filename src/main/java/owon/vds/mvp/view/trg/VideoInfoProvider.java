/*
 * Picks a line or field icon from the video trigger's sync value, and for sync values 2 and 3
 * paints the letter O or E onto it.
 */
package owon.vds.mvp.view.trg;

import instr.context.scope.trg.VideoTrigger;

import java.awt.Graphics2D;

import owon.vds.mvp.view.trigger.VideoPane;

class VideoInfoProvider implements TriggerInfoProvider {

	VideoTrigger trigger;
	
	public VideoInfoProvider(VideoTrigger trigger) {
		super();
		this.trigger = trigger;
	}

	@Override
	public String getIconKey() {
		// Sync 0 and the line-number sync both use line.png; any other value, such as 2, uses
		// field.png.
		if(trigger.getSync() != 0 && 
				trigger.getSync() != VideoPane.SYNC_LINE_NUMBER) {
			return "field.png";
		}else {
			return "line.png";
		}
	}

	@Override
	public void paintIcon(Graphics2D g2d) {
		int x = 30;
		int y = 7;
		// Any sync other than 2 or 3 draws no letter.
		switch(trigger.getSync()) {
		case 2:
			g2d.drawString("O", x, y);
			break;
		case 3:
			g2d.drawString("E", x, y);
			break;
		default:
			break;
		
		}
		
	}

}
