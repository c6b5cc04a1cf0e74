/*
 * Declares callbacks taking a waveform count, per-channel byte chunks with start positions, and an
 * end notice.
 */
package owon.vds.model.reference;

import java.nio.ByteBuffer;

public interface ReferenceWaveFetchCallback {

    void onStart(int onWaveFormNumber);

    void onReceive(int channel, int startPos, ByteBuffer buf);

    void onEnd();

}
