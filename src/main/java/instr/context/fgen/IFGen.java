/*
 * Generator state: reset, persist and load through Pref, and selecting the standard wave in use.
 */
package instr.context.fgen;

import owon.vds.base.util.Pref;

public interface IFGen {

    void reset();

    void persist(Pref pref);

    void load(Pref pref);

    void setSelection(IStandardWave.StandardWaveType type);

    IStandardWave getSelectStandardWave();
}
