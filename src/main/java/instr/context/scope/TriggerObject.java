package instr.context.scope;

import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bean.value.TrgConditionDelegate;

/**
 * A plain mutable holder for all trigger settings, filled and read by IScopeTrigger.copy and save.
 */
public class TriggerObject {

	public static class Edge {
		/** <b>触发类型</b> Edge Type */
		public int type;
		/** 触发耦合 Edge Coupling */
		public int coupling = 1;
		/** 触发电平 Trigger Level */
		public int level = defLevel;

	}

	public static class Slope {
		/** 触发条件 Trigger Condition */
		public int condition;
		public int uppest = defLevel;
		public int lowest = defLevel;

		public int trgcondition_en = 0;
		/**
		 * The condition starts disabled, and its value starts at the minimum condition constant.
		 */
		public int trgcondition_v = TrgConditionDelegate.stg_xx0ns_min;

	}

	public static class Pulse {
		/** 脉冲宽度条件 Pulse Time Condition */
		public int condition;

		public int trgcondition_en = 0;
		public int trgcondition_v = TrgConditionDelegate.stg_xx0ns_min;

		/** 触发耦合 Edge Coupling */
		public int coupling = 1;
		/** 触发电平 Trigger Level */
		public int level = defLevel;

	}

	public static class Video {
		/** 同步 sync */
		public int sync;
		/** 行数 LineNumber */
		public int lineNumber;
		/** 触发类型 Trigger Module. */
		public int module;
	}

	/** 触发类型 */
	public TrgTypeDefine idx = TrgTypeDefine.Edge;
	/** 选择单触发通道 [Single Trig CH Select] */
	public int singleChannel = 0;
	/** 触发方式 sweep */
	public int sweep = 0;
	/** 抑制触发 */
	public int holdoff_en = 0;
	/**
	 * Holdoff starts disabled with value 1.
	 */
	public int holdoff_v = 1;
	/** 边沿触发 */
	public Edge edge = new Edge();
	/** 斜率触发 */
	public Slope slope = new Slope();
	/** 脉宽触发 */
	public Pulse pulse = new Pulse();
	/** 视频触发 */
	public Video video = new Video();

	/**
	 * This is the shared default level of 50 for edge, pulse and slope limits. It is read each
	 * time a nested object is created.
	 */
	private static int defLevel = 50;

}
