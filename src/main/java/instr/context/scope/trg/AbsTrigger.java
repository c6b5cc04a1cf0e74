/*
 * Base class of the triggers: it keeps the fixed trigger type and gives subclasses hooks for
 * loading and saving settings. It also supplies a default empty level label and a level-to-text
 * helper. load and persist only forward to loadProperties and persistProperties, whose base bodies
 * do nothing, so a subclass stores settings by overriding those two.
 */
package instr.context.scope.trg;

import instr.context.scope.IScopeChannel;
import instr.context.scope.trg.bean.TrgTypeDefine;

import owon.vds.base.util.Pref;

/**
 * 触发的基类：类型、名称(设备命令节点及设置项的前缀)、设置的载入和保存。
 */
public abstract class AbsTrigger {

	private final TrgTypeDefine trgType;

	public AbsTrigger(TrgTypeDefine trgType) {
		this.trgType = trgType;
	}

	public TrgTypeDefine getTrgType() {
		return trgType;
	}

	/** SCPI 节点名，如 EDGe；也用作设置项名称的一部分 */
	public abstract String getName();

	/** 切换到下一个状态(边沿/条件/同步等) */
	public abstract void nextStatus();

	public void load(String prefix, Pref p) {
		loadProperties(prefix, p);
	}

	public void persist(String prefix, Pref p) {
		persistProperties(prefix, p);
	}

	public void loadProperties(String prefix, Pref p) {
	}

	public void persistProperties(String prefix, Pref p) {
	}

	/** 电平的显示文本，不以电平触发的类型返回空串 */
	public String getLabelText(IScopeChannel ci) {
		return "";
	}

	/** 通道反相时(由设备处理反相的板子)翻转触发方向，默认不处理 */
	public void trigInverse() {
	}

	/** 像素电平(25 像素/格)相对通道零点换算为带单位的文本 */
	protected static String levelLabel(IScopeChannel ci, int level) {
		int pos0 = ci.getOffset();
		int voltbase = ci.getVoltValue();
		// With a channel offset of 25 and a volt value of 2, level 75 gives (75 - 25) * 2 / 25 =
		// 4.0 before formatting.
		double volt = (double) (level - pos0) * voltbase / 25;
		return ci.getValueLabelFor(volt);
	}

	@Override
	public String toString() {
		return getName();
	}
}
