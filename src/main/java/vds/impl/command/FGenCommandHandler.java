/*
 * Turns function-generator wave changes into text commands. At construction the object registers
 * on the event bus. Each StandardWaveEvent is then matched on its type, and the wave's fields are
 * formatted into ":FUNCtion..." strings sent through the Submitable held by SubmitorFactory. A
 * change of wave type resends the type and every basic parameter, while other events send only the
 * one field that changed.
 */
package vds.impl.command;

import instr.context.fgen.Frequency;
import instr.context.fgen.IStandardWave;
import instr.context.fgen.Percent;
import instr.context.fgen.StandardWaveEvent;
import instr.context.fgen.Voltage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vds.impl.SubmitorFactory;
import vds.impl.scope.EventBusUtil;

public class FGenCommandHandler {


	public FGenCommandHandler() {
		// Events are delivered only after this registration, so handling begins as soon as an
		// instance exists.
		EventBusUtil.defaultRegister(this);
	}

	/**
	 * POSTING runs this handler synchronously on the thread that posted the event, so commands are
	 * sent before post returns.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onScopeChannel(StandardWaveEvent event) {
		// A Submitable must already be stored via setSubmitable, otherwise sbm is null when the
		// first command is sent.
		Submitable sbm = SubmitorFactory.reInit();

		IStandardWave wave = event.stdwf;

		IStandardWave.StandardWaveType type = wave.getType();
		switch (event.type) {
			// The order is type, frequency, offset, amplitude, then symmetry only for Ramp or duty
			// cycle only for Pulse; other wave types send just the first four commands.
			case Type:
				commitType(sbm,type);
				commandFrequency(sbm, wave.getFrequency());
				commandOffset(sbm, wave.getOffset());
				commandAmplitude(sbm, wave.getAmplitude());
				switch (type) {
					case Ramp:
						commandSymmetry(sbm, ((IStandardWave.IRampWave)wave).getSymmetry());
						break;
					case Pulse:
						commandDutyCycle(sbm, ((IStandardWave.IPulseWave)wave).getDutyCycle());
						break;
					default:
						break;
				}
				break;
			case Frequency:
				commandFrequency(sbm, wave.getFrequency());
				break;
			case Offset:
				commandOffset(sbm, wave.getOffset());
				break;
			case Amplitude:
				commandAmplitude(sbm, wave.getAmplitude());
				break;
			case Symmetry:
				// The cast requires the event's wave to be a ramp wave, otherwise it throws
				// ClassCastException; the same holds for pulse waves below.
				commandSymmetry(sbm, ((IStandardWave.IRampWave)wave).getSymmetry());
				break;
			case DutyCycle:
				commandDutyCycle(sbm, ((IStandardWave.IPulseWave)wave).getDutyCycle());
				break;
		}

	}



	private void commitType(Submitable sbm, IStandardWave.StandardWaveType type) {
		// The type is written with its toString, so the command is ":FUNCtion " followed by that
		// text.
		sbm.command(String.format(":FUNCtion %s", type));
	}

	private void commandSymmetry(Submitable sbm, Percent symmetry) {
		sbm.command(String.format(":FUNCtion:RAMP:SYMMetry %s", symmetry));
	}

	private void commandDutyCycle(Submitable sbm, Percent dutyCycle) {
		sbm.command(String.format(":FUNCtion:PULSe:DTYCycle %s", dutyCycle));
	}

	private void commandAmplitude(Submitable sbm, Voltage amplitude) {
		sbm.command(String.format(":FUNCtion:AMPLitude %s", amplitude));
	}

	private void commandFrequency(Submitable sbm, Frequency frequency) {
		sbm.command(String.format(":FUNCtion:FREQuency %s", frequency));
	}

	private void commandOffset(Submitable sbm, Voltage offset) {
		sbm.command(String.format(":FUNCtion:OFFSet %s", offset));
	}

}
