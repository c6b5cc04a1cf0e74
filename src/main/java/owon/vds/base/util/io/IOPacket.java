/*
 * Interface for packets that read from or write into a byte buffer at an offset, with an int
 * result for each.
 */
package owon.vds.base.util.io;

public interface IOPacket {

	public int readPacket(byte[] buffer, int offset);

	public int writePacket(byte[] buffer, int offset);

}
