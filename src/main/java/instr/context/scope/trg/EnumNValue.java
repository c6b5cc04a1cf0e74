/*
 * A plain pair of ints written together by setEnumNValue; equals, hashCode and toString all use
 * both parts, so equal pairs compare equal.
 */
package instr.context.scope.trg;

/**
 * 一对 (枚举部分, 数值部分)：枚举部分选择数值的档位(如时间的分辨率档)，数值部分是该档内的计数。
 */
public class EnumNValue {
	private int en;
	private int v;

	/** 直接写入两部分，不做换算 */
	public void setEnumNValue(int en, int v) {
		this.en = en;
		this.v = v;
	}

	public int enumPart() {
		return en;
	}

	public int valuePart() {
		return v;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EnumNValue)) {
			return false;
		}
		EnumNValue that = (EnumNValue) obj;
		return en == that.en && v == that.v;
	}

	@Override
	public int hashCode() {
		// Example: pair (1, 5) hashes to 36; (0, 36) also hashes to 36 but is not equal.
		return en * 31 + v;
	}

	@Override
	public String toString() {
		return "(" + en + ", " + v + ")";
	}
}
