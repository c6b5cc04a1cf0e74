package owon.vds.uibase.bean;

/**
 * 位置矩形: the left/right (x0, x1) and top/bottom (y0, y1) borders of a chart area.
 */
public class LocRectangle {

	public int x0, x1, y0, y1;

	public void set(int x0, int x1, int y0, int y1) {
		this.x0 = x0;
		this.x1 = x1;
		this.y0 = y0;
		this.y1 = y1;
	}

	@Override
	public String toString() {
		return "x: " + x0 + ".." + x1 + ", y: " + y0 + ".." + y1;
	}
}
