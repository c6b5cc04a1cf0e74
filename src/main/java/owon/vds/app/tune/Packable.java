/*
 * Writes an item's data into a ByteBuffer; DefaultAbsCMDType and FullScale leave it empty.
 */
package owon.vds.app.tune;

import java.nio.ByteBuffer;

public interface Packable {
    void packJob(ByteBuffer bbuf);
}
