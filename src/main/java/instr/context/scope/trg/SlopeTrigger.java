/*
 * Slope trigger: a Condition, an upper and a lower threshold held in a Thredshold clamped to ±125
 * pixels, and a time condition in an ETV. The c_ methods forward to the Thredshold, whose setters
 * clamp and report whether the value changed. The label methods turn either threshold into channel
 * units through levelLabel. It extends AbsTrigger directly, so it has no single level, and its
 * label text is the upper threshold. Settings are stored under prefix + "SLOPe".
 */
package instr.context.scope.trg;

import instr.context.scope.IScopeChannel;
import instr.context.scope.trg.bean.Condition;
import instr.context.scope.trg.bean.Thredshold;
import instr.context.scope.trg.bean.TrgCheckType;
import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bean.value.ETV;
import instr.context.scope.trg.bean.value.TrgConditionDelegate;

import owon.vds.base.util.Pref;

/**
 * 斜率触发：上下门限(像素，±125)，极性与比较条件，时间条件。
 */
public class SlopeTrigger extends AbsTrigger {

	public static final int ThredsholdHalfRange = 125;

	private Condition condition = Condition.VALUES[0];
	private final Thredshold thredshold = new Thredshold(ThredsholdHalfRange);
	private transient ETV trgCondition = TrgConditionDelegate.createETV();

	public SlopeTrigger() {
		super(TrgTypeDefine.Slope);
	}

	@Override
	public String getName() {
		return "SLOPe";
	}

	public Condition getCondition() {
		return condition;
	}

	/** 条件序号 0..5 (POS>,POS=,POS<,NEG>,NEG=,NEG<)，越界时取 0 */
	public void setConditionIndex(int idx) {
		condition = Condition.VALUES[TriggerRules.conditionIndex(idx)];
	}

	/** 斜率时间条件 */
	public ETV getTrgCondition() {
		return trgCondition;
	}

	public Thredshold getThredshold() {
		return thredshold;
	}

	public boolean c_setUppest(int v) {
		return thredshold.c_setUppest(v);
	}

	public boolean c_setLowest(int v) {
		return thredshold.c_setLowest(v);
	}

	public int c_getUppest() {
		return thredshold.c_getUppest();
	}

	public int c_getLowest() {
		return thredshold.c_getLowest();
	}

	/** 拖动上门限(UppOver)或下门限(LowOver)，两者不交叉 */
	public boolean c_addUppestOrLowest(TrgCheckType type, int delta) {
		return thredshold.c_addUppestOrLowest(type, delta);
	}

	public String getUppestLabel(IScopeChannel ci) {
		// Threshold pixels count from the screen centre and are converted against the channel's
		// offset; level 50 on offset 0 is two divisions.
		return levelLabel(ci, c_getUppest());
	}

	public String getLowestLabel(IScopeChannel ci) {
		return levelLabel(ci, c_getLowest());
	}

	@Override
	public String getLabelText(IScopeChannel ci) {
		return getUppestLabel(ci);
	}

	@Override
	public void nextStatus() {
		condition = condition.next();
	}

	@Override
	public void trigInverse() {
		condition = TriggerRules.inverse(condition);
	}

	@Override
	public void loadProperties(String prefix, Pref p) {
		String txt = getName();
		setConditionIndex(p.loadInt(prefix + txt + ".condition"));
		// The plain setters do not keep the two thresholds ordered, so saved values come back as
		// stored, each only clamped to ±125.
		c_setUppest(p.loadInt(prefix + txt + ".uppest"));
		c_setLowest(p.loadInt(prefix + txt + ".lowest"));
		TriggerRules.loadTime(trgCondition, prefix + txt, p);
	}

	@Override
	public void persistProperties(String prefix, Pref p) {
		String txt = getName();
		p.persistInt(prefix + txt + ".condition", condition.indexInValues);
		p.persistInt(prefix + txt + ".uppest", c_getUppest());
		p.persistInt(prefix + txt + ".lowest", c_getLowest());
		TriggerRules.persistTime(trgCondition, prefix + txt, p);
	}
}
