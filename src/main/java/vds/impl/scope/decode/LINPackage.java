/*
 * Reads a binary LIN decode result into header values and LINFrame objects, checking each frame's
 * parity and checksum as it goes. decode reads a 16-byte header at the current position, then one
 * record per counted frame at 100-byte steps from that position, in the buffer's byte order.
 */
package vds.impl.scope.decode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class LINPackage {
    public int frame_numbers = 0;
    public int baud;
    public float sampleRate;
    public int dataStart;
    public int screenLeftBlank;
    public List<LINFrame> linFrames = new ArrayList<LINFrame>();

    public void decode(final ByteBuffer bb) {
        int pos = bb.position();

        bb.position(pos);
        frame_numbers = bb.getShort();
        baud = bb.getInt();
        sampleRate = bb.getFloat();
        dataStart = bb.getInt();
        screenLeftBlank = bb.getShort();
        for (int idx = 0; idx < frame_numbers; ++idx) {
            /* frame records follow at 100-byte steps */
            pos += 100;
            bb.position(pos);
            LINFrame frame = new LINFrame();
            // Each record uses 66 of its 100 bytes: 14 single bytes, then 13 ints. sync and dlc
            // stay signed, while pid, data and checksum are masked to 0..255.
            frame.type = bb.get();
            frame.sync = bb.get();
            frame.pid = bb.get() & 0xFF;
            frame.dlc = bb.get();
            for (int i = 0; i < 8; ++i) {
                frame.data[i] = bb.get() & 0xFF;
            }
            frame.checksumValid = bb.get();
            frame.checksum = bb.get() & 0xFF;
            frame.breakStart = bb.getInt();
            frame.breakEnd = bb.getInt();
            frame.syncOffset = bb.getInt();
            frame.pidOffset = bb.getInt();
            for (int i = 0; i < 8; ++i) {
                frame.dataOffset[i] = bb.getInt();
            }
            frame.checksumOffset = bb.getInt();

            calcParity(frame);
            calcChecksum(frame);

            linFrames.add(frame);
        }
    }

    /**
     * Bit 6 must equal D0^D1^D2^D4 and bit 7 the inverse of D1^D3^D4^D5. For 0x3C: P0 = 0^0^1^1 =
     * 0, D1^D3^D4^D5 = 1 so P1 = 0, and both bits match.
     */
    void calcParity(LINFrame frame) {
        int P1, P0, D0, D1, D2, D3, D4, D5;
        int pid;

        pid = frame.pid;

        P1 = (pid >> 7) & 0x1;
        P0 = (pid >> 6) & 0x1;
        D0 = (pid >> 0) & 0x1;
        D1 = (pid >> 1) & 0x1;
        D2 = (pid >> 2) & 0x1;
        D3 = (pid >> 3) & 0x1;
        D4 = (pid >> 4) & 0x1;
        D5 = (pid >> 5) & 0x1;

        int PP0 = D0 ^ D1 ^ D2 ^ D4;
        int PP1 = D1 ^ D3 ^ D4 ^ D5;
        PP1 = (PP1 == 0) ? 1 : 0;

        if ((P0 == PP0) && (P1 == PP1)) {
            frame.parityTrue = true;
        } else {
            frame.parityTrue = false;
        }
    }

    /**
     * Sums the first dlc data bytes, reduces modulo 255 and subtracts from 0xFF; the enhanced form
     * also adds the PID. Data 0x10 and 0x20 with PID 0x3C give 0xCF classic and 0x93 enhanced.
     */
    void calcChecksum(LINFrame frame) {
        int checksum = 0, checksumEnhance = 0;
        int i;

        for (i = 0; i < frame.dlc; ++i) {
            checksum += frame.data[i];
        }
        checksumEnhance = checksum + frame.pid;
        checksum = 0xFF - (checksum % 0xFF);
        checksumEnhance = 0xFF - (checksumEnhance % 0xFF);

        if (frame.checksum == checksum || frame.checksum == checksumEnhance) {
            frame.checksumTrue =  true;
        } else {
            frame.checksumTrue = false;
        }
    }
}
