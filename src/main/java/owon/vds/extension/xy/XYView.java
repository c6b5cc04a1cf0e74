package owon.vds.extension.xy;

import instr.context.scope.IScope;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.nio.IntBuffer;
import java.util.ResourceBundle;

import owon.vds.base.util.Pref;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.model.aspect.UIContract;
import owon.vds.mvp.MainWindowView;
import owon.vds.uibase.GDefine;
import owon.vds.uibase.aspect.Decorate;
import owon.vds.uibase.draw.ScreenContext;

/**
 * XY mode: the points of the X channel (scope wfx) against those of the Y
 * channel (scope wfy) of the latest frame, in a square of 10 by 10 divisions
 * whose centre is the 0 of both channels' screen values.
 */
public class XYView implements ExtensionContract.ExtMVP, Decorate {
	public static final int DIVS = 10;
	private static final int FULL = GDefine.HalfAREA_PIXEL_HEIGHT * 2;

	private ExtensionGroup_CM cm;
	private UIContract.UIContext vc;
	private boolean on;
	private String title = "XY";

	public XYView(ExtensionGroup_CM cm) {
		this.cm = cm;
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		IScope scope = engine.getScope();
		on = !factory && p.loadBoolean("XY.on") && cm.isXYModeSupport();
		int n = scope.getChannelsNumber();
		int x = p.loadInt("XY.x"), y = p.loadInt("XY.y");
		if (factory || p.getProperty("XY.x") == null || x < 0 || x >= n || y < 0 || y >= n || x == y) {
			x = 0;
			y = Math.min(1, n - 1);
		}
		scope.setWfx(x);
		scope.setWfy(y);
	}

	@Override
	public void onPersist(Pref p) {
		p.persistBoolean("XY.on", on);
		p.persistInt("XY.x", cm.getScope().getWfx());
		p.persistInt("XY.y", cm.getScope().getWfy());
	}

	@Override
	public void onBindUI(UIContract.UIContext vc, Engine_DH engine) {
		this.vc = vc;
	}

	public void localize(ResourceBundle rb) {
		if (rb != null && rb.containsKey("M.XY.Name")) {
			title = rb.getString("M.XY.Name");
		}
	}

	public boolean isOn() {
		return on;
	}

	/** switches XY mode and lets the main window lay out its 3-in-1 views again. */
	public void setOn(boolean b) {
		on = b && cm.isXYModeSupport();
		MainWindowView mw = Platform.getMainWindow();
		if (mw != null) {
			mw.update_3in1_xy();
		}
	}

	/** chooses the X and Y channels. */
	public void setXY(int x, int y) {
		cm.getScope().setWfx(x);
		cm.getScope().setWfy(y);
		cm.pcs.firePropertyChange("REPAINT_CHARTSCREEN", null, null);
	}

	/** the square the figure is drawn in, centred in the bounds. */
	public static Rectangle getSquare(Rectangle r) {
		int side = Math.min(r.width, r.height);
		return new Rectangle(r.x + (r.width - side) / 2, r.y + (r.height - side) / 2, side, side);
	}

	/**
	 * the figure in chart pixels: {xs, ys}, or null while XY data is missing
	 * (a channel off, or frames of different length).
	 */
	public int[][] getFigure(Rectangle r) {
		IntBuffer bx = cm.getWaveFormModel().getXYbuf1();
		IntBuffer by = cm.getWaveFormModel().getXYbuf2();
		if (bx == null || by == null) {
			return null;
		}
		Rectangle sq = getSquare(r);
		int n = Math.min(bx.remaining(), by.remaining());
		int[] xs = new int[n], ys = new int[n];
		double cx = sq.x + sq.width / 2.0, cy = sq.y + sq.height / 2.0;
		double rate = sq.width / (double) FULL;
		for (int i = 0; i < n; i++) {
			int vx = Math.max(-FULL / 2, Math.min(FULL / 2, bx.get(bx.position() + i)));
			int vy = Math.max(-FULL / 2, Math.min(FULL / 2, by.get(by.position() + i)));
			xs[i] = (int) Math.round(cx + vx * rate);
			ys[i] = (int) Math.round(cy - vy * rate);
		}
		return new int[][] { xs, ys };
	}

	@Override
	public void adjustView(ScreenContext context, Rectangle r) {
		context.linelink = cm.displayControl.linelink;
	}

	@Override
	public void paintView(Graphics2D g2d, ScreenContext context, Rectangle r) {
		if (!on) {
			return;
		}
		Rectangle sq = getSquare(r);
		Color c = g2d.getColor();
		g2d.setColor(Color.DARK_GRAY);
		for (int i = 0; i <= DIVS; i++) {
			int x = sq.x + sq.width * i / DIVS, y = sq.y + sq.height * i / DIVS;
			g2d.drawLine(x, sq.y, x, sq.y + sq.height);
			g2d.drawLine(sq.x, y, sq.x + sq.width, y);
		}
		IScope scope = cm.getScope();
		g2d.setColor(Color.WHITE);
		g2d.drawString(title + "  X:" + scope.getScopeChannels().get(scope.getWfx()).getName() + "  Y:"
				+ scope.getScopeChannels().get(scope.getWfy()).getName(), sq.x + 4, sq.y + 14);
		int[][] f = getFigure(r);
		if (f != null) {
			g2d.setColor(Color.GREEN);
			int n = f[0].length;
			if (cm.displayControl.linelink) {
				g2d.drawPolyline(f[0], f[1], n);
			} else {
				for (int i = 0; i < n; i++) {
					g2d.drawLine(f[0][i], f[1][i], f[0][i], f[1][i]);
				}
			}
		}
		g2d.setColor(c);
	}
}
