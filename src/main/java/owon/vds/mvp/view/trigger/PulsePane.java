package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeChannel;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.PulseTrigger;
import instr.context.scope.trg.bean.Condition;
import instr.context.scope.trg.bean.value.ETV;
import instr.context.scope.trg.bean.value.TrgConditionDelegate;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

import owon.vds.model.util.LObject;
import owon.vds.uibase.widget.CTextFieldSpinner;
import owon.vds.uibase.widget.ITextFieldSpinner;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

/**
 * 脉宽触发的参数: 条件(正/负脉冲, 大于/等于/小于)、脉宽、耦合、触发电平。
 */
public class PulsePane extends TriggerLoaderPane implements ItemListener {
	private boolean listening;

	private final CComboBox cbbCondition;
	private final CComboBox cbbCoupling;
	private final CTextFieldSpinner widthSpinner;
	private final CLabel conditionLbl;
	private final CLabel widthLbl;
	private final CLabel couplingLbl;
	private final CLabel levelLbl;
	private final CLabel levelValueLbl;

	public PulsePane(TriggerPane trp) {
		super(trp);

		nrip();
		conditionLbl = new CLabel();
		ip.add(conditionLbl);
		cbbCondition = new CComboBox(conditionLabels());
		ip.add(cbbCondition);

		nrip();
		widthLbl = new CLabel();
		ip.add(widthLbl);
		widthSpinner = createTimeSpinner(v -> {
			if (listening)
				submitTime(getTrigger().getTrgCondition(), v);
		});
		ip.add(widthSpinner);

		nrip();
		couplingLbl = new CLabel();
		ip.add(couplingLbl);
		cbbCoupling = new CComboBox(EdgePane.Couplings);
		ip.add(cbbCoupling);

		nrip();
		levelLbl = new CLabel();
		ip.add(levelLbl);
		levelValueLbl = new CLabel();
		levelValueLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		levelValueLbl.addMouseListener(
				new VoltLevelMouseAdapter(this, getTriggerControl(), PulseTrigger.VoltSenseHalfRange));
		ip.add(levelValueLbl);

		addListeners();
		listening = true;
	}

	/** 条件的显示文本, 如 "POS >" */
	static String[] conditionLabels() {
		Condition[] cs = Condition.values();
		String[] s = new String[cs.length];
		for (int i = 0; i < cs.length; i++) {
			s[i] = cs[i].getSignLabel() + " " + cs[i].getSlopeLabel();
		}
		return s;
	}

	/** 时间条件的输入框: 范围与触发时间条件相同(20ns~10s) */
	static CTextFieldSpinner createTimeSpinner(ITextFieldSpinner l) {
		CTextFieldSpinner sp = new CTextFieldSpinner(l, CTextFieldSpinner.TYPE_TIME);
		double unit = TrgConditionDelegate.UNIT.doubleValue();
		sp.setLimit(unit * TrgConditionDelegate.stg_xx0ns_min, unit * TrgConditionDelegate.MAX);
		sp.setSpinSize(new Dimension(120, 28));
		return sp;
	}

	/** 时间(秒)换算成时间条件的计数写入 */
	static void setTime(ETV etv, double seconds) {
		long raw = Math.round(seconds / TrgConditionDelegate.UNIT.doubleValue());
		etv.set(0, (int) Math.min(Integer.MAX_VALUE, raw));
	}

	private void submitTime(ETV etv, double seconds) {
		setTime(etv, seconds);
		bodySend();
		showWidth();
	}

	private void showWidth() {
		widthSpinner.setDefaultValue(getTrigger().getTrgCondition().toDataString().replaceAll(" ", ""));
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
		cbbCondition.setSelectedIndex(pt.getCondition().indexInValues);
		cbbCoupling.setSelectedIndex(Math.max(0, Math.min(EdgePane.Couplings.length - 1, pt.coupling)));
		showWidth();
		updateLevelValueLbl();
		listening = true;
	}

	@Override
	public PulseTrigger getTrigger() {
		return getTriggerSet().getPulse();
	}

	@Override
	public PulseTrigger submitTrigger() {
		return getTrigger();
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

	private void updateLevelValueLbl() {
		IScopeChannel ci = getScopeChannel();
		if (ci != null)
			levelValueLbl.setText(underline(getTrigger().getLabelText(ci)));
	}

	@Override
	public void bodySend() {
		getTriggerPane().bodySend();
	}

	@Override
	public void fireProperty(PropertyChangeEvent evt) {
		String n = evt.getPropertyName();
		if (n.equals("UpdateVoltsense") || n.equals("UPDATE_CHLVOLT"))
			updateLevelValueLbl();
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
		widthLbl.setText(LObject.getText(rb, "M.Trg.Pulse.Width") + ": ");
		couplingLbl.setText(LObject.getText(rb, "M.Trg.Coupling") + ": ");
		levelLbl.setText(LObject.getText(rb, "M.Trg.TrgVolt") + ": ");
	}
}
