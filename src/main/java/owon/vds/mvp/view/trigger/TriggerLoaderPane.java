/*
 * Base class for one trigger type's parameter group. Subclasses build rows with addRow,
 * addLevelRow or addTimeRow, fill them in loadTrigger with listening off, and on user edits write
 * into the object from getTrigger and call bodySend, which goes through the owning TriggerPane.
 * The trigger control and the current trigger set are reached through that pane, but the source
 * channel is held locally. Row labels are stored with their resource keys so localize can relabel
 * every row when the language changes.
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.AbsTrigger;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.bean.Condition;
import instr.context.scope.trg.bean.value.ETV;
import instr.context.scope.trg.bean.value.TrgConditionDelegate;
import instr.context.scope.trg.delegate.TriggerProvider;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComponent;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.model.util.LObject;
import owon.vds.uibase.pane.dock.widget.GroupPane;
import owon.vds.uibase.pane.dock.widget.ItemPane;
import owon.vds.uibase.widget.CTextFieldSpinner;
import owon.vds.uibase.widget.custom.CLabel;

/**
 * 触发面板中一种触发类型的参数组。
 * <p>
 * {@link #loadTrigger(int)} 按信源通道显示其触发的参数; {@link #submitTrigger()} 给出要设为当前触发的对象;
 * 参数改变时由本组提交对应的命令, 整体提交用 {@link #bodySend()}。
 */
public abstract class TriggerLoaderPane extends GroupPane implements Localizable, TriggerProvider {
	private final TriggerPane trp;
	/**
	 * Source channel index shown by this group. It starts as the control's current single trigger
	 * channel and is changed only through setChannel.
	 */
	private int channel;
	/** 载入触发参数时为false: 其间控件的改变不提交 */
	protected boolean listening;
	/** 各行的名称标签及其资源关键字, 由 {@link #localize(ResourceBundle)} 设置文本 */
	private final Map<CLabel, String> rowLabels = new LinkedHashMap<>();
	/** 时间条件(脉宽/斜率时间)的输入框, 见 {@link #addTimeRow(String)} */
	private CTextFieldSpinner timeSpinner;

	public TriggerLoaderPane(TriggerPane trp) {
		this.trp = trp;
		this.channel = trp.getTriggerControl().getSingleTrgChannel();
	}

	/** 载入信源通道 chl 的触发参数 */
	public abstract void loadTrigger(int chl);

	/** 本组的触发, 用于设为当前触发 */
	@Override
	public AbsTrigger submitTrigger() {
		return getTrigger();
	}

	@Override
	public abstract AbsTrigger getTrigger();

	protected abstract void addListeners();

	/** 提交整个触发设置 */
	@Override
	public void bodySend() {
		getTriggerPane().bodySend();
	}

	/** 示波器属性变化(触发电平、通道档位等) */
	public abstract void fireProperty(PropertyChangeEvent evt);

	/** 触发设置被别处改变(扫描方式等): 整体改变且本组的触发是当前触发时重新载入 */
	protected void onSweepChange(TriggerChangeEvent event) {
		// Reloads only on ALL changes, and only when the set's current trigger is the same object
		// this group edits (a reference comparison). A group that is not active keeps its fields
		// as they are.
		if (event.type == TriggerChangeEvent.TriggerChangeType.ALL
				&& getTriggerSet().getTrigger() == getTrigger())
			loadTrigger(getTriggerControl().getSingleTrgChannel());
	}

	/** 各行的名称标签 */
	@Override
	public void localize(ResourceBundle rb) {
		for (Map.Entry<CLabel, String> e : rowLabels.entrySet())
			e.getKey().setText(LObject.getText(rb, e.getValue()) + ": ");
	}

	/** 新起一行: 名称标签(资源关键字 key 的文本)和控件 comp; 返回这一行 */
	protected ItemPane addRow(String key, JComponent comp) {
		CLabel lbl = new CLabel();
		rowLabels.put(lbl, key);
		nrip();
		// After nrip(), ip is the row that receives the label and the component, and that row is
		// returned to the caller.
		ip.add(lbl);
		ip.add(comp);
		return ip;
	}

	/** 可点击调节的数值标签: 手形光标, 鼠标事件交给 ml */
	protected static CLabel clickableLabel(MouseListener ml) {
		CLabel lbl = new CLabel();
		lbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lbl.addMouseListener(ml);
		return lbl;
	}

	/** 触发电平一行: 点击数值时弹出滑块调节(见 {@link VoltLevelMouseAdapter}); 返回数值标签 */
	protected CLabel addLevelRow(int halfRange) {
		CLabel lbl = clickableLabel(new VoltLevelMouseAdapter(this, getTriggerControl(), halfRange));
		addRow("M.Trg.TrgVolt", lbl);
		return lbl;
	}

	/** 在 lbl 上显示信源通道的触发电平; 外触发时不变 */
	protected void showLevel(CLabel lbl) {
		IScopeChannel ci = getScopeChannel();
		if (ci != null)
			lbl.setText(underline(getTrigger().getLabelText(ci)));
	}

	/** 属性名 n 表示触发电平或通道档位改变(电平的显示文本要更新) */
	protected static boolean isLevelChange(String n) {
		return n.equals("UpdateVoltsense") || n.equals("UPDATE_CHLVOLT");
	}

	/** 条件的显示文本, 如 "POS >" */
	protected static String[] conditionLabels() {
		Condition[] cs = Condition.values();
		String[] s = new String[cs.length];
		for (int i = 0; i < cs.length; i++) {
			// Entries follow Condition.values() order, so an index into this array equals the
			// matching ordinal.
			s[i] = cs[i].getSignLabel() + " " + cs[i].getSlopeLabel();
		}
		return s;
	}

	/** 本组触发的时间条件; 只有 {@link #addTimeRow(String)} 的类型用到 */
	protected ETV getTimeCondition() {
		// Subclasses that call addTimeRow must override this method. With the null default, both
		// the spinner callback and showTime would fail.
		return null;
	}

	/**
	 * 时间条件一行: 输入框的范围与触发时间条件相同(20ns~10s),
	 * 输入的时间写入 {@link #getTimeCondition()} 并提交。
	 */
	protected void addTimeRow(String key) {
		timeSpinner = new CTextFieldSpinner(v -> {
			// Ignored while loadTrigger fills the fields, so only user input writes the condition.
			// showTime then shows the stored, rounded value.
			if (!listening)
				return;
			setTime(getTimeCondition(), v);
			bodySend();
			showTime();
		}, CTextFieldSpinner.TYPE_TIME);
		double unit = TrgConditionDelegate.UNIT.doubleValue();
		// Both bounds are counts multiplied by the unit, giving seconds, which is what setTime
		// converts back into a count.
		timeSpinner.setLimit(unit * TrgConditionDelegate.stg_xx0ns_min, unit * TrgConditionDelegate.MAX);
		timeSpinner.setSpinSize(new Dimension(120, 28));
		addRow(key, timeSpinner);
	}

	/** 时间(秒)换算成时间条件的计数写入 */
	private static void setTime(ETV etv, double seconds) {
		// Seconds are divided by the unit and rounded, so 2.5 units becomes 3. The count is capped
		// at Integer.MAX_VALUE before the int cast.
		long raw = Math.round(seconds / TrgConditionDelegate.UNIT.doubleValue());
		etv.set(0, (int) Math.min(Integer.MAX_VALUE, raw));
	}

	/** 输入框显示时间条件的当前值 */
	protected void showTime() {
		timeSpinner.setDefaultValue(getTimeCondition().toDataString().replaceAll(" ", ""));
	}

	/** 提交释抑时间 */
	@Override
	public void submitHoldOff() {
		getTriggerControl().doSubmitHoldoff();
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int chl) {
		this.channel = chl;
	}

	public TriggerPane getTriggerPane() {
		return trp;
	}

	public ITriggerSet getTriggerSet() {
		return getTriggerControl().getSingleTriggerSet();
	}

	public IScopeTrigger getTriggerControl() {
		return trp.getTriggerControl();
	}

	/** 信源是外触发时为true */
	public boolean isExtChannel() {
		return getTriggerControl().isExtTrg(channel);
	}

	/** 信源通道; 外触发时为null */
	public IScopeChannel getScopeChannel() {
		// Uses the locally held channel, which can differ from the control's current source until
		// loadTrigger or setChannel updates it.
		return isExtChannel() ? null : trp.getChannel(channel);
	}

	/** 可点击的数值文本: 加下划线 */
	protected static String underline(String txt) {
		return "<html><font><u>" + txt + "</u></font></html>";
	}

	public void localizeSelf() {
		localize(I18nProvider.bundle());
	}
}
