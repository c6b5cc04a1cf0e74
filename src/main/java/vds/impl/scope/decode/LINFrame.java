/*
 * Holds one decoded LIN frame: field values, sample offsets where a negative offset marks an
 * absent field, and parity and checksum results.
 */
package vds.impl.scope.decode;

public class LINFrame {
    public int type;
    public int sync;
    public int pid;
    public int dlc;
    public int[] data = new int[8];
    public int checksum;

    public int breakStart;
    public int breakEnd;
    public int syncOffset;
    public int pidOffset;
    public int[] dataOffset = new int[8];
    public int checksumOffset;
    public int checksumValid;

    public boolean parityTrue;
    public boolean checksumTrue;
}
