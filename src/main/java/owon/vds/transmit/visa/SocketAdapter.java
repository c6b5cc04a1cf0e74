/*
 * Implements the instrument transport over a plain TCP socket. open splits "host:port", connects,
 * and keeps the socket's streams. After that, writes append CRLF and each read returns whatever
 * one stream read delivers. query_binary_data reassembles a '#'-prefixed length block across
 * several reads, using dynamicBuffer as instance scratch that each call resets. queryLargeValues
 * is a single-read variant that throws when the block does not fit in that read. socketConnect is
 * a static flag, shared by all instances, that open sets and close clears.
 */
package owon.vds.transmit.visa;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public class SocketAdapter implements IOAdapter {

	private String terminator = "\r\n";

	private String host = "192.168.1.205";
	private int port = 8866;
	OutputStream outputStream;
	InputStream inputStream;
	Socket socket;

	/**
	 * 是否连接
	 */
	public static boolean socketConnect = false;

	@Override
	public List<String> listResources(String regular_expression) throws Exception {
		return null;
	}

	/**
	 * @param ipAddressPort "ip"+":"+"port"
	 * @throws Exception 异常 捕获
	 */
	@Override
	public void open(String ipAddressPort) throws Exception {
		System.out.println("ipAddressPort:"+ipAddressPort);
		// The string is split at the first colon. Input without a colon makes indexOf return -1,
		// so substring throws.
		int ipSeparator = ipAddressPort.indexOf(':');
		String ip = ipAddressPort.substring(0, ipSeparator);
		String port = ipAddressPort.substring(ipSeparator + 1, ipAddressPort.length());

		socket = new Socket();
		// The connect times out after 2000 ms. socketConnect is set only after both streams are
		// obtained.
		socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), 2000);
		outputStream = socket.getOutputStream();
		inputStream = socket.getInputStream();
		socketConnect = true;
	}

	@Override
	public void close() {
		try {
			// The null check lets close run before open, and the flag is cleared either way.
			if (socket != null) {
				socket.close();
			}
			socketConnect = false;
			System.err.println("!!!!!!!!!!!!!!!!!!client close");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void write(String command) throws Exception {
		// The command is encoded with the platform default charset and terminated with CRLF.
		byte[] request = (command + terminator).getBytes();
		outputStream.write(request);
	}

	@Override
	public void write(ByteBuffer pBuffer, long length) throws Exception {
		// Writes from the start of the backing array, regardless of the buffer's position. The
		// buffer must be array-backed.
		byte[] request = pBuffer.array();
		outputStream.write(request,0,(int)length);
	}

	@Override
	public String read() throws Exception {
		// Text reads here use a 4000-byte buffer, not IOAdapter.defaultReadBuffer.
		return read(4000);
	}

	@Override
	public String read(int length) throws Exception {
		byte[] bytes = new byte[length];
		// One read returns whatever bytes are available, so a long reply can arrive split across
		// calls. A result of -1 means the peer closed the connection.
		int len = inputStream.read(bytes);
		if (len < 0)
			throw new EOFException("connection closed");
		String data = new String(bytes, 0, len, "ASCII");
		// trim removes the trailing CRLF along with any other surrounding whitespace or control
		// characters.
		return data.trim();
	}

	@Override
	public String query(String command) throws Exception {
		write(command);
		return read();
	}

	@Override
	public ByteBuffer query_binary_data(String command) throws Exception {
		return query_binary_data(command, IOAdapter.defaultReadDataBuffer);
	}

	public void writeBigData(String command) throws Exception {
		byte[] request = (command + terminator).getBytes();
		outputStream.write(request);
	}

	/**
	 * Accumulates incoming bytes until a full block header is present. It is reset at the start
	 * and on each return of a binary query.
	 */
	private final ByteArrayOutputStream dynamicBuffer = new ByteArrayOutputStream();
	@Override
	public ByteBuffer query_binary_data(String command, int bufferSize) throws Exception {
		writeBigData(command);

		dynamicBuffer.reset();

		while (true) {
			// Each attempt reads up to bufferSize plus 1000 bytes.
			ByteBuffer block = readToByteBuffer(bufferSize + 1000);
			byte[] chunk = new byte[block.remaining()];
			block.get(chunk);
			dynamicBuffer.write(chunk);

			byte[] buf = dynamicBuffer.toByteArray();
			// Bytes that do not start with '#' are discarded and reading continues, so stray text
			// before a block is skipped.
			if (buf.length <= 0 || buf[0] != '#') {
				if (buf.length > 0) {
					dynamicBuffer.reset();
				}
				continue;
			}
			if (buf.length < 2) continue;

			// Character.digit gives -1 for a non-digit. A count of zero or less, or length digits
			// not yet all received, waits for more bytes.
			int lenlen = Character.digit((char) buf[1], 10);
			if (lenlen <= 0 || buf.length < 2 + lenlen) continue;

			String tlen = new String(buf, 2, lenlen);
			int datalen = Integer.parseInt(tlen);
			int headerSize = 2 + lenlen;

			// For example, "#3100" followed by 55 payload bytes gives headerSize 5, datalen 100
			// and remaining 45. Any surplus past the payload makes remaining negative, and the min
			// below cuts it off.
			int remaining = datalen - (buf.length - headerSize);
			if (datalen <= 0) {
				dynamicBuffer.reset();
				return ByteBuffer.wrap(Arrays.copyOf(buf, 11));
			}

			ByteArrayOutputStream result = new ByteArrayOutputStream();
			result.write(buf, headerSize, Math.min(buf.length - headerSize, datalen));

			while (remaining > 0) {
				// Each read asks for no more than the bytes still owed. A short read just loops
				// again.
				int readSize = Math.min(remaining, bufferSize);
				ByteBuffer dataBlock = readToByteBuffer(readSize);
				int received = dataBlock.remaining();
				// Copies exactly the received bytes, starting from the block's current position in
				// its array.
				result.write(dataBlock.array(), dataBlock.arrayOffset() + dataBlock.position(), received);
				remaining -= received;
			}

			dynamicBuffer.reset();
			return ByteBuffer.wrap(result.toByteArray());
		}
	}
	
	/**
	 * Wraps the raw array with position 0 and limit len, so array() indexes match buffer
	 * positions. A result of -1 raises EOFException.
	 */
	public ByteBuffer readToByteBuffer(int bufferSize) throws Exception {
		final byte[] bytes = new byte[bufferSize];
		final int len = inputStream.read(bytes);
		if (len < 0)
			throw new EOFException("connection closed");
		return ByteBuffer.wrap(bytes, 0, len);
	}
	
	/**
	 * Sends the command with CRLF and expects the whole block within one read of up to buffersize
	 * bytes.
	 */
	public ByteBuffer queryLargeValues(String cmd, int buffersize) throws Exception {
		try {
			write(cmd);
			ByteBuffer response = readToByteBuffer(buffersize);

			System.out.println("response.get() == '#'");

			if (response.get() == '#') {
				System.out.println("#");
				try {
					int lenlen = Integer.parseInt((char) response.get() + "");
					byte[] array = response.array();
					String tlen = new String(array, 2, lenlen);
					int datalen = Integer.parseInt(tlen);

					if (datalen > 0) {

						int offset = 2 + lenlen;

						// Unlike query_binary_data, this never reads further, so a partial block
						// raises an exception.
						if (datalen > response.limit() - offset) {
							throw new Exception("data length " + datalen + " exceeds received bytes " + (response.limit() - offset));
						}

						byte[] dest = new byte[datalen];

						System.arraycopy(array, offset, dest, 0, dest.length);

						return ByteBuffer.wrap(dest);
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new Exception(e.getMessage());
				}
			}
			// Returned when the reply does not start with '#' or declares a length of zero or
			// less.
			return (ByteBuffer.allocate(0));
		} catch (Exception e) {
			// Every failure is printed, then rethrown as a plain Exception that carries only the
			// message.
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Copies value into a buffer sized exactly to it and flips it, leaving position 0 and limit
	 * value.length, ready to read.
	 */
	public static ByteBuffer encodeValue(byte[] value) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(value.length);
		byteBuffer.clear();
		byteBuffer.put(value, 0, value.length);
		byteBuffer.flip();
		return byteBuffer;
	}

	/**
	 * ASCII 码 ByteBuffer 转String
	 *
	 * @param buffer
	 * @return
	 */
	public static String getString(ByteBuffer buffer) {
		// Decoding advances the given buffer's position to its limit.
		Charset charset = Charset.forName("ASCII");
		return charset.decode(buffer).toString();
	}
}
