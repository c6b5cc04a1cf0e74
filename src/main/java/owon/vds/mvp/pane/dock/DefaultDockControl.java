/*
 * Owns the dock dialog and its ContentPane and ties them to the main window and its bottom
 * toolbar. init must run before initialize, which uses cm to register for localization. initialize
 * then builds the PageManager through the subclass, creates the dialog and adds one toolbar button
 * per menu page. The buttons call dockDialogQuickOpenHide, which switches pages through
 * ContentPane.applyContent. That method and dockDlgOnOff show the dialog through showDock, which
 * first re-places it beside the main window.
 */
package owon.vds.mvp.pane.dock;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.other.DockControl;
import owon.vds.model.util.LObject;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.page.function.HomePage;
import owon.vds.mvp.page.function.PageManager;
import owon.vds.uibase.widget.custom.CButton;

/**
 * 停靠窗口: 贴在主窗口右侧的非模态对话框, 内容为 {@link ContentPane}。
 * 主窗口底部工具栏上为主菜单的每一页放一个按钮, 点击打开该页, 再点一次关闭窗口。
 */
public abstract class DefaultDockControl implements DockControl, Localizable {
	public static final int DOCK_WIDTH = 330;

	protected ExtensionGroup_CM cm;
	private PageManager pm;
	private ContentPane cp;
	private JDialog dock;
	private Window root;
	private final List<CButton> quickButtons = new ArrayList<>();

	@Override
	public void init(ExtensionGroup_CM cm) {
		this.cm = cm;
	}

	@Override
	public void initialize(final Window root, final PropertyChangeSupport pcs, JComponent bottomTbarPanel) {
		this.root = root;
		pm = createPageManager();
		cp = new ContentPane(pm, pcs);

		dock = new JDialog(root);
		dock.setModal(false);
		// Closing only hides the dialog, so the same dialog and its current page are reused when
		// it is opened again.
		dock.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		dock.setContentPane(cp);
		dock.setMinimumSize(new Dimension(DOCK_WIDTH, 300));
		if (root != null) {
			// Moving or resizing the main window re-places the dock, so it stays on the main
			// window's right edge.
			root.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent e) {
					placeDock();
				}

				@Override
				public void componentResized(ComponentEvent e) {
					placeDock();
				}
			});
		}

		if (bottomTbarPanel != null) {
			for (final String id : pm.getMenuContentIDs()) {
				CButton b = new CButton();
				// The name holds the page ID, which localize later uses as the resource key for
				// the button text.
				b.setName(id);
				b.addActionListener(e -> dockDialogQuickOpenHide(id));
				quickButtons.add(b);
				bottomTbarPanel.add(b);
			}
			bottomTbarPanel.revalidate();
		}

		// cm must have been set by init before this point.
		cm.getLocalizeCenter().addLocalizable(this);
		localize(I18nProvider.bundle());
	}

	/** 窗口放在主窗口右侧, 与主窗口等高 */
	private void placeDock() {
		if (dock == null)
			return;
		// Without a showing main window there are no bounds to follow, so only a default size of
		// 330 by 600 is set.
		if (root == null || !root.isShowing()) {
			dock.setSize(DOCK_WIDTH, 600);
			return;
		}
		Rectangle r = root.getBounds();
		// Inset 40 pixels at top and bottom and at least 300 high; e.g. a window at (100, 50)
		// sized 1200 by 800 gives the bounds (970, 90, 330, 720).
		dock.setBounds(r.x + r.width - DOCK_WIDTH, r.y + 40, DOCK_WIDTH, Math.max(300, r.height - 80));
	}

	@Override
	public void dockDlgOnOff() {
		if (dock == null)
			return;
		if (dock.isVisible()) {
			dock.setVisible(false);
			return;
		}
		// The first opening, with no page yet, shows the home page.
		if (cp.getCurrentPage() == null)
			cp.applyContent(null, HomePage.Name, IContentPage.Linkward);
		showDock();
	}

	@Override
	public void dockDialogQuickOpenHide(String name) {
		if (dock == null)
			return;
		// Clicking the button of the page already shown toggles the dock off.
		if (dock.isVisible() && name.equals(cp.getCurrentContentID())) {
			dock.setVisible(false);
			return;
		}
		// A refused switch, from an unknown page or one that will not leave, keeps the dock as it
		// is; a hidden dock already on this page is only shown.
		if (!name.equals(cp.getCurrentContentID())
				&& !cp.applyContent(cp.getCurrentContentID(), name, IContentPage.Linkward))
			return;
		showDock();
	}

	@Override
	public void dockDialog2HomePage() {
		if (dock == null)
			return;
		// Only switches pages; the dock is neither shown nor hidden.
		cp.applyContent(cp.getCurrentContentID(), HomePage.Name, IContentPage.Backward);
	}

	private void showDock() {
		placeDock();
		dock.setVisible(true);
	}

	public boolean isDockVisible() {
		return dock != null && dock.isVisible();
	}

	public ContentPane getContentPane() {
		return cp;
	}

	@Override
	public void localize(ResourceBundle rb) {
		// Localization may be triggered off the event thread, so the call is reposted and Swing
		// components are only touched there.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> localize(rb));
			return;
		}
		// dock and cp stay null until initialize has run.
		if (dock != null)
			dock.setTitle(LObject.getText(rb, HomePage.Name));
		for (CButton b : quickButtons) {
			b.setText(LObject.getText(rb, b.getName()));
		}
		if (cp != null)
			cp.localize(rb);
	}

	protected abstract PageManager createPageManager();
}
