package owon.vds.base.util;

/**
 * 通信管理: the link to the instrument that the job units talk through.
 */
public interface ICommunicateManager {

	/** @return true while a USB or network link is open */
	boolean isConnected();

	/** Sends a command and returns the reply line. */
	String query(String command) throws Exception;

	/** Sends a command that has no reply. */
	void write(String command) throws Exception;

	/** Sends the first len bytes of arr. */
	void write(byte[] arr, int len) throws Exception;

	/** @return how many failures in a row are tolerated before the link is given up */
	int retryTimes();

	/** Tries to bring a failing link back; @return true if it works again */
	boolean tryRescue();
}
