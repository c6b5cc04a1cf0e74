/*
 * Acquisition settings page: each createPage builds a new AcquirePane bound to this page and wraps
 * it with a back link to beforeApply.
 */
package owon.vds.mvp.page.acquire;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.uibase.widget.custom.LContainer;

/**
 * 采样设置页: 采样方式、平均次数、存储深度。
 */
public class AcquirePage extends AbstractContentPage {
	public static final String Name = "M.Acquire.Name";

	public AcquirePage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		AcquirePane p = new AcquirePane(this);
		return cp.createContainerWithBackWard(p, this, beforeApply);
	}

	@Override
	public String getContentID() {
		// The resource key doubles as the content id.
		return Name;
	}
}
