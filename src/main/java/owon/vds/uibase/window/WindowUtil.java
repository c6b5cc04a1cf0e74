/*
 * Static helpers for top-level windows: clipping a window to a rectangle or rounded rectangle,
 * giving windows and dialogs a translucent black background, and asking a yes/no question that
 * closes the parent on yes.
 */
package owon.vds.uibase.window;

import java.awt.Color;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class WindowUtil {

	/**
	 * Uses the window's current width and height, so call it after the window is sized; a size
	 * change later needs another call.
	 */
	public static void ShapeWindow(java.awt.Window p, int arc) {
		if (arc == 0)// rectangle
			p.setShape(new Rectangle2D.Double(0, 0, p.getWidth(), p.getHeight()));
		else {
			// The arc value is used as both arc width and arc height, so corners are circular.
			RoundRectangle2D.Double w = new RoundRectangle2D.Double(0, 0, p.getWidth(), p.getHeight(), arc, arc);
			p.setShape(w);
		}
	}

	public static void setWindowOpaque(JDialog jd, int alpha) {
		setWindowOpaque(jd, alpha, false);
	}

	public static void setWindowOpaque(JDialog jd, int alpha, boolean boder) {
		// The alpha must be in 0 to 255, or the Color constructor throws IllegalArgumentException.
		jd.setBackground(new Color(0, 0, 0, alpha));
		jd.getRootPane().setBackground(new Color(0, 0, 0, alpha));
		if (boder)
			jd.getRootPane().setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, alpha)));
	}

	public static void setWindowOpaque(Window baseWindow, int alpha) {
		baseWindow.setBackground(new Color(0, 0, 0, alpha));
	}

	public static boolean showCancelDialog(String message, Window parent) {
		int re = JOptionPane.showConfirmDialog(parent, message, null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Only YES counts; NO or closing the dialog (CLOSED_OPTION) returns false and leaves the
		// parent open.
		boolean cancle = (re == JOptionPane.YES_OPTION);
		if (cancle && parent != null)
			parent.dispose();
		return cancle;
	}
}
