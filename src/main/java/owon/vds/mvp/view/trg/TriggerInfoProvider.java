/*
 * Lets each trigger type name its icon resource and paint extra marks onto it.
 */
package owon.vds.mvp.view.trg;

import java.awt.Graphics2D;

public interface TriggerInfoProvider {
	String getIconKey();
	void paintIcon(Graphics2D g2d);
}
