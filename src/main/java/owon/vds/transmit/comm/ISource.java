/*
 * Declares a single read into buf at offset off, up to len bytes.
 */
package owon.vds.transmit.comm;

import java.io.IOException;

public interface ISource {
	int read(byte[] buf, int off, int len) throws IOException;
}
