package owon.vds.extension.dpo;

import instr.context.scope.IScope;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import owon.vds.base.aspect.AreaImageHelper;
import owon.vds.base.util.bean.PointLocation;
import owon.vds.extension.other.DisplayControl;
import owon.vds.transmit.IRuntime;
import owon.vds.uibase.aspect.Decorate;
import owon.vds.uibase.draw.PaintContext;
import owon.vds.uibase.draw.ScreenContext;

/**
 * Persistence display: the traces are drawn onto a buffer image that keeps
 * the earlier ones. With a persistence time they fade out over that time,
 * with infinite persistence they stay until the buffer is reset.
 */
public class PersistentDisplay {
	/** persistence modes: off, 1 s, 2 s, 5 s, infinite. */
	public static final String[] MODES = { "OFF", "1s", "2s", "5s", "Infinite" };
	private static final int[] TIMES_MS = { 0, 1000, 2000, 5000, -1 };
	/** alpha left after the persistence time. */
	private static final double REMAIN = 0.05;
	private static final int FADE_PERIOD_MS = 100;

	private IRuntime ir;
	private AreaImageHelper aih;
	private Decorate wfmd;
	private PaintContext pc;
	private DisplayControl dc;

	private BufferedImage buf;
	private Rectangle bound = new Rectangle();
	private int mode;
	private volatile boolean fresh;
	private long lastFade;
	private Timer fadeTimer;
	private IScope scope;

	public PersistentDisplay(IRuntime ir, AreaImageHelper aih, Decorate wfmd, PaintContext pc, DisplayControl dc) {
		this.ir = ir;
		this.aih = aih;
		this.wfmd = wfmd;
		this.pc = pc;
		this.dc = dc;
		scope = ir.getScope();
		if (scope != null) {
			scope.subscribeWaveformPackageReceived(e -> fresh = true);
		}
	}

	public int getMode() {
		return mode;
	}

	/** keeps traces on the buffer. */
	public boolean isUseCanvasBuffer() {
		return mode != 0;
	}

	public boolean isRuntime() {
		return ir.isRuntime();
	}

	/**
	 * sets the persistence mode (index of MODES) as the display setting says;
	 * a timed mode runs a fade timer so the traces fade even while no new frame comes.
	 */
	public void fadeThdOn_Off_UI(int idx) {
		if (idx < 0 || idx >= TIMES_MS.length) {
			idx = 0;
		}
		int old = mode;
		mode = idx;
		if (fadeTimer != null) {
			fadeTimer.stop();
			fadeTimer = null;
		}
		if (TIMES_MS[mode] > 0) {
			fadeTimer = new Timer(FADE_PERIOD_MS, e -> repaint());
			fadeTimer.start();
		}
		if (old != mode) {
			resetPersistBufferImage();
			repaint();
		}
	}

	/** clears the kept traces. */
	public void resetPersistBufferImage() {
		Runnable r = () -> {
			if (buf != null) {
				aih.resetARGBBufferImage(buf);
			}
			lastFade = System.currentTimeMillis();
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	public void adjustView(ScreenContext sc, Rectangle bound) {
		this.bound = new Rectangle(bound);
		PointLocation sz = aih.getDrawSize();
		if (sz.x <= 0 || sz.y <= 0) {
			return;
		}
		if (buf == null || buf.getWidth() != sz.x || buf.getHeight() != sz.y) {
			buf = aih.createARGBScreenBufferedImage();
			aih.resetARGBBufferImage(buf);
			lastFade = System.currentTimeMillis();
		}
	}

	/**
	 * fades the kept traces by the time gone since the last fade, draws the
	 * newest traces onto them, then draws the buffer.
	 * @param r the whole drawing area of the buffer
	 */
	public void paintView(Graphics2D g2d, ScreenContext sc, Rectangle r) {
		if (buf == null) {
			adjustView(sc, bound);
			if (buf == null) {
				return;
			}
		}
		fade();
		if (fresh || isStill()) {
			fresh = false;
			Graphics2D bg = buf.createGraphics();
			sc.linelink = dc.linelink;
			bg.setColor(g2d.getColor());
			wfmd.paintView(bg, sc, bound);
			bg.dispose();
		}
		g2d.drawImage(buf, r.x, r.y, null);
	}

	/** while stopped the last frame stays: it is drawn again so that it does not fade away. */
	private boolean isStill() {
		return !ir.isRuntime();
	}

	/** the alpha factor for dt ms of a persistence of t ms. */
	static double fadeFactor(long dt, int t) {
		if (t < 0) {
			return 1;
		}
		if (t == 0) {
			return 0;
		}
		return Math.pow(REMAIN, dt / (double) t);
	}

	private void fade() {
		long now = System.currentTimeMillis();
		long dt = now - lastFade;
		int t = TIMES_MS[mode];
		if (t < 0 || dt < FADE_PERIOD_MS / 2) {
			if (t < 0) {
				lastFade = now;
			}
			return;
		}
		lastFade = now;
		float a = (float) fadeFactor(dt, t);
		Graphics2D g = buf.createGraphics();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, a));
		g.fillRect(0, 0, buf.getWidth(), buf.getHeight());
		g.dispose();
	}

	private void repaint() {
		if (scope != null) {
			scope.getPropertyChangeSupport().firePropertyChange("REPAINT_CHARTSCREEN", null, null);
		}
	}
}
