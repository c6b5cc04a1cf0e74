/*
 * Immutable sample rate in Sa/s held as a BigDecimal; it is compared, ordered and printed by
 * numeric value, regardless of scale.
 */
package vds.impl.device;

import java.math.BigDecimal;

/**
 * 采样率(Sa/s)。
 */
public final class SampleRate implements Comparable<SampleRate> {

	public static final SampleRate SAMPLE_1G = new SampleRate(1_000_000_000L);
	public static final SampleRate SAMPLE_500M = new SampleRate(500_000_000L);
	public static final SampleRate SAMPLE_250M = new SampleRate(250_000_000L);
	public static final SampleRate SAMPLE_125M = new SampleRate(125_000_000L);
	public static final SampleRate SAMPLE_100M = new SampleRate(100_000_000L);

	private final BigDecimal hz;

	public SampleRate(long hz) {
		this(BigDecimal.valueOf(hz));
	}

	public SampleRate(BigDecimal hz) {
		// Stripping trailing zeros gives equal values one representation, so hashCode agrees with
		// the compareTo-based equals.
		this.hz = hz.stripTrailingZeros();
	}

	public BigDecimal getBDValue_Hz() {
		return hz;
	}

	public BigDecimal getBDValue_kHz() {
		// Example: 500000000 Hz becomes 500000 kHz.
		return hz.movePointLeft(3);
	}

	/** 两者中较小的 */
	public SampleRate min(SampleRate o) {
		// On a tie, the receiver is returned.
		return compareTo(o) <= 0 ? this : o;
	}

	@Override
	public int compareTo(SampleRate o) {
		return hz.compareTo(o.hz);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SampleRate)) {
			return false;
		}
		return hz.compareTo(((SampleRate) obj).hz) == 0;
	}

	@Override
	public int hashCode() {
		return hz.hashCode();
	}

	@Override
	public String toString() {
		// toPlainString avoids exponent form, so the stripped 1E+9 prints as 1000000000 Sa/s.
		return hz.toPlainString() + " Sa/s";
	}
}
