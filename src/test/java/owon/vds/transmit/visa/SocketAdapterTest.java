/*
 * Tests SocketAdapter against a ServerSocket on a free loopback port, which each test answers
 * through answerWith. The cases are a text query, a definite-length binary block sent in one write
 * or split across two, and encodeValue. answerWith's thread records the command line it reads into
 * received so tests can check what was sent. close shuts the adapter before the server.
 */
package owon.vds.transmit.visa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketAdapterTest {

	private ServerSocket server;
	private final AtomicReference<String> received = new AtomicReference<>();
	private final SocketAdapter adapter = new SocketAdapter();

	@Before
	public void listen() throws Exception {
		// Port 0 takes a free port, and the backlog of 1 covers the single connection each test
		// opens.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void close() throws Exception {
		adapter.close();
		server.close();
	}

	/** Answers one command line with the given pieces, each in its own write. */
	private void answerWith(byte[]... pieces) {
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ASCII"));
				received.set(in.readLine());
				OutputStream out = s.getOutputStream();
				for (byte[] p : pieces) {
					out.write(p);
					out.flush();
					// The 100 ms pauses send each piece in a separate write. The 300 ms wait
					// before closing keeps the connection open while the adapter reads.
					Thread.sleep(100);
				}
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private void open() throws Exception {
		adapter.open("127.0.0.1:" + server.getLocalPort());
	}

	@Test
	public void queryReturnsReplyText() throws Exception {
		answerWith("OWON VDS 6102 V2.0.0\n".getBytes("ASCII"));
		open();
		assertEquals("OWON VDS 6102 V2.0.0", adapter.query("*IDN?"));
		assertEquals("*IDN?", received.get());
	}

	@Test
	public void binaryBlockPayloadIsReturned() throws Exception {
		// An IEEE 488.2 definite-length block: '#', one length digit, the length 5, then 5 payload
		// bytes. The result must hold those bytes without the header.
		answerWith("#15hello".getBytes("ASCII"));
		open();
		ByteBuffer bb = adapter.query_binary_data(":WAV:DATA?");
		assertArrayEquals("hello".getBytes("ASCII"), remaining(bb));
		assertEquals(":WAV:DATA?", received.get());
	}

	@Test
	public void binaryBlockArrivingInTwoPiecesIsJoined() throws Exception {
		byte[] payload = new byte[3000];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = (byte) i;
		}
		// Header #43000 declares 4 length digits and 3000 bytes. The first write carries the
		// 6-byte header and 1000 payload bytes, the second the remaining 2000.
		byte[] head = new byte[6 + 1000];
		System.arraycopy("#43000".getBytes("ASCII"), 0, head, 0, 6);
		System.arraycopy(payload, 0, head, 6, 1000);
		byte[] tail = new byte[2000];
		System.arraycopy(payload, 1000, tail, 0, 2000);
		answerWith(head, tail);
		open();
		// With 1000 as the second argument, the block must still be joined into all 3000 bytes in
		// order.
		assertArrayEquals(payload, remaining(adapter.query_binary_data(":WAV:DATA?", 1000)));
	}

	@Test
	public void encodedValueHoldsTheBytesAndLeavesTheArray() {
		byte[] value = { 1, 2, 3 };
		ByteBuffer bb = SocketAdapter.encodeValue(value);
		assertArrayEquals(new byte[] { 1, 2, 3 }, remaining(bb));
		// The source array is checked again to show that encoding leaves it unchanged.
		assertArrayEquals(new byte[] { 1, 2, 3 }, value);
	}

	/**
	 * Copies the bytes between position and limit, which advances the buffer's position to its
	 * limit.
	 */
	private static byte[] remaining(ByteBuffer bb) {
		byte[] b = new byte[bb.remaining()];
		bb.get(b);
		return b;
	}
}
