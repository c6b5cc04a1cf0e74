package owon.vds.base.function.measure;

/**
 * The measurement kinds: the plain voltage and time values of one channel,
 * the package's frequency and average, and the delays CH1→CH2 and CH3→CH4.
 */
public enum MeasureT {
	Frequency("Freq", Unit.Hz),
	Period("Period", Unit.S),
	Average("Mean", Unit.V),
	PKPK("Vpp", Unit.V),
	Max("Max", Unit.V),
	Min("Min", Unit.V),
	Amplitude("Vamp", Unit.V),
	Vrms("Vrms", Unit.V),
	RiseTime("Rise", Unit.S),
	FallTime("Fall", Unit.S),
	PWidth("+Width", Unit.S),
	NWidth("-Width", Unit.S),
	PDuty("+Duty", Unit.Percent),
	NDuty("-Duty", Unit.Percent),
	/** from the first channel of a pair to the second: CH1→CH2 or CH3→CH4. */
	Delay("Delay", Unit.S);

	public enum Unit {
		V, S, Hz, Percent
	}

	public final String label;
	public final Unit unit;

	MeasureT(String label, Unit unit) {
		this.label = label;
		this.unit = unit;
	}

	/** a delay is measured between a pair of channels and is offered only on the first of CH1/CH3. */
	public boolean isDelay() {
		return this == Delay;
	}

	/** the channel a delay goes to: CH1→CH2, CH3→CH4. */
	public static int delayTarget(int channel) {
		return channel + 1;
	}

	/** the channels a delay may start from. */
	public static boolean isDelaySource(int channel) {
		return channel == 0 || channel == 2;
	}

	@Override
	public String toString() {
		return label;
	}
}
