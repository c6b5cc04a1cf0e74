package owon.vds.extension.marker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import owon.vds.base.util.Pref;

/**
 * Two pairs of measuring cursors over a chart: vertical lines (Axis.X) and
 * horizontal lines (Axis.Y). Positions are kept as fractions of the chart
 * (x from the left, y from the top), so they stay in place whatever the
 * chart size; the subclass turns a pair into the values to show.
 */
public abstract class CursorSet {
	private static final int POS_UNIT = 10000;

	private final String prefix;
	private final boolean[] on = new boolean[Axis.values().length];
	private final double[][] pos = new double[Axis.values().length][2];

	protected CursorSet(String prefix) {
		this.prefix = prefix;
		reset();
	}

	private void reset() {
		for (Axis a : Axis.values()) {
			on[a.ordinal()] = false;
			pos[a.ordinal()][0] = 1 / 3d;
			pos[a.ordinal()][1] = 2 / 3d;
		}
	}

	public boolean isOn(Axis axis) {
		return on[axis.ordinal()];
	}

	public void setOn(Axis axis, boolean b) {
		on[axis.ordinal()] = b;
	}

	/** @param idx 0 or 1: which cursor of the pair */
	public double getPosition(Axis axis, int idx) {
		return pos[axis.ordinal()][idx];
	}

	/** @param fraction 0..1 of the chart, clamped */
	public void setPosition(Axis axis, int idx, double fraction) {
		pos[axis.ordinal()][idx] = Math.max(0, Math.min(1, fraction));
	}

	public void load(Pref p, boolean factory) {
		reset();
		if (factory) {
			return;
		}
		for (Axis a : Axis.values()) {
			String k = prefix + "." + a.name();
			on[a.ordinal()] = p.loadBoolean(k + ".on");
			for (int i = 0; i < 2; i++) {
				int v = p.loadInt(k + ".pos" + i);
				if (p.getProperty(k + ".pos" + i) != null && v >= 0 && v <= POS_UNIT) {
					pos[a.ordinal()][i] = v / (double) POS_UNIT;
				}
			}
		}
	}

	public void persist(Pref p) {
		for (Axis a : Axis.values()) {
			String k = prefix + "." + a.name();
			p.persistBoolean(k + ".on", on[a.ordinal()]);
			for (int i = 0; i < 2; i++) {
				p.persistInt(k + ".pos" + i, (int) Math.round(pos[a.ordinal()][i] * POS_UNIT));
			}
		}
	}

	/**
	 * the values of a pair, one text line each.
	 * @param p0 first cursor as fraction of the chart
	 * @param p1 second cursor as fraction of the chart
	 */
	protected abstract String[] labels(Axis axis, double p0, double p1);

	/** draws the cursors that are on and their values in the top left corner. */
	protected void drawCursors(Graphics2D g2d, Rectangle r, Color co) {
		Color c = g2d.getColor();
		Stroke s = g2d.getStroke();
		g2d.setColor(co);
		g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 4, 3 }, 0));
		int ty = r.y + 14;
		for (Axis a : Axis.values()) {
			if (!isOn(a)) {
				continue;
			}
			double[] ps = pos[a.ordinal()];
			for (double p : ps) {
				if (a == Axis.X) {
					int x = r.x + (int) Math.round(p * r.width);
					g2d.drawLine(x, r.y, x, r.y + r.height);
				} else {
					int y = r.y + (int) Math.round(p * r.height);
					g2d.drawLine(r.x, y, r.x + r.width, y);
				}
			}
			for (String line : labels(a, ps[0], ps[1])) {
				g2d.drawString(line, r.x + 6, ty);
				ty += 14;
			}
		}
		g2d.setStroke(s);
		g2d.setColor(c);
	}
}
