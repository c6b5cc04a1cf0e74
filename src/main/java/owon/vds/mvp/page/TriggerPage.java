/*
 * Trigger settings page: builds its pane through the subclass's createTriggerPane and wraps it in
 * the content pane's container with a back link to beforeApply. The page id is its resource key.
 */
package owon.vds.mvp.page;

import instr.context.scope.IScopeTrigger;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.mvp.view.trigger.TriggerPane;
import owon.vds.uibase.widget.custom.LContainer;

/**
 * 触发设置页: 信源、触发类型及其参数、扫描方式、释抑。
 */
public abstract class TriggerPage extends AbstractContentPage {
	public static final String Name = "M.Trg.Name";

	public TriggerPage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		TriggerPane tp = createTriggerPane(cp);
		return cp.createContainerWithBackWard(tp, this, beforeApply);
	}

	protected abstract TriggerPane createTriggerPane(ContentPane cp);

	@Override
	public String getContentID() {
		return Name;
	}

	/**
	 * Trigger settings come from the shared ExtensionGroup_CM.
	 */
	public IScopeTrigger getTriggerControl() {
		return cm.getTriggerControl();
	}
}
