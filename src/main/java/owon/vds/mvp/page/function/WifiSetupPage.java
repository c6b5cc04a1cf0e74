/*
 * Content page whose createPage builds a WifiSetupPane and wraps it in a container whose back step
 * returns to the page registered as MachineNetPage.Name. beforeLeave forwards to that pane, so
 * createPage must run first to set wsp.
 */
package owon.vds.mvp.page.function;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.mvp.pane.function.WifiSetupPane;
import owon.vds.uibase.widget.custom.LContainer;

public class WifiSetupPage extends AbstractContentPage {
	public static final String Name = "M.Utility.WifiSetting";
	private WifiSetupPane wsp;
	public WifiSetupPage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		wsp = new WifiSetupPane(cp, this);
		return cp.createContainerWithBackWard(wsp,this, cp.getPageManager().getContentPage(MachineNetPage.Name));
	}

	@Override
	public String getContentID() {
		return Name;
	}

	@Override
	public void beforeLeave() {
		wsp.beforeLeave();
	}

	@Override
	public boolean canLeave() {
		// Leaving this page is never blocked.
		return true;
	}

}
