/*
 * Shows one coloured label per selected measurement followed by a "+" button, and refreshes them
 * when the presenter's property change support reports a new measure result, a new selection or a
 * channel voltage change. updateValues compares the current selection with the one last shown: an
 * equal list only gets new texts, any other list rebuilds every cell. The last MeasureResult is
 * kept so texts can be rebuilt without waiting for a new result. Popup menu actions change the
 * selection through the presenter and then call updateValues.
 */
package owon.vds.mvp.view.tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import owon.vds.base.function.measure.MeasureModel;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.measure.MeasureResult;
import owon.vds.model.comm.wf2.data.WaveFormMain;
import owon.vds.uibase.resource.FontCenter;
import owon.vds.uibase.widget.custom.ContextMenuManager;

/**
 * The measured values under the chart, one cell per selected measurement in the order of the selection. The right
 * button menu of a cell removes it or moves it; "+" opens the measure page.
 */
public class ValuePane extends JPanel {
	private ValuePresenter vp;
	/**
	 * Last result received; null until the first refresh, and then every value shows "?".
	 */
	private MeasureResult last;
	/**
	 * Copy of the selection the cells were built for; null at first, so the first call always
	 * builds them.
	 */
	private List<MeasureModel.Elem> shown;
	private List<JLabel> cells = new ArrayList<>();
	private JButton add = new JButton("+");

	public ValuePane(ValuePresenter vp) {
		super(new FlowLayout(FlowLayout.LEFT, 6, 2));
		this.vp = vp;
		vp.setValuePane(this);
		setBackground(new Color(0x181818));
		add.setFocusable(false);
		add.setMargin(new java.awt.Insets(0, 6, 0, 6));
		add.addActionListener(e -> vp.openDockMeasure());
		PropertyChangeListener pcl = e -> {
			String pn = e.getPropertyName();
			if ("refresh_MeasureResult".equals(pn)) {
				// A new value that isn't a MeasureResult keeps the previous result but still
				// refreshes the texts.
				if (e.getNewValue() instanceof MeasureResult)
					last = (MeasureResult) e.getNewValue();
				updateValues();
			} else if ("refresh_MeasurePane_Selected".equals(pn) || "UPDATE_CHLVOLT".equals(pn)) {
				updateValues();
			}
		};
		vp.cm.pcs.addPropertyChangeListener(pcl);
		updateValues();
	}

	/** shows the selected measurements with their last values; may be called from any thread. */
	public void updateValues() {
		// Re-posts itself to the dispatch thread, so it may be called from any thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::updateValues);
			return;
		}
		// Copied so that later changes to the model's list can't alter shown.
		List<MeasureModel.Elem> sel = new ArrayList<>(vp.getMeasureModel().getSelected());
		// List equality compares elements in order, so swapping two measurements counts as a new
		// selection and rebuilds the cells.
		if (sel.equals(shown)) {
			for (int i = 0; i < sel.size(); i++)
				cells.get(i).setText(getCellText(sel.get(i)));
			return;
		}
		// removeAll also removes "+", which is added back after the cells so it stays last.
		removeAll();
		cells.clear();
		for (int i = 0; i < sel.size(); i++) {
			JLabel l = cell(i, sel.get(i));
			cells.add(l);
			add(l);
		}
		shown = sel;
		add(add);
		revalidate();
		repaint();
	}

	private String getCellText(MeasureModel.Elem e) {
		return vp.get(e.channel).getName() + " " + e.type + ": " + getValueText(e);
	}

	/** @return the text of the measurement: its value, "?" while it has none */
	String getValueText(MeasureModel.Elem e) {
		// A delay measurement needs the delay support of its channel pair: channels 0 and 1 use
		// the 1_2 flag, higher channels the 3_4 flag; without it the value is "?".
		if (e.type.isDelay() && !(e.channel < 2 ? vp.isSupportDelay1_2() : vp.isSupportDelay3_4()))
			return "?";
		MeasureResult r = last;
		return r == null ? "?" : r.getLabel(e);
	}

	/**
	 * The index is fixed when the cell is built; it stays right because any change to the
	 * selection rebuilds all cells.
	 */
	private JLabel cell(int idx, MeasureModel.Elem e) {
		JLabel l = new JLabel(getCellText(e));
		l.setFont(FontCenter.getUIFont());
		l.setForeground(WaveFormMain.getChannelRGB(e.channel).getColor());
		l.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
				BorderFactory.createEmptyBorder(1, 4, 1, 4)));
		l.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent ev) {
				if (SwingUtilities.isRightMouseButton(ev))
					showMenu(l, idx, ev.getX(), ev.getY());
				else if (ev.getClickCount() == 2)
					vp.openDockMeasure();
			}
		});
		return l;
	}

	private void showMenu(JLabel l, int idx, int x, int y) {
		// The size is read at click time to decide whether the cell can move right.
		int n = vp.getMeasureModel().getSelected().size();
		JPopupMenu m = new JPopupMenu();
		JMenuItem rm = new JMenuItem(text("Action.Remove", "Remove"));
		rm.addActionListener(e -> {
			vp.removeSelCol(idx);
			updateValues();
		});
		m.add(rm);
		// The first cell has no Move left and, below, the last cell has no Move right, so moves
		// never leave the list.
		if (idx > 0) {
			JMenuItem ml = new JMenuItem(text("Action.MoveLeft", "Move left"));
			ml.addActionListener(e -> {
				vp.moveMtElem(idx, idx - 1);
				updateValues();
			});
			m.add(ml);
		}
		if (idx < n - 1) {
			JMenuItem mr = new JMenuItem(text("Action.MoveRight", "Move right"));
			mr.addActionListener(e -> {
				vp.moveMtElem(idx, idx + 1);
				updateValues();
			});
			m.add(mr);
		}
		m.show(l, x, y);
	}

	private static String text(String key, String def) {
		return ContextMenuManager.text(I18nProvider.bundle(), key, def);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// Keeps the row at least 24 pixels high even with no cells.
		d.height = Math.max(d.height, 24);
		return d;
	}
}
