package owon.vds.mvp.view.chart;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import owon.vds.base.style.Define;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.aspect.UIContract;
import owon.vds.model.comm.wf.ChartScreenSelectModel;
import owon.vds.model.style.PeakCustom;
import owon.vds.mvp.ui.ViewZoom;
import owon.vds.uibase.GDefine;
import owon.vds.uibase.aspect.Decorate;
import owon.vds.uibase.draw.PaintContext;
import owon.vds.uibase.resource.FontCenter;
import owon.vds.uibase.widget.custom.ContextMenuManager;

/**
 * The chart screen: the main view, the zoom view below it while zoom is on, or the XY/FFT view below it (3 in 1).
 * The views paint in unscaled chart pixels (1000 + AREA_W_BOUNDREST wide, CHART_HEIGHT high); the screen keeps
 * Engine_DH.xRate/yRate as its size over that. It shows the fading prompts over the chart and routes the mouse to
 * the gesture of the view under it.
 */
public class ChartScreen extends JPanel implements UIContract.UIContext {
	/** a fading prompt stays this long. */
	public static final int FADE_MS = 2500;
	/**
	 * At a 50 ms step, a 2500 ms fade takes about 50 repaints.
	 */
	private static final int FADE_STEP_MS = 50;
	/** between the main view and the XY/FFT view in 3 in 1. */
	private static final int GAP_3IN1 = 10;

	private ExtensionGroup_CM cm;
	private PaintContext pc;
	private ChartScreenSelectModel cssm = new ChartScreenSelectModel();
	private ViewMain viewMain;
	private ViewZoom viewZoom;
	private ViewChart main, zoom;
	private Rectangle rect3in1 = new Rectangle();
	private JPopupMenu popup = new JPopupMenu();

	private MouseAdapter mainGesture, zoomGesture, pressed;

	private volatile String fadeText, topText;
	private volatile long fadeStart;
	private Timer fadeTimer;

	public ChartScreen(ExtensionGroup_CM cm, Engine_DH dh) {
		this.cm = cm;
		this.pc = dh.paintContext;
		setBackground(PeakCustom.getWaveChartBgColor());
		setOpaque(true);
		setFocusable(true);
		setDoubleBuffered(true);
		setPreferredSize(new Dimension(GDefine.AREA_WIDTH + Define.def.AREA_W_BOUNDREST, Define.def.CHART_HEIGHT));
		setMinimumSize(new Dimension(520, 270));

		viewMain = new ViewMain(cm, dh, cssm);
		viewZoom = new ViewZoom(cm, dh, cssm);
		main = new ViewChart(false, viewMain, viewMain.getTriggerLevelDelegate());
		zoom = new ViewChart(true, viewZoom, viewZoom.getTriggerLevelDelegate());

		fadeTimer = new Timer(FADE_STEP_MS, e -> {
			// The tick after the fade ends clears the text, stops the timer and still repaints
			// once, which removes the last box.
			if (fadeText == null || System.currentTimeMillis() - fadeStart > FADE_MS) {
				fadeText = null;
				((Timer) e.getSource()).stop();
			}
			repaint();
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				relayout();
			}
		});
		MouseAdapter router = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				// The gesture is chosen at press and kept until release, so a drag that crosses
				// into the other view stays with the view where it started.
				pressed = gestureAt(e.getY());
				if (pressed != null)
					pressed.mousePressed(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (pressed != null)
					pressed.mouseReleased(e);
				pressed = null;
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (pressed != null)
					pressed.mouseDragged(e);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				MouseAdapter g = gestureAt(e.getY());
				if (g != null)
					g.mouseMoved(e);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Both gestures are told about the exit, since the pointer may have left from
				// either view.
				if (mainGesture != null)
					mainGesture.mouseExited(e);
				if (zoomGesture != null)
					zoomGesture.mouseExited(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A right click only opens the chart menu and is not passed to any gesture.
				if (SwingUtilities.isRightMouseButton(e)) {
					showChartMenu(e.getX(), e.getY());
					return;
				}
				MouseAdapter g = gestureAt(e.getY());
				if (g != null)
					g.mouseClicked(e);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				MouseAdapter g = gestureAt(e.getY());
				if (g != null)
					g.mouseWheelMoved(e);
			}
		};
		addMouseListener(router);
		addMouseMotionListener(router);
		addMouseWheelListener(router);
	}

	/** the gestures of the main and the zoom view. */
	public void setGestures(MouseAdapter mainGesture, MouseAdapter zoomGesture) {
		this.mainGesture = mainGesture;
		this.zoomGesture = zoomGesture;
	}

	/** @return the gesture of the view at the height y of the screen */
	private MouseAdapter gestureAt(int y) {
		if (isZoomShown()) {
			Rectangle m = main.getLocInfo(), z = zoom.getLocInfo();
			// The border lies midway between the bottom of the main view and the top of the zoom
			// view, in unscaled pixels, and is then scaled to screen pixels. For example, 300 and
			// 320 give 310, which is 465 at yRate 1.5.
			double border = (m.y + m.height + z.y) / 2.0 * Engine_DH.yRate;
			if (y >= border)
				return zoomGesture;
		}
		return mainGesture;
	}

	public ViewChart getMainView() {
		return main;
	}

	public ViewChart getZoomView() {
		return zoom;
	}

	public ViewMain getViewMain() {
		return viewMain;
	}

	public ViewZoom getViewZoom() {
		return viewZoom;
	}

	public ChartScreenSelectModel getChartScreenSelectModel() {
		return cssm;
	}

	public PaintContext getPaintContext() {
		return pc;
	}

	public JPopupMenu getPopupMenu() {
		return popup;
	}

	/** the zoom view is shown (not while XY or FFT share the screen). */
	public boolean isZoomShown() {
		// While XY or FFT shares the screen, the zoom view is hidden even if zoom is on.
		return cm.getZoomAssctr().isonZoom() && !cm.is3in1On();
	}

	/** the XY or FFT view shares the screen. */
	public boolean is3in1Shown() {
		return cm.is3in1On();
	}

	/** @return the area of the FFT view (unscaled), null while it is not shown */
	public Rectangle getFFTArea() {
		// This returns the rect3in1 field itself, which relayout overwrites.
		return is3in1Shown() && get3in1View() == cm.getFFTView() ? rect3in1 : null;
	}

	/** the right button menu of the chart: zoom on/off. */
	private void showChartMenu(int x, int y) {
		// The menu is rebuilt on each click so that the check box shows the current zoom state.
		popup.removeAll();
		JCheckBoxMenuItem zm = new JCheckBoxMenuItem(
				ContextMenuManager.text(I18nProvider.bundle(), "Action.Zoom", "Zoom"), cm.getZoomAssctr().isZoomOn());
		zm.addActionListener(e -> {
			cm.getZoomAssctr().setZoomOn(zm.isSelected());
			cm.update_zoom(zm.isSelected());
		});
		popup.add(zm);
		popup.show(this, x, y);
	}

	/** takes the size of the screen as scale and places the views for the screen mode. */
	public void relayout() {
		int w = getWidth(), h = getHeight();
		// A zero size (not yet laid out) keeps the previous rates instead of setting a zero scale.
		// Twice the preferred width gives an xRate of 2.0.
		if (w > 0 && h > 0) {
			Engine_DH.xRate = w / (double) (GDefine.AREA_WIDTH + Define.def.AREA_W_BOUNDREST);
			Engine_DH.yRate = h / (double) Define.def.CHART_HEIGHT;
		}
		boolean three = is3in1Shown();
		// The rates and screen modes are set first, and the views are then placed in the
		// rectangles that pc gives.
		pc.setScreenMode_3(three);
		pc.setScreenModeZoom(isZoomShown());
		cssm.setChannelSelectWFidx(cm.getDataHouse().getSelectedwfIdx());
		main.adjustView(pc, pc.getChartRectangle());
		if (pc.isScreenModeZoom())
			zoom.adjustView(pc, pc.getChartRectangleZoom());
		if (three) {
			Rectangle m = pc.getChartRectangle();
			Insets its = pc.getChartInsets();
			int y = m.y + m.height + GAP_3IN1;
			// The shared view runs from 10 px below the main chart down to the bottom inset, in
			// unscaled pixels. For example, main y 0, height 200, bottom inset 20 and CHART_HEIGHT
			// 500 give y 210 and height 270.
			rect3in1.setBounds(m.x, y, m.width, Define.def.CHART_HEIGHT - its.bottom - y);
			Decorate d = get3in1View();
			if (d != null)
				d.adjustView(pc, rect3in1);
		}
		repaint();
	}

	/** @return the view sharing the screen: XY while it is on, else FFT while it is on, else null */
	private Decorate get3in1View() {
		if (cm.getXYView().isOn())
			return cm.getXYView();
		if (cm.getFFTControl().isFFTon())
			return cm.getFFTView();
		return null;
	}


	@Override
	public void re_paint() {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintChart((Graphics2D) g);
		paintPrompts((Graphics2D) g);
	}

	/** paints the views onto g, in the size of this screen. */
	public void paintChart(Graphics2D g) {
		// The selected waveform is refreshed before every paint, including the one for
		// createImage.
		cssm.setChannelSelectWFidx(cm.getDataHouse().getSelectedwfIdx());
		g.setFont(FontCenter.getChartFont());
		paintView(g, main, pc.getChartRectangle());
		if (pc.isScreenModeZoom())
			paintView(g, zoom, pc.getChartRectangleZoom());
		if (pc.isScreenMode_3()) {
			Decorate d = get3in1View();
			if (d != null) {
				Graphics2D g2 = (Graphics2D) g.create();
				// The XY/FFT view paints in unscaled chart pixels, so the screen scale is applied
				// to its graphics here.
				g2.scale(Engine_DH.xRate, Engine_DH.yRate);
				d.paintView(g2, pc, rect3in1);
				g2.dispose();
			}
		}
	}

	private void paintView(Graphics2D g, ViewChart v, Rectangle r) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			v.paintView(g2, pc, r);
		} finally {
			g2.dispose();
		}
	}

	/** @return an image of the chart as shown */
	public BufferedImage createImage() {
		// The size is at least 1x1 because BufferedImage rejects a zero width or height. The image
		// holds the chart only, without the prompts.
		int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);
		paintChart(g);
		g.dispose();
		return bi;
	}

	/** shows the text over the chart for a while, fading out; may be called from any thread. */
	public void fade(String txt) {
		// A new fade while one is running restarts the clock, so the new text gets the full
		// FADE_MS. The timer is started on the event thread.
		fadeText = txt;
		fadeStart = System.currentTimeMillis();
		SwingUtilities.invokeLater(() -> {
			if (!fadeTimer.isRunning())
				fadeTimer.start();
			repaint();
		});
	}

	/** shows the text at the top of the chart until it is replaced or taken away (null). */
	public void promptFromTop(String txt) {
		// An empty text is treated like null and removes the prompt.
		topText = txt == null || txt.isEmpty() ? null : txt;
		repaint();
	}


	private void paintPrompts(Graphics2D g) {
		Font f = FontCenter.getTitleFont();
		String t = topText;
		if (t != null)
			paintTextBox(g, f, t, 8, 1f);
		String ft = fadeText;
		if (ft != null) {
			// The base alpha falls linearly from 1 to 0 over FADE_MS. It is doubled and capped at
			// 1, so the box stays fully opaque for the first half, e.g. at 1875 ms it is 0.25,
			// drawn as 0.5.
			float a = 1f - (System.currentTimeMillis() - fadeStart) / (float) FADE_MS;
			if (a > 0)
				paintTextBox(g, f, ft, getHeight() / 3, Math.min(1f, a * 2));
		}
	}

	private void paintTextBox(Graphics2D g, Font f, String t, int y, float alpha) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g2.setFont(f);
		FontMetrics fm = g2.getFontMetrics();
		// The box has 12 px of padding on each side of the text horizontally and 6 px vertically.
		int w = fm.stringWidth(t) + 24, h = fm.getHeight() + 12;
		int x = (getWidth() - w) / 2;
		g2.setColor(new Color(40, 40, 40, 220));
		g2.fillRoundRect(x, y, w, h, 10, 10);
		g2.setColor(Color.LIGHT_GRAY);
		g2.drawRoundRect(x, y, w, h, 10, 10);
		g2.setColor(Color.WHITE);
		g2.drawString(t, x + 12, y + 6 + fm.getAscent());
		g2.dispose();
	}

	/** stops the timer of the prompts, so that nothing keeps the event thread alive once the window is gone. */
	public void release() {
		fadeTimer.stop();
		fadeText = null;
	}
}
