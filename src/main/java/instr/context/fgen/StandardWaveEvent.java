/*
 * Carries, in final fields, which kind of standard-wave setting changed and the wave it changed
 * on. The enum has one kind per settable property, plus the wave type.
 */
package instr.context.fgen;

public class StandardWaveEvent {

	/**
	 * 客户端操作事件
	 */
	public final StandardWaveChangeType type;
	public final IStandardWave stdwf;

	public StandardWaveEvent(StandardWaveChangeType type, IStandardWave stdwf) {
		this.type = type;
		this.stdwf = stdwf;
	}

	public static enum StandardWaveChangeType {
		Frequency, Amplitude, Offset, DutyCycle, Symmetry, Type
	}
}
