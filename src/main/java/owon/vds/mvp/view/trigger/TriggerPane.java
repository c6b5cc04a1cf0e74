/*
 * Builds the trigger settings panel and keeps it in step with the scope's single trigger set. The
 * constructor lays out the source and type selector, a holder for the per-type parameter pane, and
 * rows for sweep, holdoff and the force and 50% buttons, then calls reload to fill them. User
 * edits reach the IScopeTrigger only while listening is true. reload and onTriggerChange clear
 * that flag, so their own updates to the widgets are not sent back. attach subscribes to trigger
 * changes and release drops that subscription.
 */
package owon.vds.mvp.view.trigger;

import instr.context.Subscription;
import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bean.value.HoldoffDelegate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.util.LObject;
import owon.vds.mvp.page.TriggerPage;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.mvp.view.trigger.bus.BusPane;
import owon.vds.uibase.widget.CTextFieldSpinner;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CComboBox;

/**
 * 触发设置面板。
 * <p>
 * 上面选择信源和触发类型({@link ChannelSelectionPane}), 中间是当前类型的参数组({@link TriggerLoaderPane}),
 * 下面是扫描方式、释抑时间、强制触发和50%电平。选择监听器由子类按机型创建。
 */
public abstract class TriggerPane extends FunctionPanel {
	private static final LObject[] SWEEPS = { new LObject("M.Trg.Sweep.Auto"), new LObject("M.Trg.Sweep.Normal"),
			new LObject("M.Trg.Sweep.Single") };

	private final TriggerPage trgPage;
	private final ExtensionGroup_CM cm;
	private final IScopeTrigger tc;

	private final ChannelSelectionPane chlp;
	private final JPanel loaderHolder;
	private final Map<TrgTypeDefine, TriggerLoaderPane> loaders = new EnumMap<>(TrgTypeDefine.class);
	private TriggerLoaderPane loader;

	private CComboBox cbbSweep;
	private CTextFieldSpinner holdoffSpinner;
	private boolean listening;
	private Subscription trgSub;

	public TriggerPane(TriggerPage trgPage) {
		this.trgPage = trgPage;
		this.cm = trgPage.getControlManager();
		this.tc = trgPage.getTriggerControl();

		chlp = new ChannelSelectionPane(this);
		ncgp().add(chlp);

		loaderHolder = new JPanel(new BorderLayout());
		loaderHolder.setOpaque(false);
		add(loaderHolder);

		ncgp();
		nrip();
		nlbl("M.Trg.Sweep");
		cbbSweep = nccb(SWEEPS);
		// Only SELECTED events count, so the deselect event of the old item sends nothing; the
		// same index is read back from tc.getSweep in reload.
		cbbSweep.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				tc.c_setSweep(cbbSweep.getSelectedIndex());
		});
		nrip();
		nlbl("M.Trg.Holdoff");
		holdoffSpinner = new CTextFieldSpinner(v -> {
			if (listening)
				submitHoldoff(v);
		}, CTextFieldSpinner.TYPE_TIME);
		// The spinner works in seconds: its limits are the holdoff's raw MIN and MAX times UNIT.
		holdoffSpinner.setLimit(HoldoffDelegate.UNIT.doubleValue() * HoldoffDelegate.MIN,
				HoldoffDelegate.UNIT.doubleValue() * HoldoffDelegate.MAX);
		holdoffSpinner.setSpinSize(new Dimension(120, 28));
		ip.add(holdoffSpinner);
		nrip();
		CButton force = nbtn("M.Trg.Force");
		force.addActionListener(e -> tc.forceTrg());
		CButton half = nbtn("M.Trg.50%");
		half.addActionListener(e -> tc.halfLevel());

		chlp.getSourceComboBox().addItemListener(createChannelSelectItemListner(this, tc));
		chlp.getTypeComboBox().addItemListener(createTrgModeItemListener(this, tc, chlp));

		reload();
		localizeSelf();
	}

	protected abstract ChannelSelectItemListner createChannelSelectItemListner(TriggerPane tp, IScopeTrigger tc);

	protected abstract ItemListener createTrgModeItemListener(TriggerPane trp, IScopeTrigger tc,
			ChannelSelectionPane chlp);

	/** 释抑时间(秒)写入触发设置并提交 */
	private void submitHoldoff(double seconds) {
		ITriggerSet ts = tc.getSingleTriggerSet();
		// Converts seconds to whole UNIT steps, rounding half up: a value of 2.5 UNIT gives 3, and
		// values past the int range are cut to Integer.MAX_VALUE.
		long raw = Math.round(seconds / HoldoffDelegate.UNIT.doubleValue());
		ts.getHoldOff().set(0, (int) Math.min(Integer.MAX_VALUE, raw));
		// The current parameter pane submits when there is one; otherwise the trigger control
		// submits the holdoff directly.
		if (loader != null)
			loader.submitHoldOff();
		else
			tc.doSubmitHoldoff();
		// Shows the stored value back, so the spinner displays the rounded holdoff rather than the
		// number typed.
		showHoldoff();
	}

	private void showHoldoff() {
		holdoffSpinner.setDefaultValue(tc.getSingleTriggerSet().getHoldOff().toDataString().replaceAll(" ", ""));
	}

	/**
	 * 按触发设置重新显示全部内容: 信源、类型及其参数组、扫描方式、释抑时间。
	 */
	public void reload() {
		// Cleared first, so that setting the combo and spinner below fires no commands back to the
		// scope.
		listening = false;
		ITriggerSet ts = tc.getSingleTriggerSet();
		// The pane for the set's trigger type is made current first, because loadTrigger then
		// fills that pane from the set's channel.
		TriggerLoaderPane lp = switchLoaderPane(ts.getTrigger().getTrgType());
		chlp.update(tc);
		lp.loadTrigger(ts.getChannel());
		cbbSweep.setSelectedIndex(tc.getSweep());
		showHoldoff();
		listening = true;
		chlp.setListening(true);
	}

	/** 换成触发类型 type 的参数组并返回它 */
	public TriggerLoaderPane switchLoaderPane(TrgTypeDefine type) {
		// Panes are cached per type in the EnumMap and created on first use, so switching back to
		// a type reuses one instance and its state.
		TriggerLoaderPane lp = loaders.get(type);
		if (lp == null) {
			lp = createLoaderPane(type);
			loaders.put(type, lp);
		}
		// localizeSelf runs each time a pane becomes current, because localize reaches only the
		// current pane; a cached pane may still hold texts of an earlier language.
		if (lp != loader) {
			loaderHolder.removeAll();
			loaderHolder.add(lp, BorderLayout.CENTER);
			loader = lp;
			lp.localizeSelf();
			revalidate();
			repaint();
		}
		return lp;
	}

	private TriggerLoaderPane createLoaderPane(TrgTypeDefine type) {
		// Edge, and any type without its own case, gets an EdgePane.
		switch (type) {
		case Pulse:
			return new PulsePane(this);
		case Slope:
			return new SlopePane(this);
		case Video:
			return new VideoPane(this);
		case Bus:
			return new BusPane(this);
		case Edge:
		default:
			return new EdgePane(this);
		}
	}

	/** 当前的参数组 */
	public TriggerLoaderPane getLoaderPane() {
		return loader;
	}

	public ChannelSelectionPane getChannelSelectionPane() {
		return chlp;
	}

	/** 提交整个触发设置 */
	public void bodySend() {
		tc.doSubmit();
	}

	public ExtensionGroup_CM getControlManager() {
		return cm;
	}

	public IScopeTrigger getTriggerControl() {
		return tc;
	}

	public IScope getScope() {
		return trgPage.getScope();
	}

	public IScopeChannel getChannel(int c) {
		return trgPage.getChannel(c);
	}

	public List<String> getChannelNames() {
		return trgPage.getChannelNames();
	}

	@Override
	public void localize(ResourceBundle rb) {
		super.localize(rb);
		chlp.localize(rb);
		cbbSweep.repaint();
		if (loader != null)
			loader.localize(rb);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// This event makes the whole panel reload; every event, this one included, is then passed
		// on to the current parameter pane.
		if (evt.getPropertyName().equals("NextSingleChannel")) {
			reload();
		}
		if (loader != null)
			loader.fireProperty(evt);
	}

	/** 扫描方式等被别处(如单次按钮)改变时更新显示 */
	private void onTriggerChange(TriggerChangeEvent e) {
		switch (e.type) {
		case SWEEP:
		case ALL:
			// The flag is saved and restored rather than set to true, so the combo update does not
			// echo c_setSweep and the flag keeps its prior state.
			boolean l = listening;
			listening = false;
			cbbSweep.setSelectedIndex(tc.getSweep());
			listening = l;
			if (loader != null)
				loader.onSweepChange(e);
			break;
		default:
			break;
		}
	}

	@Override
	public void attach(PropertyChangeSupport pcs) {
		super.attach(pcs);
		// Each event is handed to the Swing event thread with invokeLater, so onTriggerChange
		// updates the widgets there.
		trgSub = getScope().subscribeTriggerChanged(e -> SwingUtilities.invokeLater(() -> onTriggerChange(e)));
	}

	@Override
	public void release() {
		super.release();
		// Setting the field to null makes a second release do nothing and lets a later attach
		// subscribe again.
		if (trgSub != null) {
			trgSub.unsubscribe();
			trgSub = null;
		}
	}
}
