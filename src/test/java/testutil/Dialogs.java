package testutil;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Modal dialogs of the running program: buttons that open one are clicked without waiting, then the dialog is
 * found among the showing windows and answered (file choosers, option panes).
 */
public final class Dialogs {

	private Dialogs() {
	}

	/** clicks the button later on the event dispatch thread (its action may block in a modal dialog) */
	public static void clickLater(AbstractButton b) {
		// invokeLater returns at once, so the caller can go on to find the modal dialog while
		// doClick stays blocked inside it on the EDT.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** waits for a showing window of type t passing the test; fails after ms */
	public static <T extends Window> T waitWindow(Class<T> t, Predicate<T> test, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			T w = Ui.window(t, test);
			if (w != null)
				return w;
			// The deadline is checked after the search, so a window that appears just at the
			// deadline is still returned.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + t.getSimpleName() + " shown within " + ms + " ms");
			Thread.sleep(50);
		}
	}

	/** waits for a showing file chooser dialog, selects f in it and approves */
	public static void chooseFile(File f, long ms) throws Exception {
		// The chooser is found from the test thread but driven on the EDT.
		JDialog d = waitWindow(JDialog.class, w -> !Ui.all(w.getContentPane(), JFileChooser.class).isEmpty(), ms);
		Ui.onEDT(() -> {
			JFileChooser fc = Ui.all(d.getContentPane(), JFileChooser.class).get(0);
			fc.setSelectedFile(f);
			fc.approveSelection();
			return null;
		});
	}

	/** waits for a showing option pane, closes it and returns its message */
	public static Object closeOptionPane(long ms) throws Exception {
		JDialog d = waitWindow(JDialog.class, w -> !Ui.all(w.getContentPane(), JOptionPane.class).isEmpty(), ms);
		return Ui.onEDT(() -> {
			List<JOptionPane> ps = Ui.all(d.getContentPane(), JOptionPane.class);
			Object msg = ps.get(0).getMessage();
			// Disposing the dialog ends its modal loop, which lets the blocked click return.
			d.dispose();
			return msg;
		});
	}
}
