/*
 * Two threshold levels for the slope trigger, each clamped to ±halfRange by
 * Voltsensor.restrictValue. The setters return whether the stored value changed, and the drag
 * method stops either threshold from crossing the other.
 */
package instr.context.scope.trg.bean;

/**
 * 斜率触发的上下两个门限(像素，25 像素/格，屏幕中心为 0)，各自限制在 ±halfRange 内。
 */
public class Thredshold {

	private final int halfRange;
	private int uppest;
	private int lowest;

	public Thredshold(int halfRange) {
		this.halfRange = halfRange;
	}

	public int c_getUppest() {
		return uppest;
	}

	public int c_getLowest() {
		return lowest;
	}

	/** @return 有变化时返回 true */
	public boolean c_setUppest(int v) {
		v = Voltsensor.restrictValue(v, halfRange);
		if (v == uppest) {
			return false;
		}
		uppest = v;
		return true;
	}

	/** @return 有变化时返回 true */
	public boolean c_setLowest(int v) {
		v = Voltsensor.restrictValue(v, halfRange);
		if (v == lowest) {
			return false;
		}
		lowest = v;
		return true;
	}

	/**
	 * 拖动上门限或下门限：上门限不低于下门限，下门限不高于上门限。
	 * 
	 * @return 有变化时返回 true
	 */
	public boolean c_addUppestOrLowest(TrgCheckType type, int delta) {
		switch (type) {
		case UppOver:
			// With upper 40, lower 30 and delta -20, the upper becomes max(20, 30) = 30, stopping
			// at the lower threshold.
			return c_setUppest(Math.max(uppest + delta, lowest));
		case LowOver:
			return c_setLowest(Math.min(lowest + delta, uppest));
		default:
			return false;
		}
	}
}
