/*
 * Holds one instance of each of the four standard waveforms and a selection, hands out the
 * selected wave, and saves or restores everything through Pref. Changing the selection posts a
 * Type change event that carries the newly selected wave. Both reset and load finish by calling
 * setSelection, so that event fires only after the waves are in place.
 */
package vds.impl.fgen;

import instr.context.fgen.IFGen;
import instr.context.fgen.IStandardWave;
import instr.context.fgen.StandardWaveEvent;
import instr.context.util.GsonUtil;

import owon.vds.base.util.Pref;

import vds.impl.scope.EventBusUtil;

public class FGen implements IFGen {
    private StandardWave.Sine sine = new StandardWave.Sine();
    private StandardWave.Square square = new StandardWave.Square();
    private StandardWave.RampWave ramp = new StandardWave.RampWave();
    private StandardWave.PulseWave pulse = new StandardWave.PulseWave();

    private IStandardWave.StandardWaveType selection = IStandardWave.StandardWaveType.Sine;

    @Override
    public void reset() {
        // The old wave objects are replaced by fresh ones, so wave references taken earlier are no
        // longer the ones this object returns or persists.
        sine = new StandardWave.Sine();
        square = new StandardWave.Square();
        ramp = new StandardWave.RampWave();
        pulse = new StandardWave.PulseWave();
        setSelection(IStandardWave.StandardWaveType.Sine);
    }

    public static void main(String[] args) {
        System.out.println(GsonUtil.toJson(new FGen()));
    }

    @Override
    public void setSelection(IStandardWave.StandardWaveType type) {
        selection = type;
        EventBusUtil.defaultPost(new StandardWaveEvent(StandardWaveEvent.StandardWaveChangeType.Type, getSelectStandardWave()));
    }

    @Override
    public IStandardWave getSelectStandardWave() {
        switch (selection) {
            case Sine :
                return sine;
            case Square :
                return square;
            case Ramp :
                return ramp;
            case Pulse :
                return pulse;
            default :
                // Reached for any type that has no matching field here; callers then get null.
                return null;
        }
    }

    @Override
    public void load(Pref p) {
        int sel = p.loadInt("FGen.selection");
        // The selection is stored as an enum ordinal, so reordering StandardWaveType constants
        // changes what saved values mean. A saved number outside the range of values() throws
        // ArrayIndexOutOfBoundsException.
        selection = IStandardWave.StandardWaveType.values()[sel];
        sine.load(p);
        square.load(p);
        ramp.load(p);
        pulse.load(p);
        // Called after all four waves are loaded, so the posted event carries the restored wave
        // rather than a default one.
        setSelection(selection);
    }

    @Override
    public void persist(Pref p) {
        // Writes the ordinal that load indexes back into values().
        p.persistInt("FGen.selection", selection.ordinal());
        sine.persist(p);
        square.persist(p);
        ramp.persist(p);
        pulse.persist(p);
    }
}
