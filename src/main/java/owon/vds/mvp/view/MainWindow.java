/*
 * Builds the main Swing frame and keeps it in step with the instrument. The constructor first
 * registers this view with the main window presenter. It then creates the title, info, value and
 * tool presenters through it and lays out the title pane, the chart screen and a south stack of
 * info line, value pane and bottom bar. Last, it subscribes to scope changes, to the property
 * changes of cm and to the default event bus. Those notifications and the MainWindowView calls
 * mostly end in repaints or relayouts of the chart screen and info line, with Swing work routed
 * through ui(), and exit() tears everything down once.
 */
package owon.vds.mvp.view;

import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.event.TrgStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.greenrobot.eventbus.Subscribe;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.model.comm.AbsInterCommunicator;
import owon.vds.model.global.ControlApps;
import owon.vds.model.style.PeakCustom;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.UIEvent;
import owon.vds.mvp.control.ChartScreenMouseGestureEnhance;
import owon.vds.mvp.view.chart.ChartScreen;
import owon.vds.mvp.view.chart.ViewChart;
import owon.vds.mvp.view.info.InfoPane;
import owon.vds.mvp.view.info.InfoPresenter;
import owon.vds.mvp.view.record.PlayInfoPane;
import owon.vds.mvp.view.title.TitlePane;
import owon.vds.mvp.view.title.TitlePresenter;
import owon.vds.mvp.view.tool.ToolPresenter;
import owon.vds.mvp.view.tool.ValuePane;
import owon.vds.transmit.comm.SourceManager;

import vds.impl.scope.EventBusUtil;

/**
 * The main window: the title bar, the chart screen with its prompts, the information bar, the measured values and
 * the bottom tool bar with the buttons of the dock pages. Closing it ends the work bench (which saves the
 * settings). Its MainWindowView methods may be called from any thread.
 */
public class MainWindow implements MainWindowView, AbsInterCommunicator.DialogDirector, Localizable {
	private Engine_DH dh;
	private MainWindowContract.IMainWindowPresenter presenter;
	private ExtensionGroup_CM cm;

	private JFrame frame;
	private TitlePane tp;
	private ChartScreen cs;
	private InfoPane ip;
	private ValuePane vp;
	private JPanel bottomBar;
	/** the presenter of the tool bar (the bottom bar), which keeps no state of its own. */
	private ToolPresenter toolPresenter;
	/**
	 * The component put on the frame's popup layer by prompt, or null when there is none; it is
	 * read and written only inside ui() tasks, so only on the event thread.
	 */
	private Component promptComp;
	/**
	 * Set by the first exit call, so later calls from the close box or other threads return at
	 * once; it is volatile so that a set on one thread is seen by the others.
	 */
	private volatile boolean exited;

	public MainWindow(Engine_DH dh, MainWindowContract.IMainWindowPresenter presenter, ExtensionGroup_CM cm) {
		this.dh = dh;
		this.presenter = presenter;
		this.cm = cm;
		// The view is registered before any pane exists, so a presenter that calls back during
		// construction meets null fields; repaintChart, repaintInfo, updateTrgStatus and
		// update_DoneVoltsense check for that.
		presenter.setMainWindowView(this);

		frame = new JFrame(getTitle());
		// Swing never closes the frame itself; the listener below routes the close box to exit,
		// which disposes the frame only after the presenter's exit work.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		Icon logo = cm.getConfig().getStaticPref().getLogoIcon();
		if (logo instanceof ImageIcon)
			frame.setIconImage(((ImageIcon) logo).getImage());

		TitlePresenter titlePresenter = presenter.createTitlePresenter();
		tp = new TitlePane(titlePresenter);
		cs = new ChartScreen(cm, dh);
		titlePresenter.setChartScreen(cs, this);
		tp.setMenuInvoker(cs);
		cs.setGestures(createGesture(cs.getMainView()), createGesture(cs.getZoomView()));

		InfoPresenter infoPresenter = presenter.createInfoPresenter();
		ip = new InfoPane(infoPresenter);
		vp = new ValuePane(presenter.createValuePresenter());
		toolPresenter = presenter.createToolPresenter();

		JPanel south = new JPanel();
		south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
		south.add(ip);
		south.add(vp);
		bottomBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		bottomBar.setBackground(new Color(0x202020));
		bottomBar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY));
		south.add(bottomBar);

		JPanel root = new JPanel(new BorderLayout());
		root.setBackground(Color.BLACK);
		root.add(tp, BorderLayout.NORTH);
		root.add(cs, BorderLayout.CENTER);
		root.add(south, BorderLayout.SOUTH);
		frame.setContentPane(root);

		// The dock control receives the bottom bar before the record entry is added, so in the
		// flow layout the entry comes after anything initialize puts there.
		cm.getDockControl().initialize(frame, cm.pcs, bottomBar);
		bottomBar.add(PlayInfoPane.createRecordEntry(this, cm));

		KeyAdapter ka = presenter.createKeyAdapter();
		// The same key adapter goes on both the chart screen and the frame, so keys reach the
		// presenter whichever of the two has focus.
		cs.addKeyListener(ka);
		frame.addKeyListener(ka);
		presenter.createDropTarget(frame.getContentPane());

		cm.setChartContext(cs);
		cm.getLocalizeCenter().addLocalizable(this);
		cm.getLocalizeCenter().addLocalizable(tp);
		cm.pcs.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				onPropertyChange(evt);
			}
		});
		IScope scope = dh.getScope();
		// Channel and trigger changes only repaint the chart; acquisition changes also repaint the
		// info line, which shows the timebase and the sampling.
		scope.subscribeChannelChanged(e -> cs.repaint());
		scope.subscribeTriggerChanged(e -> cs.repaint());
		scope.subscribeAcquisitionChanged(e -> {
			cs.repaint();
			ip.re_paint();
		});
		EventBusUtil.defaultRegister(this);
		cm.paintContext.setGridColor(cm.displayControl.getGridColor());
		frame.setMinimumSize(new Dimension(640, 480));
		frame.setSize(1100, 780);
		frame.setLocationRelativeTo(null);
		// from now on the platform knows the parts of the work bench being built
		Platform.bindMainWindow(this, cm);
	}

	private ChartScreenMouseGestureEnhance createGesture(ViewChart vc) {
		return new ChartScreenMouseGestureEnhance(vc.getTriggerLevelDelegate(), this, vc, dh, cs, cs, cm);
	}

	/**
	 * Gives a fixed default title when there is no machine support or it reports no product
	 * parameter; otherwise it gives the fixed prefix followed by that parameter.
	 */
	private String getTitle() {
		String model = Platform.getMachineSupport() == null ? null
				: Platform.getMachineSupport().getSoftwareProductParam();
		return model == null ? "OWON VDS" : "OWON " + model;
	}

	/**
	 * On the event thread the task runs at once, keeping its order with the caller's later steps;
	 * from other threads it is queued, and the call returns before it runs.
	 */
	private static void ui(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/** the title bar, for the tests and the presenters of this window. */
	public TitlePane getTitlePane() {
		return tp;
	}

	public ChartScreen getChartScreen() {
		return cs;
	}


	/** closes the window: the work bench saves the settings and releases the connection. */
	public void exit() {
		if (exited)
			return;
		exited = true;
		// The finally block unregisters, stops the views and disposes the frame even when the
		// presenter's exit work throws.
		try {
			presenter.onExit();
		} finally {
			EventBusUtil.getDefault().unregister(this);
			cs.getViewMain().getPersistentDisplay().fadeThdOn_Off_UI(0);
			cs.getViewZoom().getPersistentDisplay().fadeThdOn_Off_UI(0);
			cs.release();
			frame.dispose();
		}
	}

	private void onPropertyChange(PropertyChangeEvent evt) {
		String pn = evt.getPropertyName();
		switch (pn) {
		case "REPAINT_CHARTSCREEN":
		case "UPDATE_CHLVOLT":
		case "onHTPChanged":
		case "SelectWF":
		case "UPDATE_EXT_LEVEL":
		case "MATH_CHANGE":
		case "UPDATE_BUS_THRESHOLD":
		case "UPDATE_REFERENCE_POS":
		case "UPDATE_FFT_SCALE":
		case "UPDATE_PK":
		case "updateZoomTimebase":
		case "updateZoomHriTrg":
		case "PERSISTENCE_RESET":
			cs.repaint();
			ip.re_paint();
			break;
		case "mouseWheelChangeTimebase":
			// The new value must be an Integer step count; for example, -1 lowers the scale index
			// by one.
			changeTimebase((Integer) evt.getNewValue());
			break;
		case "UpdateVoltsense":
		case "UpdateUppLow":
			if (evt.getNewValue() instanceof Integer)
				showTrgLevelLine((Integer) evt.getNewValue());
			break;
		case "FFT_ON":
		case "FFT_OFF":
			update_3in1_xy();
			break;
		case "ADMIN_ROOT_PASSWORD_NOTIFY":
			cs.fade(text(Boolean.TRUE.equals(evt.getNewValue()) ? "Info.AdminOn" : "Info.AdminOff",
					Boolean.TRUE.equals(evt.getNewValue()) ? "Administrator functions on"
							: "Administrator functions off"));
			break;
		case "updateTxtLocales":
			localize(I18nProvider.bundle());
			break;
		default:
			break;
		}
	}

	/** a wheel step over the main view changes the timebase by del steps. */
	private void changeTimebase(int del) {
		// The change is refused only when control apps exist and report that time is not operable;
		// with none it goes ahead. For example, scale index 12 with del 1 asks for 13.
		ControlApps ca = getControlApps();
		if (ca != null && !ca.isTimeOperatable())
			return;
		IScopeAcquisition tc = cm.getTimeControl();
		tc.setScaleIndex(tc.getScaleIndex() + del);
		cs.repaint();
		ip.re_paint();
	}

	/** shows the level of the channel's trigger as a line while it is adjusted. */
	public void showTrgLevelLine(int channel) {
		// The line is set in both views, so it shows in the zoom view too; update_DoneVoltsense
		// undoes these steps by passing -1 in place of a channel.
		cs.getChartScreenSelectModel().setShouldLine(true);
		cs.getMainView().getTriggerLevelDelegate().setLineChannel(channel);
		cs.getZoomView().getTriggerLevelDelegate().setLineChannel(channel);
		cs.repaint();
	}

	@Subscribe
	public void onUIEvent(UIEvent e) {
		switch (e.type) {
		case REBUFFER:
		case REPAINT:
		case REBUFFER_WHEN_DATA_COMES:
			cs.repaint();
			break;
		case REBUFFER_WHEN_NOTRUN:
			if (!cm.paintContext.allowLazyRepaint())
				cs.repaint();
			break;
		case PERSISTENT:
			cs.getViewMain().rebuffer();
			cs.getViewZoom().rebuffer();
			cs.repaint();
			break;
		case REFRESH_FREQUENCY:
			ip.re_paint();
			break;
		case REPAINT_TITLEVIEW:
			tp.updateView();
			break;
		case FADEPROMPT:
			cs.fade(message(e));
			break;
		case PROMPT_FROM_TOP:
			// A null key passes null, the same value onDone uses to take the prompt away.
			cs.promptFromTop(e.msg_key == null ? null : message(e));
			break;
		case UPDATE_GRID_COLOR:
			cm.paintContext.setGridColor(cm.displayControl.getGridColor());
			cs.repaint();
			break;
		case UPDATE_MACHINE_TYPE:
			ui(() -> {
				cs.setBackground(PeakCustom.getWaveChartBgColor());
				cs.repaint();
			});
			break;
		case RELOCALE:
			// the connection error messages of the source manager follow the language: 1 Chinese, 0 English
			Locale l = e.locale;
			// A null locale, or any language other than zh, gives 0.
			SourceManager.languageChange = l != null && "zh".equals(l.getLanguage()) ? 1 : 0;
			break;
		default:
			break;
		}
	}

	/** @return the text of the event, its key itself when the language file lacks it */
	private static String message(UIEvent e) {
		try {
			return e.getMessage();
		} catch (MissingResourceException ex) {
			return e.msg_key;
		}
	}

	private static String text(String key, String def) {
		ResourceBundle rb = I18nProvider.bundle();
		// The default is used when the current bundle lacks the key, so no
		// MissingResourceException escapes from here.
		return rb.containsKey(key) ? rb.getString(key) : def;
	}

	@Override
	public void localize(ResourceBundle rb) {
		// The bundle argument is not read; the title is rebuilt from the machine parameter and the
		// panes are refreshed on the event thread.
		ui(() -> {
			frame.setTitle(getTitle());
			vp.updateValues();
			ip.re_paint();
			cs.repaint();
		});
	}

	/** the autoset progress, shown at the top of the chart until it is done. */
	@Override
	public void onProgress(int value) {
		// With value 40, the prompt reads AutoSetting's string form followed by " 40%".
		cs.promptFromTop(TrgStatus.AutoSetting + " " + value + "%");
	}

	@Override
	public void onDone() {
		cs.promptFromTop(null);
	}

	/**
	 * the presenters may call the view from their threads while it is still being built: what is not there yet
	 * is shown in full once it is.
	 */
	private void repaintChart() {
		if (cs != null)
			cs.repaint();
	}

	private void repaintInfo() {
		if (ip != null)
			ip.re_paint();
	}

	@Override
	public void re_paint() {
		repaintChart();
	}

	@Override
	public JFrame getFrame() {
		return frame;
	}

	@Override
	public Window getWindow() {
		return frame;
	}

	@Override
	public Engine_DH getDataHouse() {
		return dh;
	}

	@Override
	public ControlApps getControlApps() {
		return presenter.getControlApps();
	}

	/** prints the chart as shown, fitted into the page, with the status of the title bar above it. */
	@Override
	public Printable getPrintable() {
		return (Graphics g, PageFormat pf, int page) -> {
			// Only page 0 exists, so a print job gets a single page.
			if (page > 0)
				return Printable.NO_SUCH_PAGE;
			BufferedImage bi = getChartScreenBufferedImage();
			Graphics2D g2 = (Graphics2D) g;
			g2.translate(pf.getImageableX(), pf.getImageableY());
			int fh = g2.getFontMetrics().getHeight();
			g2.setColor(Color.BLACK);
			g2.drawString(getTitle() + "  " + cm.getTitleStatusLabel(), 0, fh);
			// The scale is the smaller of the two fits, with two text lines kept free at the top:
			// a 468 by 648 imageable area, a 1000 by 600 image and fh 15 give min(0.468, 618/600)
			// = 0.468, so a 468 by 280 image is drawn 30 points down.
			double s = Math.min(pf.getImageableWidth() / bi.getWidth(),
					(pf.getImageableHeight() - fh * 2) / bi.getHeight());
			g2.drawImage(bi.getScaledInstance((int) (bi.getWidth() * s), (int) (bi.getHeight() * s),
					Image.SCALE_SMOOTH), 0, fh * 2, null);
			return Printable.PAGE_EXISTS;
		};
	}

	@Override
	public BufferedImage getChartScreenBufferedImage() {
		// On the event thread the image is made directly. Otherwise the caller blocks in
		// invokeAndWait and the one-slot array carries the result out of the lambda; if that
		// throws, the trace is printed and null is returned.
		if (SwingUtilities.isEventDispatchThread())
			return cs.createImage();
		BufferedImage[] bi = new BufferedImage[1];
		try {
			SwingUtilities.invokeAndWait(() -> bi[0] = cs.createImage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bi[0];
	}

	@Override
	public void show() {
		ui(() -> {
			// The relayout and the focus request come after setVisible, since requestFocusInWindow
			// only succeeds for a component in a showing window.
			frame.setVisible(true);
			cs.relayout();
			cs.requestFocusInWindow();
		});
	}

	@Override
	public void prompt(Component c, Runnable onShown) {
		ui(() -> {
			// The previous prompt is removed first, so at most one prompt sits on the layered
			// pane.
			removePrompt();
			promptComp = c;
			JLayeredPane lp = frame.getLayeredPane();
			Dimension d = c.getPreferredSize();
			// The chart's bounds are converted to layered pane coordinates, and the prompt is
			// centred across and placed a third of the way down. For example, a 1000 by 600 chart
			// at (0, 40) and a 300 by 90 prompt give x 350 and y 40 + 170 = 210.
			Rectangle r = SwingUtilities.convertRectangle(cs.getParent(), cs.getBounds(), lp);
			c.setBounds(r.x + (r.width - d.width) / 2, r.y + (r.height - d.height) / 3, d.width, d.height);
			lp.add(c, JLayeredPane.POPUP_LAYER);
			lp.revalidate();
			lp.repaint();
			// onShown runs on the event thread after the prompt is added and the repaint is
			// requested.
			if (onShown != null)
				onShown.run();
		});
	}

	private void removePrompt() {
		if (promptComp != null) {
			JLayeredPane lp = frame.getLayeredPane();
			Rectangle r = promptComp.getBounds();
			lp.remove(promptComp);
			lp.repaint(r);
			promptComp = null;
		}
	}

	@Override
	public void promptUp() {
		ui(this::removePrompt);
	}

	@Override
	public void updateTrgStatus() {
		// Checks tp because of calls during construction and, unlike most calls here, does not go
		// through ui().
		if (tp != null)
			tp.updateView();
		repaintInfo();
	}

	@Override
	public void updateShow() {
		ui(cs::relayout);
	}

	@Override
	public void updateDefaultAll() {
		ui(() -> {
			cm.paintContext.setGridColor(cm.displayControl.getGridColor());
			cs.setBackground(PeakCustom.getWaveChartBgColor());
			cs.relayout();
			tp.updateView();
			vp.updateValues();
			ip.re_paint();
		});
	}

	@Override
	public void update_HorTrg() {
		repaintChart();
		repaintInfo();
	}

	@Override
	public void update_zoom(boolean zoom) {
		ui(cs::relayout);
	}

	@Override
	public void update_3in1_xy() {
		ui(cs::relayout);
	}

	@Override
	public void update_ChangeDecodeThreshold(int channel) {
		cm.getDecodeAssist().showThresholdLine(channel);
		repaintChart();
	}

	@Override
	public void update_DoneDecodeThreshold() {
		cm.getDecodeAssist().hideThresholdLine();
		repaintChart();
	}

	@Override
	public void update_DoneVoltsense() {
		if (cs == null)
			return;
		cs.getChartScreenSelectModel().setShouldLine(false);
		cs.getMainView().getTriggerLevelDelegate().setLineChannel(-1);
		cs.getZoomView().getTriggerLevelDelegate().setLineChannel(-1);
		cs.repaint();
	}
}
