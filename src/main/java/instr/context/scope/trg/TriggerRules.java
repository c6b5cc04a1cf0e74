package instr.context.scope.trg;

import instr.context.scope.trg.bean.Condition;
import instr.context.scope.trg.bean.Sign;

/**
 * 脉宽/斜率触发共用的条件规则。
 */
final class TriggerRules {

	private TriggerRules() {
	}

	static int conditionIndex(int idx) {
		return idx < 0 || idx >= Condition.VALUES.length ? 0 : idx;
	}

	/** 极性取反，比较方式不变 */
	static Condition inverse(Condition c) {
		Sign s = c.sign == Sign.POS ? Sign.NEG : Sign.POS;
		return Condition.VALUES[new Condition(s, c.comparation).indexInValues];
	}
}
