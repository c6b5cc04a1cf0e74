package testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import owon.vds.extension.Platform;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.mvp.pane.dock.DefaultDockControl;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;

/**
 * Finding and driving the Swing controls of the running program: components by type and name,
 * the component after another in its row, dock pages opened as the bottom tool bar opens them.
 */
public final class Ui {

	private Ui() {
	}

	/** every component of type t under root, depth first in order */
	public static <T extends Component> List<T> all(Container root, Class<T> t) {
		List<T> found = new ArrayList<>();
		collect(root, t, found);
		return found;
	}

	private static <T extends Component> void collect(Container c, Class<T> t, List<T> found) {
		for (Component k : c.getComponents()) {
			// A matching container is still searched, so nested matches follow their parent (depth
			// first, parent before child).
			if (t.isInstance(k))
				found.add(t.cast(k));
			if (k instanceof Container)
				collect((Container) k, t, found);
		}
	}

	/** the first component of type t under root passing the test; fails when there is none */
	public static <T extends Component> T find(Container root, Class<T> t, Predicate<T> test) {
		for (T c : all(root, t)) {
			if (test.test(c))
				return c;
		}
		throw new AssertionError("no " + t.getSimpleName() + " found");
	}

	/** the component of type t whose name (the resource key of dock controls) is name */
	public static <T extends Component> T named(Container root, Class<T> t, String name) {
		// name must not be null. Components whose own name is null never match.
		return find(root, t, c -> name.equals(c.getName()));
	}

	/** the component following c in its row */
	public static Component after(Component c) {
		Container p = c.getParent();
		// Stops before the last child, since nothing follows it.
		for (int i = 0; i < p.getComponentCount() - 1; i++) {
			if (p.getComponent(i) == c)
				return p.getComponent(i + 1);
		}
		throw new AssertionError("nothing after " + c);
	}

	/** a showing window of type t passing the test, or null */
	public static <T extends Window> T window(Class<T> t, Predicate<T> test) {
		for (Window w : Window.getWindows()) {
			// getWindows also returns hidden and disposed windows; isShowing keeps only the
			// visible ones.
			if (t.isInstance(w) && w.isShowing() && test.test(t.cast(w)))
				return t.cast(w);
		}
		return null;
	}

	/** waits for a shown message or confirm dialog (JOptionPane) and answers it with value, e.g. YES_OPTION */
	public static void answerOptionPane(Object value, long ms) throws Exception {
		AtomicReference<JOptionPane> op = new AtomicReference<>();
		RunningApp.waitFor(() -> {
			// Covers a pane placed inside the content pane as well as a pane that is the content
			// pane itself; all() looks only at children, so the second case needs its own check.
			JDialog d = window(JDialog.class, w -> !all(w.getContentPane(), JOptionPane.class).isEmpty()
					|| w.getContentPane() instanceof JOptionPane);
			if (d != null)
				op.set(d.getContentPane() instanceof JOptionPane ? (JOptionPane) d.getContentPane()
						: all(d.getContentPane(), JOptionPane.class).get(0));
			return d != null;
		}, ms);
		// Set on the EDT. For a dialog built by JOptionPane, the value change closes it and
		// becomes the answer the program receives.
		SwingUtilities.invokeAndWait(() -> op.get().setValue(value));
	}

	/** presses and releases the left mouse button on c (clickable value labels open their sliders on press) */
	public static void press(Component c) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			long now = System.currentTimeMillis();
			// One left click at (3,3): press and release share the same time, point and click
			// count, with no modifiers.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** runs the call on the event dispatch thread and returns its result */
	public static <T> T onEDT(Callable<T> call) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> err = new AtomicReference<>();
		// Exceptions are caught inside the EDT task and rethrown here, on the caller's thread, as
		// they were thrown.
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(call.call());
			} catch (Exception e) {
				err.set(e);
			}
		});
		if (err.get() != null)
			throw err.get();
		return r.get();
	}

	/** opens the dock page id of the running program afresh (as a page link does) and returns its content */
	public static FunctionPanel openPage(String id) throws Exception {
		return onEDT(() -> {
			DefaultDockControl dc = (DefaultDockControl) Platform.getControlManager().getDockControl();
			ContentPane cp = dc.getContentPane();
			// Opened from the current page as a link would open it. A false result from
			// applyContent fails the test.
			if (!cp.applyContent(cp.getCurrentContentID(), id, IContentPage.Linkward))
				throw new AssertionError("no page " + id);
			// dockDlgOnOff toggles the dock, so it is called only while the dock is hidden.
			if (!dc.isDockVisible())
				dc.dockDlgOnOff();
			return cp.getCurrentPanel();
		});
	}
}
