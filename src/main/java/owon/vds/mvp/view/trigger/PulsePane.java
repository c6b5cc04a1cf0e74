/*
 * Edits the pulse trigger of the current single trigger channel. Condition and coupling combos
 * write into the PulseTrigger and send the trigger body; the width row comes from the base class,
 * which reads it through getTimeCondition. loadTrigger refills the widgets with listening off so
 * the writes don't echo back, and level change events refresh the level text.
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.trg.PulseTrigger;
import instr.context.scope.trg.bean.value.ETV;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

/**
 * 脉宽触发的参数: 条件(正/负脉冲, 大于/等于/小于)、脉宽、耦合、触发电平。
 */
public class PulsePane extends TriggerLoaderPane implements ItemListener {
	private final CComboBox cbbCondition;
	private final CComboBox cbbCoupling;
	private final CLabel levelValueLbl;

	public PulsePane(TriggerPane trp) {
		super(trp);

		cbbCondition = new CComboBox(conditionLabels());
		addRow("M.Trg.Condition", cbbCondition);

		addTimeRow("M.Trg.Pulse.Width");

		// Shares the edge pane's list, so coupling indexes mean the same in both panes.
		cbbCoupling = new CComboBox(EdgePane.Couplings);
		addRow("M.Trg.Coupling", cbbCoupling);

		levelValueLbl = addLevelRow(PulseTrigger.VoltSenseHalfRange);

		addListeners();
		listening = true;
	}

	/** 脉宽 */
	@Override
	protected ETV getTimeCondition() {
		return getTrigger().getTrgCondition();
	}

	@Override
	protected void addListeners() {
		cbbCondition.addItemListener(this);
		cbbCoupling.addItemListener(this);
	}

	@Override
	public void loadTrigger(int chl) {
		setChannel(chl);
		listening = false;
		PulseTrigger pt = getTrigger();
		// Combo index equals the condition's indexInValues; setConditionIndex maps it back when
		// the user picks one.
		cbbCondition.setSelectedIndex(pt.getCondition().indexInValues);
		// Clamped to 0..2 as in the edge pane, so an out-of-range coupling still selects an item.
		cbbCoupling.setSelectedIndex(Math.max(0, Math.min(EdgePane.Couplings.length - 1, pt.coupling)));
		showTime();
		showLevel(levelValueLbl);
		listening = true;
	}

	@Override
	public PulseTrigger getTrigger() {
		return getTriggerSet().getPulse();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!listening || e.getStateChange() != ItemEvent.SELECTED)
			return;
		PulseTrigger pt = getTrigger();
		if (e.getSource() == cbbCondition) {
			pt.setConditionIndex(cbbCondition.getSelectedIndex());
			bodySend();
		} else if (e.getSource() == cbbCoupling) {
			pt.coupling = cbbCoupling.getSelectedIndex();
			bodySend();
		}
	}

	@Override
	public void fireProperty(PropertyChangeEvent evt) {
		if (isLevelChange(evt.getPropertyName()))
			showLevel(levelValueLbl);
	}
}
