/*
 * Carries the rebuilt waveform values for every snapshotted channel to the callback, along with
 * the sample draw mode from the most recent waveform package.
 */
package owon.vds.engine;

import instr.context.scope.data.IWaveformPackage;

import java.util.List;

public class WaveformValueWithoutOffsetEvent {

    public List<WaveformValueWithoutOffset> values_changed;
    public IWaveformPackage.SamplesDrawMode mode_of_samples_draw;


    public WaveformValueWithoutOffsetEvent(
            List<WaveformValueWithoutOffset> values_changed,
            IWaveformPackage.SamplesDrawMode mode_of_samples_draw) {
        this.mode_of_samples_draw = mode_of_samples_draw;
        this.values_changed = values_changed;
    }
}
