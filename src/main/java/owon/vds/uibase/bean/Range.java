package owon.vds.uibase.bean;

/**
 * 区间: left and right ends (e.g. the first and last screen point a frame covers).
 */
public class Range {

	public int left, right;

	public Range() {
	}

	public Range(int left, int right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public String toString() {
		return "[" + left + ", " + right + "]";
	}
}
