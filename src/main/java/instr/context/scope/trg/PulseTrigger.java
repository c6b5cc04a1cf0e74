/*
 * Pulse-width trigger: a Condition taken from Condition.VALUES plus a pulse-width time in an ETV,
 * added to the level settings of its base class. The base class loads or saves its own settings
 * first. Then the condition's index and the time's two parts are stored under prefix + "PULSe"
 * through TriggerRules.
 */
package instr.context.scope.trg;

import instr.context.scope.trg.bean.Condition;
import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bean.value.ETV;
import instr.context.scope.trg.bean.value.TrgConditionDelegate;

import owon.vds.base.util.Pref;

/**
 * 脉宽触发：极性与比较条件(Condition)，脉宽时间，电平和耦合。
 */
public class PulseTrigger extends VoltsensableTrigger {

	public static final int VoltSenseHalfRange = 125;

	private Condition condition = Condition.VALUES[0];
	/**
	 * Starts at the delegate's 20ns minimum; being transient, it is saved only through
	 * persistProperties.
	 */
	private transient ETV trgCondition = TrgConditionDelegate.createETV();

	public PulseTrigger() {
		super(TrgTypeDefine.Pulse, VoltSenseHalfRange);
	}

	@Override
	public String getName() {
		return "PULSe";
	}

	public Condition getCondition() {
		return condition;
	}

	/** 条件序号 0..5 (POS>,POS=,POS<,NEG>,NEG=,NEG<)，越界时取 0 */
	public void setConditionIndex(int idx) {
		condition = Condition.VALUES[TriggerRules.conditionIndex(idx)];
	}

	/** 脉宽时间 */
	public ETV getTrgCondition() {
		return trgCondition;
	}

	@Override
	public void nextStatus() {
		condition = condition.next();
	}

	@Override
	public void trigInverse() {
		// Only the polarity flips, e.g. POS> becomes NEG>, so an inverted channel keeps the same
		// width comparison.
		condition = TriggerRules.inverse(condition);
	}

	@Override
	public void loadProperties(String prefix, Pref p) {
		super.loadProperties(prefix, p);
		String txt = getName();
		setConditionIndex(p.loadInt(prefix + txt + ".condition"));
		TriggerRules.loadTime(trgCondition, prefix + txt, p);
	}

	@Override
	public void persistProperties(String prefix, Pref p) {
		super.persistProperties(prefix, p);
		String txt = getName();
		p.persistInt(prefix + txt + ".condition", condition.indexInValues);
		TriggerRules.persistTime(trgCondition, prefix + txt, p);
	}
}
