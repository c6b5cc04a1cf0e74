/*
 * Edits the slope trigger of the current single trigger channel. The condition combo writes into
 * the SlopeTrigger and sends the trigger body, the time row comes from the base class through
 * getTimeCondition, and the upper and lower labels open sliders through their mouse adapters.
 * loadTrigger refills the widgets with listening off, and both threshold labels are refreshed on
 * "UpdateUppLow" and on level change events.
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeChannel;
import instr.context.scope.trg.SlopeTrigger;
import instr.context.scope.trg.bean.value.ETV;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

/**
 * 斜率触发的参数: 条件(上升/下降沿, 大于/等于/小于)、时间、上限和下限电平。
 */
public class SlopePane extends TriggerLoaderPane implements ItemListener {
	private final CComboBox cbbCondition;
	private final CLabel uppValueLbl;
	private final CLabel lowValueLbl;

	public SlopePane(TriggerPane trp) {
		super(trp);

		cbbCondition = new CComboBox(conditionLabels());
		addRow("M.Trg.Condition", cbbCondition);

		addTimeRow("M.Trg.Slope.Time");

		// Each label gets its own adapter bound to one threshold; both use the same half range.
		uppValueLbl = clickableLabel(
				new SlopeLevelMouseAdapter(this, getTriggerControl(), true, SlopeTrigger.ThredsholdHalfRange));
		addRow("M.Trg.Slope.Upper", uppValueLbl);

		lowValueLbl = clickableLabel(
				new SlopeLevelMouseAdapter(this, getTriggerControl(), false, SlopeTrigger.ThredsholdHalfRange));
		addRow("M.Trg.Slope.Lower", lowValueLbl);

		addListeners();
		listening = true;
	}

	/** 斜率时间 */
	@Override
	protected ETV getTimeCondition() {
		return getTrigger().getTrgCondition();
	}

	@Override
	protected void addListeners() {
		cbbCondition.addItemListener(this);
	}

	@Override
	public void loadTrigger(int chl) {
		setChannel(chl);
		listening = false;
		// Combo index equals the condition's indexInValues, as in the pulse pane.
		cbbCondition.setSelectedIndex(getTrigger().getCondition().indexInValues);
		showTime();
		updateLevelLbls();
		listening = true;
	}

	@Override
	public SlopeTrigger getTrigger() {
		return getTriggerSet().getSlope();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!listening || e.getStateChange() != ItemEvent.SELECTED)
			return;
		if (e.getSource() == cbbCondition) {
			getTrigger().setConditionIndex(cbbCondition.getSelectedIndex());
			bodySend();
		}
	}

	private void updateLevelLbls() {
		IScopeChannel ci = getScopeChannel();
		// Without a channel the labels keep their previous text.
		if (ci == null)
			return;
		uppValueLbl.setText(underline(getTrigger().getUppestLabel(ci)));
		lowValueLbl.setText(underline(getTrigger().getLowestLabel(ci)));
	}

	@Override
	public void fireProperty(PropertyChangeEvent evt) {
		String n = evt.getPropertyName();
		// "UpdateUppLow" comes from the threshold sliders; level changes also change the threshold
		// labels.
		if (n.equals("UpdateUppLow") || isLevelChange(n))
			updateLevelLbls();
	}
}
