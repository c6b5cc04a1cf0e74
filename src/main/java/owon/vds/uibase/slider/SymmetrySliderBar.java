/*
 * Builds an undecorated, non-modal popup dialog around a JSlider and a row of buttons, in two
 * flavours chosen by the factory methods. The absolute flavour reports each value change as an
 * (old, new) pair and signals the end of each mouse, wheel or key adjustment. The relative flavour
 * forwards each drag step as a delta and snaps back to zero on release. The static field current
 * keeps at most one window open: open disposes the previous window before registering itself, and
 * dispose clears current and runs the onDispose callback once.
 */
package owon.vds.uibase.slider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import owon.vds.uibase.layout.OneColumnLayout;
import owon.vds.uibase.layout.OneRowLayout;

/**
 * 弹出式滑块窗口。
 * <p>
 * 对称滑块: 取值 0 ~ 2*halfRange, 0 在上(竖直时)或左(水平时), halfRange 为中间;
 * 拖动、滚轮或方向键改变值时回调 {@link SliderDelegate#valueChanged}, 一次调节结束回调 actionOff,
 * "缺省"按钮回到缺省值, "50%"按钮回调 on50percent, 窗口关闭回调 onDispose。
 * <p>
 * 相对滑块(createAssistZoomViewSliderFrame): 拖动多少就调节多少, 松开后回到中间。
 * <p>
 * 窗口失去焦点或按Esc时关闭; 同一时刻只有一个滑块窗口。
 */
public class SymmetrySliderBar extends JDialog {
	private static final int LONG_SIDE = 180;
	private static final int SHORT_SIDE = 44;

	/**
	 * The window now open, if any; open sets it, and only that same window's dispose clears it.
	 */
	private static SymmetrySliderBar current;

	private final JSlider slider;
	private final JPanel buttons;
	private Runnable onDispose;
	/**
	 * Set by the first dispose so that onDispose runs only once, since Escape, losing focus and
	 * open can each call dispose.
	 */
	private boolean disposed;

	private SymmetrySliderBar(JFrame owner, boolean vertical, int min, int max, int value, Color color) {
		super(owner);
		setUndecorated(true);
		setModal(false);
		// The dialog stays on top when there is no owner, or when the owner itself stays on top.
		setAlwaysOnTop(owner == null || owner.isAlwaysOnTop());

		slider = new JSlider(vertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL, min, max,
				Math.max(min, Math.min(max, value)));
		// Inverting a vertical slider puts the minimum at the top.
		slider.setInverted(vertical);
		slider.setOpaque(false);
		slider.setPreferredSize(vertical ? new Dimension(SHORT_SIDE, LONG_SIDE) : new Dimension(LONG_SIDE, SHORT_SIDE));

		JPanel root = new JPanel(new BorderLayout());
		root.setBackground(Color.DARK_GRAY);
		root.setBorder(BorderFactory.createLineBorder(color == null ? Color.LIGHT_GRAY : color, 2));
		root.add(slider, BorderLayout.CENTER);
		buttons = new JPanel(vertical ? new OneColumnLayout(2) : new OneRowLayout(2));
		buttons.setOpaque(false);
		root.add(buttons, vertical ? BorderLayout.SOUTH : BorderLayout.EAST);
		setContentPane(root);

		// WHEN_IN_FOCUSED_WINDOW lets Escape close the window whichever child has the focus.
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		root.getActionMap().put("close", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(WindowEvent e) {
				// Clicking outside deactivates the window, which disposes it.
				dispose();
			}
		});
	}

	/**
	 * 打开对称滑块窗口。
	 *
	 * @param owner 主窗口
	 * @param x 窗口左上角屏幕横坐标
	 * @param y 窗口左上角屏幕纵坐标
	 * @param halfRange 半量程, 滑块取值 0 ~ 2*halfRange
	 * @param defaultValue "缺省"按钮对应的滑块值
	 * @param value 当前滑块值
	 * @param vertical 竖直放置
	 * @param color 边框颜色(通常为通道颜色)
	 * @param step 滚轮和方向键每次调节的量
	 * @param sd 回调
	 * @param rb 按钮文本的资源
	 */
	public static SymmetrySliderBar createSymmetrySliderFrame(JFrame owner, int x, int y, int halfRange,
			int defaultValue, int value, boolean vertical, Color color, int step, final SliderDelegate sd,
			ResourceBundle rb) {
		final SymmetrySliderBar sb = new SymmetrySliderBar(owner, vertical, 0, halfRange * 2, value, color);
		final JSlider s = sb.slider;
		// A step below 1 becomes 1, so a wheel notch always moves the slider.
		final int st = Math.max(1, step);
		// This is a one-element array so that the lambda can update it; the first valueChanged
		// gets the clamped start value as old.
		final int[] last = { s.getValue() };
		s.addChangeListener(e -> {
			int v = s.getValue();
			// Only a real change is reported, so setting the same value again produces no
			// callback.
			if (v != last[0]) {
				int old = last[0];
				last[0] = v;
				sd.valueChanged(old, v);
			}
		});
		s.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				sd.actionOff();
			}
		});
		s.addMouseWheelListener(e -> {
			sb.step(e, st);
			// Each wheel notch counts as a finished adjustment.
			sd.actionOff();
		});
		s.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				sd.actionOff();
			}
		});

		JButton def = sb.addButton(text(rb, "M.Slider.Default", "Default"));
		def.addActionListener(e -> {
			// The slider model clamps defaultValue into 0 ~ 2*halfRange; the change listener fires
			// valueChanged before actionOff runs.
			s.setValue(defaultValue);
			sd.actionOff();
		});
		JButton half = sb.addButton(text(rb, "M.Slider.50%", "50%"));
		half.addActionListener(e -> sd.on50percent());

		// Only this flavour reports the closing of the window to its delegate.
		sb.onDispose = sd::onDispose;
		sb.open(x, y);
		return sb;
	}

	/**
	 * 打开相对调节滑块窗口: 拖动量交给 {@link ZBordersSliderView#adjustAdd}, 松开后回到中间。
	 */
	public static SymmetrySliderBar createAssistZoomViewSliderFrame(JFrame owner, int x, int y, boolean vertical,
			final ZBordersSliderView zv, ResourceBundle rb) {
		// The slider value has no meaning of its own; only its changes are forwarded.
		final int range = 50;
		final SymmetrySliderBar sb = new SymmetrySliderBar(owner, vertical, -range, range, 0, Color.LIGHT_GRAY);
		final JSlider s = sb.slider;
		// This slider is not inverted in either orientation, unlike the constructor's setting for
		// vertical sliders.
		s.setInverted(false);
		final int[] last = { 0 };
		// While this is true, the snap back to 0 is not forwarded, so releasing the mouse does not
		// undo the drag.
		final boolean[] recentering = { false };
		s.addChangeListener(e -> {
			int v = s.getValue();
			// E.g. dragging from 0 to 7 and then to 10 forwards +7 and then +3.
			int delta = v - last[0];
			last[0] = v;
			if (!recentering[0] && delta != 0)
				zv.adjustAdd(delta);
		});
		s.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				recentering[0] = true;
				s.setValue(0);
				recentering[0] = false;
			}
		});
		// The wheel bypasses the slider value and sends +1 for a rotation up and -1 for a rotation
		// down, whatever the orientation.
		s.addMouseWheelListener(e -> zv.adjustAdd(e.getWheelRotation() < 0 ? 1 : -1));

		JButton def = sb.addButton(text(rb, "M.Slider.Default", "Default"));
		def.addActionListener(e -> zv.setDefault());
		sb.open(x, y);
		return sb;
	}

	/** 当前打开的滑块窗口, 没有时为null */
	public static SymmetrySliderBar getCurrent() {
		return current;
	}

	public JSlider getSlider() {
		return slider;
	}

	private void step(MouseWheelEvent e, int st) {
		// 滚轮向上: 竖直滑块(0在上)的值减小, 水平滑块的值增大
		int dir = e.getWheelRotation() < 0 ? 1 : -1;
		// E.g. on a vertical, inverted slider, wheel up turns dir 1 into -1, so the value drops by
		// st and the knob moves up toward 0.
		if (slider.getInverted())
			dir = -dir;
		slider.setValue(slider.getValue() + dir * st);
	}

	private JButton addButton(String text) {
		JButton b = new JButton(text);
		// A non-focusable button leaves the keyboard focus, and so the arrow keys, on the slider.
		b.setFocusable(false);
		b.setMargin(new java.awt.Insets(1, 2, 1, 2));
		buttons.add(b);
		return b;
	}

	private void open(int x, int y) {
		// Disposing the previous window here runs its onDispose before this window is shown.
		if (current != null)
			current.dispose();
		current = this;
		pack();
		setLocation(x, y);
		setVisible(true);
		// The slider takes the focus so that the arrow keys adjust it at once.
		slider.requestFocusInWindow();
	}

	@Override
	public void dispose() {
		// first is computed before the flag is set, so any later call skips the callback.
		boolean first = !disposed;
		disposed = true;
		// current is cleared only if this window still holds it, so disposing an older, replaced
		// window does not drop the newer one.
		if (current == this)
			current = null;
		super.dispose();
		if (first && onDispose != null)
			onDispose.run();
	}

	private static String text(ResourceBundle rb, String key, String fallback) {
		// Falls back to the English text when there is no bundle or the key is missing.
		if (rb != null && rb.containsKey(key))
			return rb.getString(key);
		return fallback;
	}
}
