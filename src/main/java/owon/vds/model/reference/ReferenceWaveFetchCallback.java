package owon.vds.model.reference;

import java.nio.ByteBuffer;

public interface ReferenceWaveFetchCallback {

    void onStart(int refId);

    void onReceive(int rid, int len, ByteBuffer buf);

    void onEnd();

}
