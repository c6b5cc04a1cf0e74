/*
 * Shows one page at a time in the dock and remembers, per page ID, where that page's back button
 * leads. applyContent looks the target up in the PageManager and lets the current page veto
 * leaving. It then works out the back target from the direction, tears the old page down through
 * leaveCurrent, and has the target build a fresh container, which it places in the center.
 * PageContainer, built through createContainerWithBackWard, wraps a FunctionPanel under a title
 * bar whose back button calls applyContent again, going Backward.
 */
package owon.vds.mvp.pane.dock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import owon.vds.base.style.Define;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.extension.Platform;
import owon.vds.model.util.LObject;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.page.function.HomePage;
import owon.vds.mvp.page.function.PageManager;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CLabel;
import owon.vds.uibase.widget.custom.LContainer;

/**
 * 停靠窗口的内容区: 一次显示一页。
 * <p>
 * {@link #applyContent} 从一页切换到另一页: 旧页离开(beforeLeave), 其面板停止监听; 新页由
 * {@link IContentPage#createPage} 重新建出, 面板开始监听示波器的属性变化。
 * 每页上方有标题和"返回"按钮, 返回到进入本页之前的那一页(没有时返回主菜单)。
 */
public class ContentPane extends JPanel implements Localizable {
	private static final int TITLE_HEIGHT = 34;
	private final PageManager pm;
	private final PropertyChangeSupport pcs;

	private IContentPage currentPage;
	/**
	 * Container of the shown page when it was built by createContainerWithBackWard, and null
	 * otherwise; it is the only route to the panel that gets attached, left and released.
	 */
	private PageContainer current;
	/** 各页的返回目标 */
	private final Map<String, IContentPage> backOf = new HashMap<>();

	public ContentPane(PageManager pm, PropertyChangeSupport pcs) {
		super(new BorderLayout());
		this.pm = pm;
		this.pcs = pcs;
		setBackground(Define.def.style.CO_DockContainer);
	}

	public PageManager getPageManager() {
		return pm;
	}

	/**
	 * 把页面内容包装成带标题栏的页。
	 *
	 * @param fp 页面内容
	 * @param page 本页
	 * @param back "返回"按钮的目标页; null时返回主菜单
	 */
	public LContainer createContainerWithBackWard(FunctionPanel fp, IContentPage page, IContentPage back) {
		PageContainer pc = new PageContainer(fp, page, back);
		// Localized at once, because localize on this pane only reaches the page already shown.
		pc.localize(I18nProvider.bundle());
		return pc;
	}

	/**
	 * 从页 from 切换到页 to。
	 *
	 * @param dir {@link IContentPage#Forward} 前进(返回目标为当前页), {@link IContentPage#Backward}
	 *            后退(返回目标为该页上次的返回目标), {@link IContentPage#Linkward} 直达(返回目标为主菜单)
	 * @return 是否已切换
	 */
	public boolean applyContent(String from, String to, int dir) {
		IContentPage target = pm.getContentPage(to);
		if (target == null)
			return false;
		// A veto from canLeave returns before anything changes, so the current page and its
		// listeners stay as they were.
		if (currentPage != null && !currentPage.canLeave())
			return false;
		IContentPage home = pm.getContentPage(HomePage.Name);
		IContentPage back;
		if (target == home) {
			back = null;
		} else if (dir == IContentPage.Forward) {
			// Reopening the page already shown keeps its stored back target instead of pointing it
			// at itself; e.g. Forward from A to B gives B the target A, and a later Forward from B
			// to B keeps A.
			back = currentPage == target ? backOf.get(to) : currentPage;
		} else if (dir == IContentPage.Backward) {
			back = backOf.get(to);
		} else {
			// Linkward, and any other dir value, sends the back button to the home page unless the
			// target is already shown.
			back = currentPage == target ? backOf.get(to) : home;
		}
		// Runs only after every check has passed, so a refused switch leaves the old page in
		// place.
		leaveCurrent();

		// Set before createPage, so the page is built against the current data house and main
		// window.
		target.setDataHouse(pm.getDataHouse(), Platform.getMainWindow());
		LContainer lc = target.createPage(back, this, dir);
		currentPage = target;
		if (lc instanceof PageContainer) {
			current = (PageContainer) lc;
			// Stores the container's own back target, which is what its button will use, rather
			// than the value computed above.
			backOf.put(to, current.back);
			// Only panels wrapped in a PageContainer get the listener; any other container leaves
			// current null, so getCurrentPanel then returns null.
			current.fp.attach(pcs);
		} else {
			backOf.put(to, back);
		}
		// leaveCurrent has already removed the previous container, so CENTER holds only this page.
		add(lc, BorderLayout.CENTER);
		revalidate();
		repaint();
		return true;
	}

	private void leaveCurrent() {
		if (current != null) {
			// The panel's beforeLeave runs first, while it is still attached, so a text field
			// being edited is committed before the page's own beforeLeave and before release
			// detaches the listener.
			current.fp.beforeLeave();
		}
		if (currentPage != null) {
			currentPage.beforeLeave();
		}
		if (current != null) {
			current.fp.release();
		}
		removeAll();
		current = null;
		currentPage = null;
	}

	/** 当前页的标识, 没有页时为null */
	public String getCurrentContentID() {
		return currentPage == null ? null : currentPage.getContentID();
	}

	public IContentPage getCurrentPage() {
		return currentPage;
	}

	/** 当前页的内容面板, 没有页时为null */
	public FunctionPanel getCurrentPanel() {
		return current == null ? null : current.fp;
	}

	@Override
	public void localize(ResourceBundle rb) {
		if (current != null)
			current.localize(rb);
	}

	/** 一页: 标题栏(返回按钮, 标题) + 可滚动的内容 */
	private class PageContainer extends LContainer {
		final FunctionPanel fp;
		final IContentPage page;
		final IContentPage back;
		private final CButton backbtn;
		private final CLabel titleLbl;

		PageContainer(FunctionPanel fp, IContentPage page, IContentPage back) {
			this.fp = fp;
			this.page = page;
			this.back = back;
			setLayout(new BorderLayout());

			JPanel title = new JPanel(new BorderLayout(6, 0));
			title.setBackground(Define.def.style.CO_DockTitle);
			title.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			title.setPreferredSize(new Dimension(0, TITLE_HEIGHT));
			backbtn = new CButton("<");
			backbtn.setName("backward");
			// Hidden on the home page, which always gets a null back target from applyContent.
			backbtn.setVisible(page != pm.getContentPage(HomePage.Name));
			backbtn.addActionListener(e -> {
				// A null back target leads to the home page.
				String to = back == null ? HomePage.Name : back.getContentID();
				applyContent(page.getContentID(), to, IContentPage.Backward);
			});
			title.add(backbtn, BorderLayout.WEST);
			titleLbl = new CLabel();
			titleLbl.setFont(titleLbl.getFont().deriveFont(Font.BOLD));
			titleLbl.setForeground(Color.WHITE);
			title.add(titleLbl, BorderLayout.CENTER);
			add(title, BorderLayout.NORTH);

			// With no horizontal bar and a FunctionPanel that tracks the viewport width, the
			// content follows the dock's width and scrolls only vertically.
			JScrollPane sp = new JScrollPane(fp, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			sp.setBorder(null);
			sp.getViewport().setBackground(Define.def.style.CO_DockContainer);
			sp.getVerticalScrollBar().setUnitIncrement(16);
			add(sp, BorderLayout.CENTER);
		}

		@Override
		public void localize(ResourceBundle rb) {
			// The page's content ID doubles as the resource key for the title.
			titleLbl.setText(LObject.getText(rb, page.getContentID()));
			fp.localize(rb);
		}
	}
}
