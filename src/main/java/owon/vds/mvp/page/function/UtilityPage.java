/*
 * Abstract dock page for the utility functions: the subclass builds the UtilityPane through
 * createUtilityPane, and getUtilityControl gives that pane the control manager's utility control.
 */
package owon.vds.mvp.page.function;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.other.UtilityControl;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.mvp.pane.function.UtilityPane;
import owon.vds.uibase.widget.custom.LContainer;

/**
 * 辅助功能页: 自校正、恢复出厂设置、局域网自动连接、网络设置入口。
 */
public abstract class UtilityPage extends AbstractContentPage {
	public static final String Name = "M.Utility.Name";

	public UtilityPage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		UtilityPane up = createUtilityPane(cp);
		return cp.createContainerWithBackWard(up, this, beforeApply);
	}

	/**
	 * Each model supplies its own pane for the same page ID.
	 */
	protected abstract UtilityPane createUtilityPane(ContentPane contentPane);

	@Override
	public String getContentID() {
		return Name;
	}

	public UtilityControl getUtilityControl() {
		return cm.getUtilityControl();
	}
}
