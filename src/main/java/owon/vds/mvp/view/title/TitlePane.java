/*
 * Builds the dark title bar and keeps its centre status label in step with acquisition events from
 * the scope, connection events and the Run/Stop state set by the presenter. The constructor
 * registers the pane with the presenter, wires each button to a presenter action and subscribes to
 * acquisition status. Every public updater routes its Swing work through ui(), which runs at once
 * on the event dispatch thread and queues otherwise. The fields rs, connStatus, trgStatus,
 * tempStatus and the icon's online flag are the state that updateStatusText combines into the
 * label text.
 */
package owon.vds.mvp.view.title;

import instr.context.scope.event.TrgStatus;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import owon.vds.base.aspect.StringProvider;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.mvp.UIEvent;
import owon.vds.uibase.resource.FontCenter;

import vds.impl.scope.ConnectEvent;
import vds.impl.scope.EventBusUtil;

/**
 * The title bar: logo, connection and trigger status, Run/Stop, Single, Autoset, the language menu and the
 * connection status icon (a click opens the connection menu). Its methods may be called from any thread.
 */
public class TitlePane extends JPanel implements Localizable {
	static final Color BG = new Color(0x202020);
	/**
	 * Backgrounds of the Run/Stop button, picked by updateBtnRS from the current Status.
	 */
	static final Color RUN_COLOR = new Color(0x20A020), STOP_COLOR = new Color(0xC02020);

	TitlePresenter tp;
	JButton btnRS, btnSingle, btnAutoset, btnLanguage;
	JLabel logo, statusLbl, connLbl;
	private ConnectionIcon connIcon = new ConnectionIcon();
	/**
	 * When null, a click on the icon is measured against connLbl itself.
	 */
	private Component menuInvoker;

	/**
	 * Starts as Run; the constructor applies it through updateBtnRS so the button text and colour
	 * match.
	 */
	private Status rs = Status.Run;
	/**
	 * Shown while offline; it keeps the Offline name until a connection event replaces it.
	 */
	private String connStatus = ConnectEvent.ConnectType.Offline.toString();
	/**
	 * Empty means no trigger status yet, and updateStatusText then falls back to connStatus.
	 */
	private String trgStatus = "";
	/**
	 * Set only by setTempStatus; while true the label shows AutoSetting whatever the other fields
	 * hold.
	 */
	private boolean tempStatus;
	/**
	 * May be null, in which case text() returns the given defaults.
	 */
	private ResourceBundle rb = I18nProvider.bundle();

	public TitlePane(TitlePresenter tp) {
		super(new BorderLayout(8, 0));
		this.tp = tp;
		// The presenter gets this pane before any listener below can call back into it.
		tp.setTitlePane(this);
		setBackground(BG);
		setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));

		logo = new JLabel(tp.getLogoIcon());
		logo.setForeground(Color.WHITE);
		logo.setFont(FontCenter.getTitleFont());
		// Text fallback for when the presenter gives no logo icon.
		if (logo.getIcon() == null)
			logo.setText("OWON VDS");
		add(logo, BorderLayout.WEST);

		statusLbl = new JLabel();
		statusLbl.setForeground(Color.WHITE);
		statusLbl.setFont(FontCenter.getTitleFont());
		statusLbl.setHorizontalAlignment(JLabel.CENTER);
		add(statusLbl, BorderLayout.CENTER);

		JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		east.setOpaque(false);
		btnRS = button();
		btnRS.addActionListener(e -> tp.switchRS());
		btnSingle = button();
		btnSingle.addActionListener(e -> tp.askSweepOnce());
		btnAutoset = button();
		btnAutoset.addActionListener(e -> tp.doAutoset());
		btnLanguage = button();
		btnLanguage.addActionListener(e -> showLanguageMenu());
		connLbl = new JLabel(connIcon);
		connLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		connLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The icon's origin is converted into the invoker's coordinates so the presenter
				// can open the menu on the chart screen; a negative x, when the icon lies left of
				// the invoker, is clamped to 0.
				Component inv = menuInvoker != null ? menuInvoker : connLbl;
				Point p = SwingUtilities.convertPoint(connLbl, 0, 0, inv);
				tp.onClickStatus(Math.max(0, p.x), e.getButton());
			}
		});
		east.add(btnRS);
		east.add(btnSingle);
		east.add(btnAutoset);
		east.add(btnLanguage);
		east.add(connLbl);
		add(east, BorderLayout.EAST);

		// The presenter reads the status through this provider, so it always gets the label's
		// current text rather than a copy.
		tp.bufferTitleStatus(new StringProvider() {
			@Override
			public String getText() {
				return statusLbl.getText();
			}
		});
		tp.getDataHouse().getScope().subscribeAcquisitionStatus(e -> {
			// A null trigger status becomes "", which lets updateStatusText fall back to the
			// connection status.
			trgStatus = e.trgStatus == null ? "" : e.trgStatus.toString();
			ui(this::updateStatusText);
		});
		// localize and updateBtnRS go through ui(), so when the pane is built off the event
		// dispatch thread they run later, after the constructor returns.
		localize(rb);
		updateBtnRS(rs);
		// Run/Stop is enabled on Connect; a connection made before the title bar exists counts too
		connIcon.online = tp.ca.sourceManager.isConnected();
		enableRunStopButton(connIcon.online);
	}

	private JButton button() {
		JButton b = new JButton();
		b.setFocusable(false);
		b.setFont(FontCenter.getTitleFont());
		b.setMargin(new java.awt.Insets(2, 10, 2, 10));
		return b;
	}

	/** the component the connection menu opens on (the chart screen). */
	public void setMenuInvoker(Component c) {
		menuInvoker = c;
	}

	/**
	 * Lets every updater be called from any thread; nested calls made on the dispatch thread run
	 * inline, keeping their order.
	 */
	private static void ui(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	private String text(String key, String def) {
		// Looks the key up in the stored bundle and returns the default when there is no bundle or
		// no such key.
		return rb != null && rb.containsKey(key) ? rb.getString(key) : def;
	}

	@Override
	public void localize(ResourceBundle rb) {
		// The bundle is stored before the queued work runs, so every text() call inside it already
		// reads the new bundle.
		this.rb = rb;
		ui(() -> {
			btnSingle.setText(text("Action.Single", "Single"));
			btnAutoset.setText(text("Action.Autoset", "Autoset"));
			btnLanguage.setText(text("Action.Language", "Language"));
			connLbl.setToolTipText(text("Label.ConnectionMenu", "Connection"));
			updateBtnRS(rs);
			updateStatusText();
		});
	}

	/**
	 * The menu is built anew on each click, and its two item names are fixed rather than looked up
	 * in the bundle.
	 */
	private void showLanguageMenu() {
		JPopupMenu m = new JPopupMenu();
		JMenuItem en = new JMenuItem("English");
		en.addActionListener(e -> relocale(Locale.ENGLISH));
		JMenuItem zh = new JMenuItem("\u4e2d\u6587");
		zh.addActionListener(e -> relocale(Locale.CHINA));
		m.add(en);
		m.add(zh);
		m.show(btnLanguage, 0, btnLanguage.getHeight());
	}

	/** switches the language of the whole program. */
	private void relocale(Locale l) {
		UIEvent e = new UIEvent(UIEvent.UIEventType.RELOCALE);
		e.locale = l;
		EventBusUtil.defaultPost(e);
	}

	/** shows whether the acquisition runs or stopped. */
	public void updateBtnRS(Status s) {
		ui(() -> {
			// rs is written on the dispatch thread inside the same task, so the updateStatusText
			// call below sees the new value.
			rs = s;
			boolean run = s == Status.Run;
			btnRS.setText(run ? text("Action.Run", "Run") : text("Action.Stop", "Stop"));
			btnRS.setBackground(run ? RUN_COLOR : STOP_COLOR);
			btnRS.setForeground(Color.WHITE);
			updateStatusText();
		});
	}

	public void enableRunStopButton(boolean b) {
		ui(() -> btnRS.setEnabled(b));
	}

	public void updateBtnSingle() {
		// Single is enabled only while Autoset is enabled and the presenter allows it, so
		// disabling all buttons also keeps Single off.
		ui(() -> btnSingle.setEnabled(btnAutoset.isEnabled() && tp.getBtnSingle()));
	}

	/** a temporary status (autoset running) replaces the trigger status until it is cleared. */
	public void setTempStatus(boolean b) {
		ui(() -> {
			tempStatus = b;
			updateStatusText();
		});
	}

	public void enableAllButtons(boolean b) {
		ui(() -> {
			btnRS.setEnabled(b);
			btnSingle.setEnabled(b);
			btnAutoset.setEnabled(b);
			// After enabling all three, Single is checked again so it is turned back off when the
			// presenter does not allow it.
			if (b)
				updateBtnSingle();
		});
	}

	public void updateView() {
		ui(() -> {
			// Already on the dispatch thread here, so the nested ui() calls run inline and in this
			// order.
			updateBtnRS(tp.isRun() ? Status.Run : Status.Stop);
			updateBtnSingle();
			updateStatusText();
		});
	}

	/**
	 * shows the connection state after the event; the USB search events count only while not connected (the state
	 * is read when the event is shown, so that a search event shown late can't undo a connection).
	 */
	public void updateTrgStatus(ConnectEvent e) {
		ui(() -> {
			// The connection state comes from the source manager when the task runs, not from the
			// event.
			boolean online = tp.ca.sourceManager.isConnected();
			connIcon.online = online;
			switch (e.type) {
			// These events change neither connStatus nor the button; only the icon and label are
			// refreshed.
			case MachineSupportCheck:
			case UpdateTrg:
				break;
			case USBFound:
			case USBDrvErr:
			case Offline:
				// For example, a USBFound shown after a connection was made finds online true and
				// leaves the connected status as it is.
				if (!online) {
					connStatus = e.type.toString();
					trgStatus = "";
					enableRunStopButton(false);
				}
				break;
			// Any other event type is recorded as the connection status whether or not a source is
			// connected.
			default:
				connStatus = e.type.toString();
				break;
			}
			connLbl.repaint();
			updateStatusText();
		});
	}

	private void updateStatusText() {
		String s;
		// Priority order: temporary status, then offline, then Stop, then trigger status; e.g.
		// online, Run and an empty trgStatus show connStatus.
		if (tempStatus)
			s = TrgStatus.AutoSetting.toString();
		else if (!connIcon.online)
			s = connStatus;
		else if (rs == Status.Stop)
			s = TrgStatus.Stop.toString();
		else
			s = trgStatus.isEmpty() ? connStatus : trgStatus;
		statusLbl.setText(s);
	}

	/** a plug: green while connected, grey with a red cross while not. */
	static class ConnectionIcon implements Icon {
		boolean online;

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Works on a copy of the Graphics so the stroke and hints don't carry over to other
			// painting; the copy is disposed at the end.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(new BasicStroke(2));
			g2.setColor(online ? new Color(0x30D030) : Color.GRAY);
			// A 12×10 body at (4,6), prongs at x 7 and 13 from y 2 to 6, and a cable at x 10 from
			// y 16 to 21, all inside the 22×22 icon.
			g2.fillRoundRect(x + 4, y + 6, 12, 10, 4, 4);
			g2.drawLine(x + 7, y + 2, x + 7, y + 6);
			g2.drawLine(x + 13, y + 2, x + 13, y + 6);
			g2.drawLine(x + 10, y + 16, x + 10, y + 21);
			if (!online) {
				g2.setColor(Color.RED);
				// A diagonal from (1,1) to (20,20) across the whole icon marks the offline state.
				g2.drawLine(x + 1, y + 1, x + 20, y + 20);
			}
			g2.dispose();
		}

		@Override
		public int getIconWidth() {
			return 22;
		}

		@Override
		public int getIconHeight() {
			return 22;
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// Keeps the bar at least 32 pixels high even when its contents are smaller.
		d.height = Math.max(d.height, 32);
		return d;
	}
}
