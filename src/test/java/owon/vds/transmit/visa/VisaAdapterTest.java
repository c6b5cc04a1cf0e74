/*
 * Tests VisaAdapter through VisaStub, which maps USB resource names to loopback ports that each
 * test drives as the device. plug registers two names. USB is backed by the listening device
 * socket; UNPLUGGED is backed by a port whose socket was closed at once, so nothing listens there.
 * firstTalker skips connections that close without sending a line and records the first command
 * line in received. answerWith and the terminator test then write the reply in timed pieces.
 */
package owon.vds.transmit.visa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testutil.VisaStub;

/** VisaAdapter → jvisa.JVisaInstrument → the VISA stand-in → a device socket on 127.0.0.1. */
public class VisaAdapterTest {

	private static final String USB = "USB0::0x5345::0x1234::456789::INSTR";
	private static final String UNPLUGGED = "USB0::0x5656::0x08A7::200285::INSTR";

	private ServerSocket device;
	private VisaAdapter adapter;
	private final AtomicReference<String> received = new AtomicReference<>();

	@Before
	public void plug() throws Exception {
		// Backlog 5 leaves room for the presence-check connections that arrive before the
		// adapter's own.
		device = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Opening and closing a socket yields a loopback port with no listener, which serves as
		// UNPLUGGED's address.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		gone.close();
		VisaStub.resources(USB, device.getLocalPort(), UNPLUGGED, gone.getLocalPort());
		adapter = new VisaAdapter();
	}

	@After
	public void unplug() throws Exception {
		adapter.close();
		device.close();
	}

	/**
	 * The device answers the first command line it gets with the pieces, each in its own write. Connections that
	 * send nothing (the VISA stand-in's presence checks) are passed over.
	 */
	private void answerWith(boolean closeAfter, byte[]... pieces) {
		Thread t = new Thread(() -> {
			try (Socket s = firstTalker()) {
				OutputStream out = s.getOutputStream();
				for (byte[] p : pieces) {
					out.write(p);
					out.flush();
					Thread.sleep(100);
				}
				// Unless closeAfter is set, the socket stays open 3 seconds so the adapter does
				// not meet end of stream mid-reply. blockCutShortByTheDeviceFails sets it to end
				// the stream early.
				if (!closeAfter) {
					Thread.sleep(3000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private Socket firstTalker() throws Exception {
		while (true) {
			Socket s = device.accept();
			// A null line means the peer closed without sending anything, as a presence check
			// does.
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "ASCII")).readLine();
			if (line != null) {
				received.set(line);
				return s;
			}
			s.close();
		}
	}

	@Test
	public void listsOnlyResourcesWhoseDeviceIsPluggedIn() throws Exception {
		// UNPLUGGED matches the USB pattern but is left out because its port has no listener. No
		// TCPIP resource is registered, and an exact resource name also works as the expression.
		assertEquals(Collections.singletonList(USB), adapter.listResources(IOAdapter.REGULAR_EXPRESSION_FOR_USB));
		assertEquals(Collections.emptyList(), adapter.listResources(IOAdapter.REGULAR_EXPRESSION_FOR_TCPIP));
		assertEquals(Collections.singletonList(USB), adapter.listResources(USB));
	}

	@Test
	public void queryWritesTheLineAndReturnsTheReplyText() throws Exception {
		answerWith(false, "OWON VDS 6102 V2.0.0\r\n".getBytes("ASCII"));
		adapter.open(USB);
		assertEquals("OWON VDS 6102 V2.0.0", adapter.query("*IDN?"));
		assertEquals("*IDN?", received.get());
	}

	@Test
	public void blockIsJoinedFromPiecesAndReadPastTheBuffer() throws Exception {
		byte[] payload = new byte[3000];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = (byte) i;
		}
		byte[] head = new byte[6 + 1000];
		System.arraycopy("#43000".getBytes("ASCII"), 0, head, 0, 6);
		System.arraycopy(payload, 0, head, 6, 1000);
		answerWith(false, head, Arrays.copyOfRange(payload, 1000, 3000));
		adapter.open(USB);
		// one read takes at most 1000 + 100 bytes
		ByteBuffer bb = adapter.query_binary_data(":WAV:DATA?", 1000);
		byte[] got = new byte[bb.remaining()];
		bb.get(got);
		assertArrayEquals(payload, got);
		assertEquals(":WAV:DATA?", received.get());
	}

	@Test
	public void terminatorAfterABlockReadPastTheBufferLeavesTheNextReplyWhole() throws Exception {
		byte[] payload = new byte[3000];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = (byte) ('a' + i % 26);
		}
		byte[] head = new byte[6 + 1000];
		System.arraycopy("#43000".getBytes("ASCII"), 0, head, 0, 6);
		System.arraycopy(payload, 0, head, 6, 1000);
		// The tail is the last 2000 payload bytes plus a newline, 2001 bytes in all, so a
		// terminator follows the block.
		byte[] tail = Arrays.copyOf(Arrays.copyOfRange(payload, 1000, 3000), 2001);
		tail[2000] = '\n';
		AtomicReference<String> next = new AtomicReference<>();
		Thread t = new Thread(() -> {
			try (Socket s = firstTalker()) {
				OutputStream out = s.getOutputStream();
				out.write(head);
				out.flush();
				Thread.sleep(100);
				out.write(tail);
				out.flush();
				// The next command line is read only after the tail is sent, so it is the *IDN?
				// issued after the block read.
				next.set(new BufferedReader(new InputStreamReader(s.getInputStream(), "ASCII")).readLine());
				out.write("OWON VDS 6102 V2.0.0\r\n".getBytes("ASCII"));
				out.flush();
				Thread.sleep(3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		adapter.open(USB);
		ByteBuffer bb = adapter.query_binary_data(":WAV:DATA?", 1000);
		byte[] got = new byte[bb.remaining()];
		bb.get(got);
		assertArrayEquals(payload, got);
		// The reply must be the ID text alone, so the newline after the block was consumed and not
		// left at the front of this reply.
		assertEquals("OWON VDS 6102 V2.0.0", adapter.query("*IDN?"));
		assertEquals("*IDN?", next.get());
	}

	@Test
	public void blockCutShortByTheDeviceFails() throws Exception {
		// #3100abc declares 3 length digits and a 100-byte block, but only abc follows before the
		// device closes the connection.
		answerWith(true, "#3100abc".getBytes("ASCII"));
		adapter.open(USB);
		try {
			adapter.query_binary_data(":WAV:DATA?");
			fail("a block of 3 bytes out of 100 was accepted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void resourceThatIsNotThereFailsToOpen() {
		// The first name is unknown to VisaStub; UNPLUGGED is registered, but its port has no
		// listener.
		for (String name : new String[] { "USB0::0x5345::0x1234::999999::INSTR", UNPLUGGED }) {
			try {
				adapter.open(name);
				fail(name + " opened");
			} catch (Exception expected) {
			}
			// The static visaConnect flag must stay false after each failed open.
			assertFalse(VisaAdapter.visaConnect);
		}
	}
}
