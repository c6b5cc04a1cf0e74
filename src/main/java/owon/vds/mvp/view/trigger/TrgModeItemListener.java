/*
 * Responds to a trigger-type selection by making that type's parameter group current, installing
 * its trigger in the trigger set, reloading the pane and sending the whole setup. It returns early
 * when the selection pane is not listening or when the chosen type is already the active trigger's
 * type.
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.bean.TrgTypeDefine;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 触发类型选择: 换成该类型的参数组并把它的触发设为当前触发, 提交整个触发设置。
 * 外触发只用于边沿触发, 所以在外触发信源上换成其他类型时信源改为第一个通道。
 */
public class TrgModeItemListener implements ItemListener {
	private final TriggerPane trp;
	private final IScopeTrigger tc;
	private final ChannelSelectionPane chlp;

	public TrgModeItemListener(TriggerPane trp, IScopeTrigger tc, ChannelSelectionPane chlp) {
		this.trp = trp;
		this.tc = tc;
		this.chlp = chlp;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() != ItemEvent.SELECTED || !chlp.isListening())
			return;
		TrgTypeDefine type = chlp.getSelectedType();
		ITriggerSet ts = tc.getSingleTriggerSet();
		if (type == null || type == ts.getTrigger().getTrgType())
			return;
		// The source is moved to channel 0 before the group switch, so the new group loads and
		// submits with a source its type accepts.
		if (tc.isExtTrg(tc.getSingleTrgChannel()) && !chlp.isExtAvailable(type))
			tc.setSingleChannel(0);
		TriggerLoaderPane lp = trp.switchLoaderPane(type);
		ts.setTrigger(lp.submitTrigger());
		trp.reload();
		trp.bodySend();
	}
}
