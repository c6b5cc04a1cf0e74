/*
 * Abstract dock page for display settings: createPage asks the subclass for its DisplayPane
 * through createDisplayPane and wraps it in a container with a back action, while
 * getDisplayControl gives panes the control manager's display control.
 */
package owon.vds.mvp.page.display;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.other.DisplayControl;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.uibase.widget.custom.LContainer;

/**
 * 显示设置页: 显示类型(矢量/点)、余辉、网格亮度。
 */
public abstract class DisplayPage extends AbstractContentPage {
	public static final String Name = "M.Display.Name";

	public DisplayPage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		DisplayPane dp = createDisplayPane(cp);
		return cp.createContainerWithBackWard(dp, this, beforeApply);
	}

	/**
	 * Subclasses supply the model's pane; it may be a DisplayPane subclass with its own hidden
	 * controls.
	 */
	protected abstract DisplayPane createDisplayPane(ContentPane cp);

	@Override
	public String getContentID() {
		return Name;
	}

	public DisplayControl getDisplayControl() {
		return cm.displayControl;
	}
}
