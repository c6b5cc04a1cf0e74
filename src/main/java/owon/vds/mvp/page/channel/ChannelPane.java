/*
 * Channel settings panel whose controls all act on the channel picked in the first combo, looked
 * up again through channel() on every event. Picking a channel selects that waveform in the main
 * window and reloads the controls; a SelectWF property event moves the combo the other way. User
 * edits go straight to IScopeChannel, and reload copies the channel's state back while listening
 * is off. attach subscribes to channel changes and queues reload on the event thread; release ends
 * the subscription.
 */
package owon.vds.mvp.page.channel;

import instr.context.Subscription;
import instr.context.scope.IChannel;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeOptions;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import owon.vds.extension.Platform;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.widget.CNumberSpinner;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;

/**
 * 通道设置面板: 选择通道, 再设置它的开关、垂直档位、耦合、探头倍率、输入阻抗、
 * 带宽限制(机型支持时)、反相、测电流及其电流比(mA/V)。
 * 通道被别处改变(如自动设置)时重新显示。
 */
public class ChannelPane extends FunctionPanel {
	/**
	 * The order must match the channel's impedance index, since the selected index goes straight
	 * to setImpedanceIndex.
	 */
	private static final String[] Impedances = { "1M\u03a9", "50\u03a9" };

	private final ChannelPage cp;
	/** 可选电压档位中最小、最大值的索引, 档位下拉框的第一项和最后一项 */
	private final int vbMin, vbMax;

	private CComboBox cbbChannel;
	private CCheckBox cbDisplay;
	private CComboBox cbbScale;
	private CComboBox cbbCoupling;
	private CComboBox cbbProbe;
	private CComboBox cbbImpedance;
	private CCheckBox cbBandLimit;
	private CCheckBox cbInverse;
	private CCheckBox cbCurrent;
	private SpinnerNumberModel apvModel;
	private CNumberSpinner apvSpinner;
	private boolean listening;
	private Subscription chlSub;

	public ChannelPane(ChannelPage cp) {
		this.cp = cp;
		IScopeOptions so = cp.getScope().getScopeOptions();
		vbMin = so.getVoltageScaleMin();
		vbMax = so.getVoltageScaleMax();

		ncgp();
		nrip();
		nlbl("M.Channel.Channel");
		cbbChannel = nccb(cp.getChannelNames());
		cbbChannel.setSelectedIndex(cp.getSelectedChannelIndex());
		// No listening guard here: reload never changes this combo, so this listener fires only on
		// user picks or propertyChange.
		cbbChannel.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// 选中该通道, 如同点击信息栏中它的标签
				Platform.getMainWindow().getDataHouse().getWaveFormManager()
						.setSelectedWaveForm(cbbChannel.getSelectedIndex());
				// Rebuilds the scale texts and all other controls for the newly chosen channel.
				reload();
			}
		});

		ncgp();
		nrip();
		cbDisplay = ncb("M.Channel.Display");
		// Action listeners fire only on user clicks, not on setSelected in reload, so the check
		// boxes need no listening guard.
		cbDisplay.addActionListener(e -> channel().setDisplay(cbDisplay.isSelected()));

		nrip();
		nlbl("M.Channel.Scale");
		// Created empty; reload fills it with the selected channel's scale texts.
		cbbScale = nccb(new Object[0]);
		cbbScale.addItemListener(e -> {
			// Item i stands for absolute scale index vbMin + i; e.g. with vbMin 2, item 3 sets
			// scale 5.
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				channel().setScaleIndex(vbMin + cbbScale.getSelectedIndex());
		});

		nrip();
		nlbl("M.Channel.Coupling");
		cbbCoupling = nccb(IChannel.Coupling.values());
		cbbCoupling.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				channel().setCouplingIndex(cbbCoupling.getSelectedIndex());
		});

		nrip();
		nlbl("M.Channel.Probe");
		cbbProbe = nccb(so.getProbes());
		cbbProbe.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				channel().setProbeIndex(cbbProbe.getSelectedIndex());
		});

		nrip();
		nlbl("M.Channel.Impedance");
		cbbImpedance = nccb(Impedances);
		cbbImpedance.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				channel().setImpedanceIndex(cbbImpedance.getSelectedIndex());
		});

		// The box exists only on models that support band limiting; otherwise cbBandLimit stays
		// null, which reload checks.
		if (cp.getScope().isBandLimitAvailable()) {
			nrip();
			cbBandLimit = ncb("M.Channel.BandLimit");
			cbBandLimit.addActionListener(e -> channel().setBandWidthLimit(cbBandLimit.isSelected()));
		}

		nrip();
		cbInverse = ncb("M.Channel.Inverse");
		cbInverse.addActionListener(e -> channel().setInverse(cbInverse.isSelected()));

		ncgp();
		nrip();
		cbCurrent = ncb("M.Channel.MeasureCurrent");
		cbCurrent.addActionListener(e -> {
			channel().setMeasureCurrent(cbCurrent.isSelected());
			// The ratio spinner is editable only while current measurement is on.
			apvSpinner.setEnabled(cbCurrent.isSelected());
		});
		nrip();
		nlbl("M.Channel.AmperePerVolt");
		// Minimum 1, no upper bound (null maximum), step 1; reload then sets the channel's real
		// ratio.
		apvModel = new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1));
		apvSpinner = new CNumberSpinner(apvModel);
		apvSpinner.setPreferredSize(new Dimension(100, 28));
		apvModel.addChangeListener(e -> {
			if (listening)
				channel().setAmperePerVolt(apvModel.getNumber().intValue());
		});
		ip.add(apvSpinner);

		reload();
	}

	private IScopeChannel channel() {
		// The combo index doubles as the channel index, read at each call so every listener acts
		// on the current selection.
		return cp.getChannel(cbbChannel.getSelectedIndex());
	}

	/** 显示所选通道的设置 */
	public void reload() {
		listening = false;
		IScopeChannel ch = channel();
		// 档位按探头倍率(测电流时按电流比)显示
		String[] vbs = new String[vbMax - vbMin + 1];
		// One text per scale index from vbMin to vbMax inclusive; e.g. vbMin 1 and vbMax 10 give
		// ten entries, and a channel at scale 4 shows item 3.
		for (int i = 0; i < vbs.length; i++)
			vbs[i] = ch.getVoltScaleString(vbMin + i);
		// The model is replaced before the selection is set, because a new model brings its own
		// selection; listening is off, so the swap writes nothing.
		cbbScale.setModel(new DefaultComboBoxModel<>(vbs));
		cbDisplay.setSelected(ch.isDisplay());
		cbbScale.setSelectedIndex(ch.getScaleIndex() - vbMin);
		cbbCoupling.setSelectedIndex(ch.getCouplingIndex());
		cbbProbe.setSelectedIndex(ch.getProbeIndex());
		cbbImpedance.setSelectedIndex(ch.getImpedanceIndex());
		if (cbBandLimit != null)
			cbBandLimit.setSelected(ch.isBandWidthLimit());
		cbInverse.setSelected(ch.isInverse());
		cbCurrent.setSelected(ch.isMeasureCurrent());
		// setValue fires the spinner's change listener, which is muted here by listening being
		// false.
		apvModel.setValue(ch.getAmperePerVolt());
		apvSpinner.setEnabled(ch.isMeasureCurrent());
		listening = true;
	}

	/**
	 * Setting the combo fires its item listener only when the index differs, and that listener
	 * reloads for the new channel.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// 在图上或信息栏中选中了另一个通道
		if (evt.getPropertyName().equals("SelectWF"))
			cbbChannel.setSelectedIndex(cp.getSelectedChannelIndex());
	}

	@Override
	public void attach(PropertyChangeSupport pcs) {
		super.attach(pcs);
		// reload touches Swing controls, so it is queued with invokeLater on the event dispatch
		// thread.
		chlSub = cp.getScope().subscribeChannelChanged(e -> SwingUtilities.invokeLater(this::reload));
	}

	@Override
	public void release() {
		super.release();
		// Null if attach never ran or release already ran; clearing it keeps a repeated release
		// from unsubscribing twice.
		if (chlSub != null) {
			chlSub.unsubscribe();
			chlSub = null;
		}
	}
}
