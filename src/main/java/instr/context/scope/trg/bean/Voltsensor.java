package instr.context.scope.trg.bean;

/**
 * 触发电平，单位为像素(25 像素/格)，以屏幕中心为 0，限制在 ±halfRange 内。
 */
public class Voltsensor {

	private final int halfRange;
	private int voltsense;

	public Voltsensor(int halfRange) {
		this.halfRange = halfRange;
	}

	/** 将 v 限制在 [-halfRange, halfRange] */
	public static int restrictValue(int v, int halfRange) {
		if (v > halfRange) {
			return halfRange;
		}
		if (v < -halfRange) {
			return -halfRange;
		}
		return v;
	}

	/**
	 * 设置电平(超出范围时取边界值)。
	 * 
	 * @return 电平有变化时返回 true
	 */
	public boolean c_setVoltsense(int v) {
		v = restrictValue(v, halfRange);
		if (v == voltsense) {
			return false;
		}
		voltsense = v;
		return true;
	}

	public int c_getVoltsense() {
		return voltsense;
	}
}
