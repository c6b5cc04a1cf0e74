/*
 * Static helpers shared by the triggers: clamping condition indexes, flipping a condition's
 * polarity, loading and saving an ETV time as two integer settings, and case-insensitive lookup of
 * device text.
 */
package instr.context.scope.trg;

import instr.context.scope.trg.bean.Condition;
import instr.context.scope.trg.bean.Sign;
import instr.context.scope.trg.bean.value.ETV;
import instr.context.scope.trg.bean.value.TrgConditionDelegate;

import owon.vds.base.util.Pref;

/**
 * 触发共用的规则：脉宽/斜率的条件，设备文本的查找。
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
		// A new Condition is built only to find its index; the returned object is the shared entry
		// from Condition.VALUES.
		return Condition.VALUES[new Condition(s, c.comparation).indexInValues];
	}

	/** 载入时间条件(设置项 key.trgcondition_en/_v)，未保存过(值为 0)时取最小值 20ns */
	static void loadTime(ETV trgCondition, String key, Pref p) {
		int v = p.loadInt(key + ".trgcondition_v");
		// For the condition delegate a stored value is never below its 2-unit minimum, so 0 can
		// only mean nothing was saved.
		if (v == 0) {
			v = TrgConditionDelegate.stg_xx0ns_min;
		}
		trgCondition.set(p.loadInt(key + ".trgcondition_en"), v);
	}

	/** 设备返回的文本在 arr 中的序号(忽略大小写和首尾空白)，没有时返回 -1 */
	static int indexOf(String[] arr, String text) {
		if (text == null) {
			return -1;
		}
		// Only the incoming text is trimmed and the array entries are compared as they are, so "
		// rise " matches RISE.
		String t = text.trim();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equalsIgnoreCase(t)) {
				return i;
			}
		}
		return -1;
	}

	static void persistTime(ETV trgCondition, String key, Pref p) {
		p.persistInt(key + ".trgcondition_en", trgCondition.enumPart());
		p.persistInt(key + ".trgcondition_v", trgCondition.valuePart());
	}
}
