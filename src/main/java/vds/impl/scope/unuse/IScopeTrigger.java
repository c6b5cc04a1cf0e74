/*
 * Describes a trigger setup. Common settings are the source channel, modifier, holdoff and type.
 * Each trigger kind has its own accessor, which returns a sub-interface with that kind's
 * parameters. All sub-interfaces share the empty IScopeTriggerImplement marker, so code can hold
 * any of them through one type.
 */
package vds.impl.scope.unuse;

public interface IScopeTrigger {

	public interface IScopeTriggerEdge extends IScopeTriggerImplement {

		public EScopeTriggerEdgeType slope();

		public double level();
	}

	/**
	 * An empty marker that groups the edge, slope, TV and width parameter interfaces under one
	 * type.
	 */
	public interface IScopeTriggerImplement {
	}

	/**
	 * Has the same condition and polarity as the width trigger, plus low and high thresholds.
	 */
	public interface IScopeTriggerSlope extends IScopeTriggerImplement {

		public EScopeWidthCondition condition();

		public EScopeWidthPolarity polarity();

		/**
		 * The boxed Double return type lets a threshold be null when it is not set.
		 */
		public Double thresholdLow();

		public Double thresholdHigh();
	}

	public interface IScopeTriggerTV extends IScopeTriggerImplement {

		public int lineNumber();

		public EScopeTVTriggerEvent event();

		public EScopeTVSignalFormat signalFormat();
	}

	public interface IScopeTriggerWidth extends IScopeTriggerImplement {

		public EScopeWidthCondition condition();

		public EScopeWidthPolarity polarity();
	}

	public static enum EScopeTriggerCoupling {
		AC,
		DC,
		HighFrequencyReject,
		LowFrequencyReject,
		NoiseReject;
	}

	public static enum EScopeTriggerEdgeType {
		Raise,
		Fall;
	}

	public static enum EScopeTriggerModifier {
		Auto,
		Normal,
		Single;
	}

	public static enum EScopeTriggerType {
		Edge,
		Width,
		Runt,
		Glitch,
		TV,
		Immediate,
		ACLine;
	}

	public static enum EScopeTVSignalFormat {
		Ntsc,
		Pal,
		Secam;
	}

	public static enum EScopeTVTriggerEvent {
		AnyLine,
		AnyField,
		Field1,
		Field2,
		LineNumber;
	}

	public static enum EScopeTVTriggerPolarity {
		Positive,
		Negative;
	}

	public static enum EScopeWidthCondition {
		MoreThan,
		LessThan,
		Equal;
	}

	public static enum EScopeWidthPolarity {
		Positive,
		Negative,
		Either;
	}

	/**
	 * @return the trigger source channel
	 */
	public int source();

	public EScopeTriggerModifier modifier();

	/**
	 * Returns a boxed Double, so the holdoff may be null.
	 */
	public Double holdoff();

	/**
	 * The type enum has more values, such as Runt, Glitch and Immediate, than there are kind
	 * accessors; which accessor applies is left to implementations.
	 */
	public EScopeTriggerType type();

	public IScopeTriggerEdge edge();

	public IScopeTriggerTV tv();

	public IScopeTriggerWidth width();

	public IScopeTriggerSlope slope();
}
