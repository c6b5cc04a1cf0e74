/*
 * Edits the edge trigger of the current single trigger channel. Slope and coupling combos write
 * into the EdgeTrigger and send the trigger body, the x5 box writes to the trigger set and submits
 * only that, and a click on the external level label opens a slider. loadTrigger refills every
 * widget with listening off so those writes don't echo back, and shows either the normal level row
 * or the external level row depending on the source. fireProperty refreshes the level texts on
 * change events.
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.EdgeTrigger;
import instr.context.scope.trg.ITriggerSet;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

import owon.vds.base.util.format.SFormatter;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.model.util.LObject;
import owon.vds.mvp.MainWindowView;
import owon.vds.uibase.pane.dock.widget.ItemPane;
import owon.vds.uibase.slider.SymmetrySliderBar;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

/**
 * 边沿触发的参数: 边沿(上升/下降)、耦合(AC/DC/HF)、触发电平;
 * 信源为外触发时显示外触发电平(机型可调时点击调节)和5倍衰减开关。
 */
public class EdgePane extends TriggerLoaderPane implements ItemListener {
	/**
	 * Combo index equals the edge type value: loadTrigger selects getEdgeType() and
	 * itemStateChanged passes the index to setEdgeType.
	 */
	public static final LObject[] Slopes = { new LObject("M.Trg.Edge.Rise"), new LObject("M.Trg.Edge.Fall") };
	/**
	 * Index 0 to 2 is stored directly as the trigger's coupling.
	 */
	public static final String[] Couplings = { "AC", "DC", "HF" };

	private final CComboBox cbbSlope;
	private final CComboBox cbbCoupling;
	private final CLabel levelValueLbl;
	private final CLabel extValueLbl;
	private final CCheckBox cbExt5;
	private final ItemPane levelPane;
	private final ItemPane extPane;

	public EdgePane(TriggerPane trp) {
		super(trp);

		cbbSlope = new CComboBox(Slopes);
		addRow("M.Trg.Edge.Slope", cbbSlope);

		cbbCoupling = new CComboBox(Couplings);
		addRow("M.Trg.Coupling", cbbCoupling);

		levelValueLbl = addLevelRow(EdgeTrigger.VoltSenseHalfRange);
		// ip still refers to the row addLevelRow just added, so it is kept before the next addRow
		// moves ip on.
		levelPane = ip;

		extValueLbl = new CLabel();
		extValueLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				openExtLevelSlider(e);
			}
		});
		extPane = addRow("M.Trg.ExtLevel", extValueLbl);
		cbExt5 = new CCheckBox("x5");
		// ip is now the external level row, so x5 sits next to the external level value.
		ip.add(cbExt5);

		addListeners();
		// Listening starts only after construction, so setting up the combos sends nothing.
		listening = true;
	}

	@Override
	protected void addListeners() {
		cbbSlope.addItemListener(this);
		cbbCoupling.addItemListener(this);
		cbExt5.addActionListener(e -> {
			if (!listening)
				return;
			// The x5 setting is submitted on its own, then the label is recomputed because the
			// unit per step changes.
			getTriggerSet().setExt5_on(cbExt5.isSelected());
			getTriggerControl().doSubmitExt5();
			updateExtValueLbl();
		});
	}

	@Override
	public void loadTrigger(int chl) {
		setChannel(chl);
		listening = false;
		EdgeTrigger et = getTrigger();
		cbbSlope.setSelectedIndex(et.getEdgeType());
		// The coupling is clamped to 0..2 before selection; e.g. 5 selects HF and -1 selects AC.
		cbbCoupling.setSelectedIndex(Math.max(0, Math.min(Couplings.length - 1, et.coupling)));
		boolean ext = isExtChannel();
		levelPane.setVisible(!ext);
		extPane.setVisible(ext);
		boolean adjust = getTriggerControl().isExtTrgAdjust();
		// x5 and the hand cursor are shown only where the model allows adjusting the external
		// level.
		cbExt5.setVisible(adjust);
		cbExt5.setSelected(getTriggerSet().isExt5_on());
		extValueLbl.setCursor(Cursor.getPredefinedCursor(adjust ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
		showLevel(levelValueLbl);
		updateExtValueLbl();
		listening = true;
	}

	@Override
	public EdgeTrigger getTrigger() {
		return getTriggerSet().getEdge();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!listening || e.getStateChange() != ItemEvent.SELECTED)
			return;
		EdgeTrigger et = getTrigger();
		if (e.getSource() == cbbSlope) {
			et.setEdgeType(cbbSlope.getSelectedIndex());
			bodySend();
		} else if (e.getSource() == cbbCoupling) {
			et.coupling = cbbCoupling.getSelectedIndex();
			bodySend();
		}
	}

	/** 外触发电平滑块: 电平 = halfRange - 滑块值, 缺省为0V */
	private void openExtLevelSlider(MouseEvent e) {
		IScopeTrigger tc = getTriggerControl();
		ITriggerSet ts = getTriggerSet();
		int hr = ts.getExtHalfRange();
		// No slider when the level can't be adjusted or the half range is negative.
		if (!tc.isExtTrgAdjust() || hr < 0)
			return;
		MainWindowView mw = Platform.getMainWindow();
		// The slider opens 5 pixels right of the label's right edge on screen, and its top is 158
		// pixels above the label's top.
		int x = e.getComponent().getWidth() + e.getXOnScreen() - e.getX() + 5;
		int y = e.getYOnScreen() - e.getY() - 178 + 20;
		// The slider spans hr on each side and starts at hr minus the current level; e.g. hr 100
		// and level 30 start it at 70.
		SymmetrySliderBar.createSymmetrySliderFrame(mw == null ? null : mw.getFrame(), x, y, hr, hr,
				hr - ts.getExtLevel(), true, Color.LIGHT_GRAY, 1,
				new EXTSliderAdapter(tc, getTriggerPane().getScope(), hr), I18nProvider.bundle());
	}

	/** 外触发电平: 每单位10mV, 5倍衰减时50mV */
	private void updateExtValueLbl() {
		ITriggerSet ts = getTriggerSet();
		// E.g. a level of 150 shows 1.50V, or 7.50V with x5 on.
		double v = ts.getExtLevel() * (ts.isExt5_on() ? 0.05 : 0.01);
		String txt = SFormatter.UIformat("%.2f", v) + "V";
		// Underlined only when clicking it can open the slider.
		extValueLbl.setText(getTriggerControl().isExtTrgAdjust() ? underline(txt) : txt);
	}

	@Override
	public void fireProperty(PropertyChangeEvent evt) {
		String n = evt.getPropertyName();
		if (isLevelChange(n)) {
			showLevel(levelValueLbl);
		} else if (n.equals("UPDATE_EXT_LEVEL")) {
			updateExtValueLbl();
		}
	}

	@Override
	public void localize(ResourceBundle rb) {
		super.localize(rb);
		cbbSlope.repaint();
	}
}
