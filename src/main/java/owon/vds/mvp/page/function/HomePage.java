/*
 * Main menu page of the dock: builds a FunctionPanel with one button per menu content ID from the
 * page manager, and each button opens its page going forward from this one.
 */
package owon.vds.mvp.page.function;

import java.awt.Dimension;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.LContainer;

/**
 * 停靠窗口的主菜单: 每个功能页一个按钮。
 */
public class HomePage extends AbstractContentPage {
	public static final String Name = "M.Home.Name";

	public HomePage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage lastPage, ContentPane cp, int goDirection) {
		FunctionPanel fp = new FunctionPanel();
		fp.ncgp();
		// Buttons appear in the order getMenuContentIDs returns; nbtn takes the ID as its text
		// key.
		for (String id : cp.getPageManager().getMenuContentIDs()) {
			fp.nrip();
			CButton b = fp.nbtn(id);
			b.setPreferredSize(new Dimension(240, 34));
			b.addActionListener(e -> cp.applyContent(Name, id, IContentPage.Forward));
		}
		// Null is passed as the page before, unlike the other pages, which pass beforeApply.
		return cp.createContainerWithBackWard(fp, this, null);
	}

	@Override
	public String getContentID() {
		return Name;
	}
}
