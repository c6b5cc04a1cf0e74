/*
 * Holds a timebase index and a horizontal position and writes them as two mhr records: item 98
 * with a byte, then item 118 with an int. toString shows both values.
 */
package vds.impl.job;

import java.nio.ByteBuffer;

final class TB_ESBP extends EqualableSBP {
    private final int tb;
    private final int htp;

    public TB_ESBP(int tb, int htp) {
        this.tb = tb;
        this.htp = htp;
    }

    @Override
    public void selfPatch(ByteBuffer bbuf) {
        bbuf.put(CommunicateProtocol.mhr);
        bbuf.put((byte) 98);
        bbuf.put((byte) tb);
        bbuf.put(CommunicateProtocol.mhr);
        bbuf.put((byte) 118);
        bbuf.putInt(htp);
    }

    @Override
    public String toString() {
        return "c_tb: " + tb + ", htp: " + htp;
    }
}
