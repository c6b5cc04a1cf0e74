/*
 * Measure page body: a channel combo, one check box per non-delay measurement kind, one delay box
 * per channel pair and a clear button. Each box change goes to MeasurePage.onSelect. If onSelect
 * reports failure, refresh restores the boxes from the model. refresh runs at the end of
 * construction, on a channel change and on the refresh or UPDATE_CHLVOLT property events, with
 * listening off.
 */
package owon.vds.mvp.page.measure;

import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;

import owon.vds.base.function.measure.MeasureT;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;

/**
 * Measure page body: the channel, a check box per measurement kind of that
 * channel, the delays CH1→CH2 / CH3→CH4, and a button that clears the selection.
 */
public class MeasurePane extends FunctionPanel {
	/**
	 * Number of non-delay check boxes on each row.
	 */
	private static final int PER_ROW = 3;

	private MeasurePage mp;
	private CComboBox ccb_channel;
	/**
	 * The EnumMap keeps MeasureT order, so refresh walks the boxes in declaration order.
	 */
	private Map<MeasureT, JCheckBox> cbs = new EnumMap<>(MeasureT.class);
	private JCheckBox[] delays;
	private boolean listening;

	public MeasurePane(MeasurePage mp) {
		this.mp = mp;
		List<String> names = mp.getChannelNames();
		ncgp();
		nrip();
		nlbl("M.Measure.Source");
		ccb_channel = nccb(names.toArray());
		ccb_channel.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				refresh();
			}
		});

		ncgp();
		int i = 0;
		for (MeasureT t : MeasureT.values()) {
			if (t.isDelay()) {
				continue;
			}
			// A new row starts at every third non-delay kind: the kinds counted 0, 3, 6 and so on
			// each open a row.
			if (i++ % PER_ROW == 0) {
				nrip();
			}
			JCheckBox cb = ncheck(t.label);
			cb.addItemListener(e -> {
				// onSelect returns false when a measurement cannot be added; refresh then unchecks
				// the box to match the model.
				if (listening && !mp.onSelect(ccb_channel.getSelectedIndex(), t,
						e.getStateChange() == ItemEvent.SELECTED)) {
					refresh();
				}
			});
			cbs.put(t, cb);
		}

		ncgp();
		nrip();
		// One slot per channel pair, rounded up: 4 channels give 2 slots, 3 channels also give 2.
		delays = new JCheckBox[(names.size() + 1) / 2];
		for (int d = 0; d < delays.length; d++) {
			int src = d * 2;
			// Stops at the first pair whose delay target is past the last channel, leaving that
			// slot and later ones null.
			if (MeasureT.delayTarget(src) >= names.size()) {
				break;
			}
			JCheckBox cb = ncheck(MeasureT.Delay.label + " " + names.get(src) + "\u2192" + names.get(src + 1));
			cb.addItemListener(e -> {
				if (listening && !mp.onSelect(src, MeasureT.Delay, e.getStateChange() == ItemEvent.SELECTED)) {
					refresh();
				}
			});
			delays[d] = cb;
		}

		ncgp();
		nrip();
		nbtn("M.Measure.Clear").addActionListener(e -> mp.onClear());

		refresh();
	}

	private JCheckBox ncheck(String text) {
		CCheckBox cb = new CCheckBox(text);
		ip.add(cb);
		return cb;
	}

	/** shows the selection of the chosen channel and which delays can be measured now. */
	public void refresh() {
		listening = false;
		// Math.max turns -1 into 0 if the combo has no selection.
		int ch = Math.max(0, ccb_channel.getSelectedIndex());
		for (Map.Entry<MeasureT, JCheckBox> en : cbs.entrySet()) {
			en.getValue().setSelected(mp.getMeasureModel().isSelected(ch, en.getKey()));
		}
		for (int d = 0; d < delays.length; d++) {
			// Null slots are pairs skipped at construction.
			if (delays[d] != null) {
				delays[d].setSelected(mp.getMeasureModel().isSelected(d * 2, MeasureT.Delay));
				// A delay box stays visible but is disabled while that delay cannot be measured.
				delays[d].setEnabled(mp.isDelaySupported(d * 2));
			}
		}
		listening = true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String pn = evt.getPropertyName();
		if ("refresh_MeasurePane_Selected".equals(pn) || "UPDATE_CHLVOLT".equals(pn)) {
			refresh();
		}
	}
}
