/*
 * Contract for a pane that shares roll and stop controls, including rollover, repaint and button
 * painting.
 */
package owon.vds.uibase.widget.help;

import java.awt.Graphics;

import javax.swing.JButton;

public interface ShareRollNStopInfoPane {
	void setRsRollover(boolean outside);
	void repaint();
	void askStop(boolean stop);
	void paintForButton(JButton button, Graphics g);
}
