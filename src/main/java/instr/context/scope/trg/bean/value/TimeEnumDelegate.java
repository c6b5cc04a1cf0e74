/*
 * Maps a time counted in units of unit seconds (raw) to a stage and value pair and back. The
 * constructor makes enough stages to reach maxRaw, and fromInt clamps raw and divides it by the
 * stage's step. The inner Stage objects turn a value back into raw for labels and for stepping up
 * and down. stepIndex is shared state: nextStep sets it and getStep reads it, so knob speed sets
 * the step size of later increase and decrease calls.
 */
package instr.context.scope.trg.bean.value;

import instr.context.scope.trg.EnumNValue;

import java.math.BigDecimal;

/**
 * 时间类的 (枚举, 数值) 代理：以 unit 秒为最小计数单位(raw)，
 * 档 0 为 raw 1..999 (步长 1)，档 k(k>=1) 为 raw [10^(k+2), 10^(k+3)) (步长 10^k，即三位有效数字)。
 * 数值部分是 raw / 档步长。
 */
public abstract class TimeEnumDelegate implements IenumDelegate {

	/** 旋钮加速时的步数 */
	public static final int[] STEPS = { 1, 10, 100 };

	private final String itemName;
	private final BigDecimal unit;
	private final long minRaw;
	private final long maxRaw;
	private final Stage[] stages;
	private int stepIndex;

	protected TimeEnumDelegate(String itemName, BigDecimal unitSeconds, long minRaw, long maxRaw) {
		this.itemName = itemName;
		this.unit = unitSeconds;
		this.minRaw = minRaw;
		this.maxRaw = maxRaw;
		int n = 1;
		// For the hold-off maximum of 100,000,000 the loop stops at n = 7, giving stages 0 to 6;
		// the last holds 10^8 as value 100 with step 10^6.
		while (pow10(n + 2) <= maxRaw) {
			n++;
		}
		stages = new Stage[n];
		for (int i = 0; i < n; i++) {
			stages[i] = new Stage(i);
		}
	}

	private static long pow10(int e) {
		long r = 1;
		for (int i = 0; i < e; i++) {
			r *= 10;
		}
		return r;
	}

	/** 档 k 的步长(raw) */
	public static long stepOf(int stage) {
		return stage <= 0 ? 1 : pow10(stage);
	}

	/** raw 所在的档 */
	public int stageOf(long raw) {
		int k = 0;
		// The stage is capped at the last one, so a larger raw still maps there; raw 25000 gives k
		// = 2, since 10^4 <= 25000 < 10^5.
		while (k + 1 < stages.length && raw >= pow10(k + 3)) {
			k++;
		}
		return k;
	}

	public int getStageCount() {
		return stages.length;
	}

	public long restrictRaw(long raw) {
		if (raw < minRaw) {
			return minRaw;
		}
		if (raw > maxRaw) {
			return maxRaw;
		}
		return raw;
	}

	public long toRaw(int en, int v) {
		// Value 15 in stage 2 gives raw 15 * 100 = 1500.
		return v * stepOf(en);
	}

	/** 秒数，raw * unit */
	public BigDecimal toSeconds(long raw) {
		return unit.multiply(BigDecimal.valueOf(raw));
	}

	/** 把以 unit 计的 raw 换算成 (档, 数值)，先限制在 [minRaw, maxRaw]，再按所在档的步长取整 */
	@Override
	public void fromInt(int raw, EnumNValue values) {
		long r = restrictRaw(raw);
		int k = stageOf(r);
		values.setEnumNValue(k, (int) (r / stepOf(k)));
	}

	@Override
	public EnumLabelProvider value(int index) {
		if (index < 0) {
			index = 0;
		} else if (index >= stages.length) {
			index = stages.length - 1;
		}
		return stages[index];
	}

	/**
	 * 按两次调节之间的间隔(单位 10ms)选择步数：间隔越短步数越大。
	 */
	@Override
	public void nextStep(int minStepCountIn10ms) {
		if (minStepCountIn10ms <= 2) {
			stepIndex = 2;
		} else if (minStepCountIn10ms <= 10) {
			stepIndex = 1;
		} else {
			stepIndex = 0;
		}
	}

	@Override
	public int getStepIndex() {
		return stepIndex;
	}

	public int getStep() {
		return STEPS[stepIndex];
	}

	@Override
	public String itemName() {
		return itemName;
	}

	/** 时间文本，如 "100 ns", "1.5 us", "20 ms", "10 s" */
	public String label(long raw) {
		BigDecimal s = toSeconds(raw);
		String u;
		int shift;
		if (s.compareTo(BigDecimal.ONE) >= 0) {
			u = "s";
			shift = 0;
		} else if (s.compareTo(new BigDecimal("1E-3")) >= 0) {
			u = "ms";
			shift = 3;
		} else if (s.compareTo(new BigDecimal("1E-6")) >= 0) {
			u = "us";
			shift = 6;
		} else {
			u = "ns";
			shift = 9;
		}
		// With the condition unit of 10ns, raw 150 is 1.5E-6 s and prints as "1.5 us";
		// stripTrailingZeros drops the trailing zeros the scaling leaves.
		return s.movePointRight(shift).stripTrailingZeros().toPlainString() + " " + u;
	}

	private EnumNValue normalize(long raw) {
		EnumNValue env = new EnumNValue();
		// Rounds down to the new stage's step, so a step that crosses a stage boundary lands on a
		// value that stage can hold.
		fromInt((int) restrictRaw(raw), env);
		return env;
	}

	private class Stage implements EnumLabelProvider {
		private final int k;

		Stage(int k) {
			this.k = k;
		}

		@Override
		public String toString(int value) {
			return label(toRaw(k, value));
		}

		@Override
		public String toDataString(int value) {
			return label(toRaw(k, value));
		}

		/** 数值部分换算为 raw */
		@Override
		public int toInt(int value) {
			return (int) toRaw(k, value);
		}

		@Override
		public EnumNValue getNext(int index, int step) {
			// Adds step multiples of the current stage's step: raw 990 in stage 0 plus 10 gives
			// 1000, which becomes stage 1, value 100.
			return normalize(toRaw(k, index) + step * stepOf(k));
		}

		@Override
		public EnumNValue getPrevious(int index, int step) {
			long raw = toRaw(k, index);
			// Stepping down uses the step of the stage just below raw, so leaving a boundary stays
			// fine-grained: raw 1000 uses stage 0's step 1 and becomes 999, not 990.
			int below = stageOf(Math.max(raw - 1, 0));
			return normalize(raw - step * stepOf(below));
		}

		@Override
		public int getMinStep() {
			return 1;
		}
	}
}
