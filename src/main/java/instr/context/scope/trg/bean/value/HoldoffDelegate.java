package instr.context.scope.trg.bean.value;

import java.math.BigDecimal;

/**
 * 释抑时间的代理：计数单位 100ns (枚举 0 的数值即 100ns 的个数)，范围 100ns ~ 10s。
 */
public class HoldoffDelegate extends TimeEnumDelegate {

	public static final BigDecimal UNIT = new BigDecimal("1E-7");
	public static final int MIN = 1;
	public static final int MAX = 100_000_000;

	public HoldoffDelegate() {
		super("Holdoff", UNIT, MIN, MAX);
	}

	/** 默认 100ns */
	public static ETV_Holdoff createETV() {
		return new ETV_Holdoff(new HoldoffDelegate(), 0, MIN);
	}
}
