/*
 * Reacts to a new trigger source in the source combo box. It ignores deselection events, changes
 * made while the selection pane is not listening, no selection and a reselection of the current
 * channel; otherwise it sets the single trigger channel, reloads the trigger pane and sends the
 * whole trigger setting, in that order.
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeTrigger;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 触发信源选择: 设置单触发通道(选外触发时触发改为边沿), 重新显示触发参数并提交整个触发设置。
 */
public class ChannelSelectItemListner implements ItemListener {
	private final TriggerPane trp;
	private final IScopeTrigger tc;

	public ChannelSelectItemListner(TriggerPane trp, IScopeTrigger tc) {
		this.trp = trp;
		this.tc = tc;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		ChannelSelectionPane chlp = trp.getChannelSelectionPane();
		if (e.getStateChange() != ItemEvent.SELECTED || !chlp.isListening())
			return;
		int chl = chlp.getSelectedChannel();
		// -1 means no selection.
		if (chl < 0 || chl == tc.getSingleTrgChannel())
			return;
		tc.setSingleChannel(chl);
		trp.reload();
		trp.bodySend();
	}
}
