package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeChannel;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.SlopeTrigger;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

import owon.vds.model.util.LObject;
import owon.vds.uibase.widget.CTextFieldSpinner;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

/**
 * 斜率触发的参数: 条件(上升/下降沿, 大于/等于/小于)、时间、上限和下限电平。
 */
public class SlopePane extends TriggerLoaderPane implements ItemListener {
	private boolean listening;

	private final CComboBox cbbCondition;
	private final CTextFieldSpinner timeSpinner;
	private final CLabel conditionLbl;
	private final CLabel timeLbl;
	private final CLabel uppLbl;
	private final CLabel uppValueLbl;
	private final CLabel lowLbl;
	private final CLabel lowValueLbl;

	public SlopePane(TriggerPane trp) {
		super(trp);

		nrip();
		conditionLbl = new CLabel();
		ip.add(conditionLbl);
		cbbCondition = new CComboBox(PulsePane.conditionLabels());
		ip.add(cbbCondition);

		nrip();
		timeLbl = new CLabel();
		ip.add(timeLbl);
		timeSpinner = PulsePane.createTimeSpinner(v -> {
			if (!listening)
				return;
			PulsePane.setTime(getTrigger().getTrgCondition(), v);
			bodySend();
			showTime();
		});
		ip.add(timeSpinner);

		nrip();
		uppLbl = new CLabel();
		ip.add(uppLbl);
		uppValueLbl = new CLabel();
		uppValueLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		uppValueLbl.addMouseListener(
				new SlopeLevelMouseAdapter(this, getTriggerControl(), true, SlopeTrigger.ThredsholdHalfRange));
		ip.add(uppValueLbl);

		nrip();
		lowLbl = new CLabel();
		ip.add(lowLbl);
		lowValueLbl = new CLabel();
		lowValueLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lowValueLbl.addMouseListener(
				new SlopeLevelMouseAdapter(this, getTriggerControl(), false, SlopeTrigger.ThredsholdHalfRange));
		ip.add(lowValueLbl);

		addListeners();
		listening = true;
	}

	@Override
	protected void addListeners() {
		cbbCondition.addItemListener(this);
	}

	private void showTime() {
		timeSpinner.setDefaultValue(getTrigger().getTrgCondition().toDataString().replaceAll(" ", ""));
	}

	@Override
	public void loadTrigger(int chl) {
		setChannel(chl);
		listening = false;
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
	public SlopeTrigger submitTrigger() {
		return getTrigger();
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
		if (ci == null)
			return;
		uppValueLbl.setText(underline(getTrigger().getUppestLabel(ci)));
		lowValueLbl.setText(underline(getTrigger().getLowestLabel(ci)));
	}

	@Override
	public void bodySend() {
		getTriggerPane().bodySend();
	}

	@Override
	public void fireProperty(PropertyChangeEvent evt) {
		String n = evt.getPropertyName();
		if (n.equals("UpdateUppLow") || n.equals("UpdateVoltsense") || n.equals("UPDATE_CHLVOLT"))
			updateLevelLbls();
	}

	@Override
	protected void onSweepChange(TriggerChangeEvent event) {
		if (event.type == TriggerChangeEvent.TriggerChangeType.ALL
				&& getTriggerSet().getTrigger() == getTrigger())
			loadTrigger(getTriggerControl().getSingleTrgChannel());
	}

	@Override
	public void localize(ResourceBundle rb) {
		conditionLbl.setText(LObject.getText(rb, "M.Trg.Condition") + ": ");
		timeLbl.setText(LObject.getText(rb, "M.Trg.Slope.Time") + ": ");
		uppLbl.setText(LObject.getText(rb, "M.Trg.Slope.Upper") + ": ");
		lowLbl.setText(LObject.getText(rb, "M.Trg.Slope.Lower") + ": ");
	}
}
