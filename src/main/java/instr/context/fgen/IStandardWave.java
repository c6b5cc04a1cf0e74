/*
 * Settings of one standard waveform: frequency, amplitude and offset held as value objects, plus
 * tooltip strings. Pulse and ramp waves add duty cycle or symmetry through the nested interfaces.
 */
package instr.context.fgen;

public interface IStandardWave {

    Frequency getFrequency();

    void setFrequency(Frequency v);

    Voltage getAmplitude();

    void setAmplitude(Voltage v);

    Voltage getOffset();

    void setOffset(Voltage v);

    StandardWaveType getType();

    String getFreqTip();

    String getAmpTip();

    String getOffsetTip();

    String getPercentTip();

    /**
     * The four types among which IFGen.setSelection chooses.
     */
    public static enum StandardWaveType {
        Sine, Square, Ramp, Pulse
    }

    /**
     * 只有脉冲波有
     */
    public interface IPulseWave {
        Percent getDutyCycle();

        void setDutyCycle(Percent v);
    }

    /**
     * 只有锯齿波有
     */
    public interface IRampWave {
        Percent getSymmetry();

        void setSymmetry(Percent v);
    }

}
