/*
 * An immutable pair of int bounds, printed as "[min, max]"; both are stored as given, without
 * checking their order.
 */
package owon.vds.base.util.bean;

/**
 * 最小最大值对
 */
public class MinMax {

	private final int min, max;

	public MinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
