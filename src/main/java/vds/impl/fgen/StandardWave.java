/*
 * Base for the standard waveforms. It holds frequency, amplitude and offset, which default to
 * 1000, 1 and 0. Each setter stores the value and then posts a StandardWaveEvent naming the
 * changed property, with the wave itself attached. The nested subclasses fix the type and return
 * constant range tip strings. RampWave adds symmetry and PulseWave adds duty cycle, each with its
 * own event kind. load and persist keep the values in Pref under keys prefixed by the type name,
 * such as "Sine.frequency".
 */
package vds.impl.fgen;

import instr.context.fgen.Frequency;
import instr.context.fgen.IStandardWave;
import instr.context.fgen.Percent;
import instr.context.fgen.StandardWaveEvent;
import instr.context.fgen.Voltage;

import java.math.BigDecimal;

import owon.vds.base.util.Pref;

import vds.impl.scope.EventBusUtil;

abstract class StandardWave implements IStandardWave {
    private Frequency frequency = new Frequency(BigDecimal.valueOf(1000.0));
    private Voltage amplitude = new Voltage(BigDecimal.valueOf(1.0));
    private Voltage offset = new Voltage(BigDecimal.valueOf(0.0));
    /**
     * Set only by the constructor; its name() prefixes every Pref key, so two instances of the
     * same type would read and write the same keys.
     */
    private StandardWaveType type;

    public StandardWave(IStandardWave.StandardWaveType type) {
        this.type = type;
    }

    /**
     * Package-private single posting path shared by the base setters and the subclass setters.
     */
    void postEvent(StandardWaveEvent e) {
        EventBusUtil.defaultPost(e);
    }

    @Override
    public Frequency getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
        // Posted after the assignment, so a listener that reads the wave from the event sees the
        // new frequency.
        postEvent(new StandardWaveEvent(StandardWaveEvent.StandardWaveChangeType.Frequency, this));
    }

    @Override
    public Voltage getAmplitude() {
        return amplitude;
    }

    @Override
    public void setAmplitude(Voltage amplitude) {
        this.amplitude = amplitude;
        postEvent(new StandardWaveEvent(StandardWaveEvent.StandardWaveChangeType.Amplitude, this));
    }

    @Override
    public Voltage getOffset() {
        return offset;
    }

    @Override
    public void setOffset(Voltage offset) {
        this.offset = offset;
        postEvent(new StandardWaveEvent(StandardWaveEvent.StandardWaveChangeType.Offset, this));
    }

    @Override
    public StandardWaveType getType() {
        return type;
    }

    public void load(Pref p) {
        float freq = p.loadFloat(getType().name() + ".frequency");
        // Float.toString yields the shortest decimal that maps back to the same float, so 0.1f
        // becomes "0.1" and the BigDecimal holds 0.1 rather than the float's long binary
        // expansion.
        frequency = new Frequency(new BigDecimal(Float.toString(freq)));
        float amp = p.loadFloat(getType().name() + ".amplitude");
        amplitude = new Voltage(new BigDecimal(Float.toString(amp)));
        float of = p.loadFloat(getType().name() + ".offset");
        offset = new Voltage(new BigDecimal(Float.toString(of)));
    }

    public void persist(Pref p) {
        // Each value is turned into a string and parsed to float, so the stored number is limited
        // to float precision. For example, 1234567.8 is stored as 1234567.75.
        p.persistFloat(getType().name() + ".frequency", Float.valueOf(getFrequency().toString()));
        p.persistFloat(getType().name() + ".amplitude", Float.valueOf(getAmplitude().toString()));
        p.persistFloat(getType().name() + ".offset", Float.valueOf(getOffset().toString()));
    }

    /**
     * Sine has no extra parameter, so its percent tip is a single space.
     */
    public static class Sine extends StandardWave {

        public Sine() {
            super(StandardWaveType.Sine);
        }

        @Override
        public String getFreqTip() {
            return "0.1 Hz ~ 5 MHz";
        }

        @Override
        public String getAmpTip() {
            return "10mVpp ~ 5Vpp";
        }

        @Override
        public String getOffsetTip() {
            return "±2.5Vpk ac + dc";
        }

        @Override
        public String getPercentTip() {
            return " ";
        }
    }

    public static class Square extends StandardWave {
        public Square() {
            super(StandardWaveType.Square);
        }

        @Override
        public String getFreqTip() {
            return "0.1 Hz ~ 200 kHz";
        }

        @Override
        public String getAmpTip() {
            return "10mVpp ~ 5Vpp";
        }

        @Override
        public String getOffsetTip() {
            return "±2.5Vpk ac + dc";
        }

        @Override
        public String getPercentTip() {
            return " ";
        }
    }

    public static class RampWave extends StandardWave implements IRampWave {
        /**
         * Defaults to 50; FGen.reset restores it by creating a new instance.
         */
        private Percent symmetry = new Percent(BigDecimal.valueOf(50.0));

        public RampWave() {
            super(StandardWaveType.Ramp);
        }

        @Override
        public Percent getSymmetry() {
            return symmetry;
        }

        @Override
        public void setSymmetry(Percent symmetry) {
            this.symmetry = symmetry;
            // Uses the Symmetry change kind so listeners can tell this apart from the shared
            // properties.
            postEvent(new StandardWaveEvent(StandardWaveEvent.StandardWaveChangeType.Symmetry, this));
        }

        @Override
        public String getFreqTip() {
            return "1 Hz ~ 10 kHz";
        }

        @Override
        public String getAmpTip() {
            return "10mVpp ~ 5Vpp";
        }

        @Override
        public String getOffsetTip() {
            return "±2.5Vpk ac + dc";
        }

        @Override
        public String getPercentTip() {
            return "Rise or fall time ≥ 5us";
        }

        @Override
        public void load(Pref p) {
            // The shared frequency, amplitude and offset keys are read first, then
            // "Ramp.symmetry".
            super.load(p);
            float symm = p.loadFloat(getType().name() + ".symmetry");
            symmetry = new Percent(BigDecimal.valueOf(symm));
        }

        @Override
        public void persist(Pref p) {
            super.persist(p);
            // The key must match the one read in load, or the restored symmetry comes from a
            // different entry.
            p.persistFloat(getType().name() + ".symmetry", Float.valueOf(symmetry.toString()));
        }
    }

    public static class PulseWave extends StandardWave implements IPulseWave {
        /**
         * Defaults to 50; like symmetry it is only restored by a new instance or by load.
         */
        private Percent dutyCycle = new Percent(BigDecimal.valueOf(50.0));

        public PulseWave() {
            super(StandardWaveType.Pulse);
        }

        @Override
        public Percent getDutyCycle() {
            return dutyCycle;
        }

        @Override
        public void setDutyCycle(Percent dutyCycle) {
            this.dutyCycle = dutyCycle;
            postEvent(new StandardWaveEvent(StandardWaveEvent.StandardWaveChangeType.DutyCycle, this));
        }

        @Override
        public String getFreqTip() {
            return "1 Hz ~ 10 kHz";
        }

        @Override
        public String getAmpTip() {
            return "10mVpp ~ 5Vpp";
        }

        @Override
        public String getOffsetTip() {
            return "±2.5Vpk ac + dc";
        }

        @Override
        public String getPercentTip() {
            return "Pulse width ≥ 5us";
        }

        @Override
        public void load(Pref p) {
            // The shared keys are read first, then "Pulse.dutyCycle".
            super.load(p);
            float dc = p.loadFloat(getType().name() + ".dutyCycle");
            dutyCycle = new Percent(BigDecimal.valueOf(dc));
        }

        @Override
        public void persist(Pref p) {
            super.persist(p);
            // Written after the shared values under the same key that load reads back.
            p.persistFloat(getType().name() + ".dutyCycle", Float.valueOf(dutyCycle.toString()));
        }
    }
}
