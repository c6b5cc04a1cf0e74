package owon.vds.uibase.bean;

/**
 * 乘除因子: a ratio m/d, e.g. the linear fill 5/2 that spreads 400 points over 1000 pixels.
 */
public class MultiplyorAndDivisor {

	private int multiplyor = 1, divisor = 1;

	public MultiplyorAndDivisor set(int multiplyor, int divisor) {
		this.multiplyor = multiplyor;
		this.divisor = divisor;
		return this;
	}

	/** @return m/d */
	public double getDoubleValue() {
		return multiplyor / (double) divisor;
	}

	/** @return v·m/d, rounded down (a source length to a filled length) */
	public int multiplyByInt(int v) {
		return (int) ((long) v * multiplyor / divisor);
	}

	/** @return v·d/m, rounded down (a filled index back to its source index) */
	public int divideDirectByInt(int v) {
		return (int) ((long) v * divisor / multiplyor);
	}

	/** @return what is left of v after {@link #divideDirectByInt}: v − multiplyByInt(divideDirectByInt(v)) */
	public int modeByIntOffset(int v) {
		return v - multiplyByInt(divideDirectByInt(v));
	}

	/** @return v·d/m */
	public double divideByDouble(double v) {
		return v * divisor / multiplyor;
	}

	@Override
	public String toString() {
		return multiplyor + "/" + divisor;
	}
}
