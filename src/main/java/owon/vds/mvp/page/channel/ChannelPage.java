/*
 * Dock page listed under the M.Channel.Name content ID; each createPage call builds a new
 * ChannelPane and wraps it in a container whose back action leads to the page shown before.
 */
package owon.vds.mvp.page.channel;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.uibase.widget.custom.LContainer;

/**
 * 通道设置页: 开关、垂直档位、耦合、探头、阻抗、带宽限制、反相、测电流。
 * 打开时显示当前选中的通道(点击信息栏中通道的标签会先选中该通道)。
 */
public class ChannelPage extends AbstractContentPage {
	public static final String Name = "M.Channel.Name";

	public ChannelPage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		ChannelPane p = new ChannelPane(this);
		return cp.createContainerWithBackWard(p, this, beforeApply);
	}

	@Override
	public String getContentID() {
		return Name;
	}
}
