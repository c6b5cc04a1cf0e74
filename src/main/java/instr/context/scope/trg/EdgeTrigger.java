/*
 * Edge trigger keeping a slope index, 0 for RISE and 1 for FALL, on top of the level settings of
 * its base class. The index is stored under prefix + "EDGe.edgeType" and converts to and from the
 * device text through SLOPES.
 */
package instr.context.scope.trg;

import instr.context.scope.trg.bean.TrgTypeDefine;

import owon.vds.base.util.Pref;

/**
 * 边沿触发：edgeType 0 上升沿(RISE)，1 下降沿(FALL)。
 */
public class EdgeTrigger extends VoltsensableTrigger {

	public static final int VoltSenseHalfRange = 125;
	public static final String[] SLOPES = { "RISE", "FALL" };

	private int edgeType = 0;

	public EdgeTrigger() {
		super(TrgTypeDefine.Edge, VoltSenseHalfRange);
	}

	@Override
	public String getName() {
		return "EDGe";
	}

	public int getEdgeType() {
		return edgeType;
	}

	public void setEdgeType(int edgeType) {
		// Any nonzero value becomes 1, so the index is always a valid SLOPES position; for
		// example, 7 gives FALL.
		this.edgeType = edgeType == 0 ? 0 : 1;
	}

	/** 设备的边沿文本 RISE/FALL */
	public String getSlope() {
		return SLOPES[edgeType];
	}

	/** 解析设备返回的边沿文本(RISE/FALL，忽略大小写)，其他文本不改变设置 */
	public void setSlope(String text) {
		int i = TriggerRules.indexOf(SLOPES, text);
		if (i >= 0) {
			edgeType = i;
		}
	}

	/** 外触发通道的显示文本 */
	public String getTextExt() {
		return "EXT";
	}

	@Override
	public void nextStatus() {
		setEdgeType(1 - edgeType);
	}

	@Override
	public void trigInverse() {
		// Inverting the channel flips rising to falling and back, the same toggle as nextStatus.
		nextStatus();
	}

	@Override
	public void loadProperties(String prefix, Pref p) {
		super.loadProperties(prefix, p);
		setEdgeType(p.loadInt(prefix + getName() + ".edgeType"));
	}

	@Override
	public void persistProperties(String prefix, Pref p) {
		super.persistProperties(prefix, p);
		p.persistInt(prefix + getName() + ".edgeType", edgeType);
	}
}
