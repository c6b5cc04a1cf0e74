package instr.context.scope.trg.bean.value;

import java.math.BigDecimal;

/**
 * 脉宽/斜率触发的时间条件的代理：计数单位 10ns，范围 20ns ~ 10s。
 */
public class TrgConditionDelegate extends TimeEnumDelegate {

	public static final BigDecimal UNIT = new BigDecimal("1E-8");
	/** 档 0 ("xx0 ns" 档) 的最小值：20ns */
	public static int stg_xx0ns_min = 2;
	public static final int MAX = 1_000_000_000;

	public TrgConditionDelegate() {
		super("TrgCondition", UNIT, stg_xx0ns_min, MAX);
	}

	/** 默认 20ns */
	public static ETV createETV() {
		return new ETV(new TrgConditionDelegate(), 0, stg_xx0ns_min);
	}
}
