/*
 * Shows a titled list of device names with Connect and Cancel buttons, and hands the user's choice
 * to the presenter. The texts come from the presenter, with built-in English used when it throws
 * MissingResourceException. The presenter turns device identifiers into display names, and the
 * list is then rebuilt on the event dispatch thread. A double-click or Connect passes the selected
 * index to onSelect, and Cancel calls onCancel.
 */
package owon.vds.uibase.widget.custom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The prompt shown when USB devices are found while none is connected: the user picks one to connect to, or
 * cancels.
 */
public class CheckUSBPortsPane extends JPanel {

	public interface IPortsPromptPresenter {
		/** connect the device of this index of the list. */
		void onSelect(int idx);

		void onCancel();

		String getString(String key);

		/** @return the name of the device shown to the user */
		String stringForIDevice(String device);
	}

	private IPortsPromptPresenter pp;
	private DefaultListModel<String> model = new DefaultListModel<>();
	private JList<String> list = new JList<>(model);
	private JButton connect, cancel;

	public CheckUSBPortsPane(IPortsPromptPresenter pp) {
		super(new BorderLayout(6, 6));
		this.pp = pp;
		setBackground(new Color(0x3A3A3A));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		JLabel title = new JLabel(text("Info.USBFound", "USB device found, connect to:"));
		title.setForeground(Color.WHITE);
		add(title, BorderLayout.NORTH);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click on an item acts like the Connect button.
				if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0)
					select();
			}
		});
		JScrollPane sp = new JScrollPane(list);
		sp.setPreferredSize(new Dimension(280, 90));
		add(sp, BorderLayout.CENTER);

		JPanel btns = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btns.setOpaque(false);
		connect = new JButton(text("Action.Connect", "Connect"));
		cancel = new JButton(text("Action.Cancel", "Cancel"));
		connect.addActionListener(e -> select());
		cancel.addActionListener(e -> pp.onCancel());
		btns.add(connect);
		btns.add(cancel);
		add(btns, BorderLayout.SOUTH);
	}

	private void select() {
		int idx = list.getSelectedIndex();
		// With nothing selected, index 0 is sent, so Connect picks the first device.
		pp.onSelect(idx < 0 ? 0 : idx);
	}

	/** shows the devices found now; may be called from any thread. */
	public void updateList(List<String> devices) {
		List<String> names = new ArrayList<>();
		// Display names are computed on the calling thread, before the work is handed to the event
		// dispatch thread.
		for (String d : devices)
			names.add(pp.stringForIDevice(d));
		Runnable r = () -> {
			// The previous selection is kept while it is still in range; otherwise the first item
			// is selected, e.g. index 3 with two devices now falls back to 0.
			int sel = list.getSelectedIndex();
			model.clear();
			for (String n : names)
				model.addElement(n);
			list.setSelectedIndex(sel >= 0 && sel < names.size() ? sel : 0);
			// Connect stays disabled while the list is empty.
			connect.setEnabled(!names.isEmpty());
		};
		// The list model is changed only on the event dispatch thread; other threads queue the
		// update.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	private String text(String key, String def) {
		// Only a MissingResourceException falls back to the default text.
		try {
			return pp.getString(key);
		} catch (MissingResourceException e) {
			return def;
		}
	}
}
