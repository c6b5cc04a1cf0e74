/*
 * Dock page for the network settings: each createPage call wraps a new MachineNetPane, given both
 * the content pane and this page, in a container whose back action leads to the previous page.
 */
package owon.vds.mvp.page.function;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.mvp.pane.function.MachineNetPane;
import owon.vds.uibase.widget.custom.LContainer;

/**
 * 网络页: 经局域网连接示波器, 以及示波器本身的网络设置。
 */
public class MachineNetPage extends AbstractContentPage {
	public static final String Name = "M.Utility.MachineNet";

	public MachineNetPage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		MachineNetPane mnp = new MachineNetPane(cp, this);
		return cp.createContainerWithBackWard(mnp, this, beforeApply);
	}

	@Override
	public String getContentID() {
		return Name;
	}
}
