/*
 * Saves and loads a reference record as a file made of a fixed text header followed by the raw
 * bytes of databuf. write emits the header and then the buffer. read checks the header and wraps
 * the remaining bytes in a new little-endian buffer. copyToRn hands that array to a
 * ReferenceWaveData, which still has to parse it. I/O failures print a stack trace and return
 * false.
 */
package owon.vds.model.reference;

import instr.context.scope.IScope;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import owon.vds.engine.Engine_DH;

public class ReferenceWaveFile {

    public Engine_DH dh;
    private IScope scope;

    public ByteBuffer databuf;

    private final String head = "VDS6000 Reference.bin";
    private int headLen;

    public ReferenceWaveFile(Engine_DH engine) {
        dh = engine;
        scope = dh.getScope();
        headLen = head.length();
    }

    public boolean write(File out) {
        try (FileOutputStream fos = new FileOutputStream(out, false)) {

            fos.write(head.getBytes(), 0, headLen);
            // Writes from databuf's position to its limit and advances the position, so writing
            // the same buffer again needs a rewind first.
            fos.getChannel().write(databuf);

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean read(File in) {
        boolean res = false;
        try (InputStream is = new FileInputStream(in)) {
            // available() sizes the buffer, and filesize is the byte count the single channel read
            // returned.
            ByteBuffer bb = ByteBuffer.allocate(is.available());
            int filesize = ((FileInputStream) is).getChannel().read(bb);
            bb.position(0);

            byte[] headBuf = new byte[headLen];
            bb.get(headBuf, 0, headLen);
            String rh = new String(headBuf);
            // A file with a different header is rejected and databuf keeps its old value.
            if (!rh.equals(head)) {
                return false;
            }

            int dataLen = filesize - headLen;
            byte[] dataBuf = new byte[dataLen];

            bb.get(dataBuf, 0, dataLen);

            databuf = ByteBuffer.wrap(dataBuf).order(ByteOrder.LITTLE_ENDIAN);

            res = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Shares the array rather than copying it; rwd must parse before its fields reflect the data.
     */
    public void copyToRn(ReferenceWaveData rwd) {
        rwd.databuf = ByteBuffer.wrap(databuf.array()).order(ByteOrder.LITTLE_ENDIAN);
    }
}
