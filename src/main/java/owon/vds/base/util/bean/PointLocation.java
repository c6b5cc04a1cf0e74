/*
 * A mutable pair of int coordinates, both 0 until set, printed as "(x, y)".
 */
package owon.vds.base.util.bean;

/**
 * 点位置
 */
public class PointLocation {

	public int x, y;

	public PointLocation() {
	}

	public PointLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
