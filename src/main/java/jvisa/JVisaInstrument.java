/*
 * Wraps a VISA library loaded through JNA. Calls must follow an order: openDefaultResourceManager
 * gives the session that listResources and openInstrument need, and every read and write goes
 * through the one instrument session in instr. The open methods return VISA statuses, while list,
 * read and write throw JVisaException. Reopening either session closes the old one, and closing
 * the manager closes the instrument too.
 */
package jvisa;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.ptr.IntByReference;

import visatype.VisatypeLibrary;

/**
 * 通过 JNA 调用 VISA 库(Windows 下 visa32.dll, 其它系统下 libvisa.so)访问仪器。
 * 一个实例持有一个默认资源管理器会话和最多一个打开的仪器会话。
 */
public class JVisaInstrument {

	/** 用到的 VISA 函数；ViSession、ViFindList、ViUInt32 都是 32 位，ViStatus 为负表示出错 */
	public interface VisaLibrary extends VisatypeLibrary {

		int viOpenDefaultRM(IntByReference sesn);

		int viFindRsrc(int sesn, String expr, IntByReference findList, IntByReference retCnt, byte[] desc);

		int viFindNext(int findList, byte[] desc);

		int viOpen(int sesn, String rsrcName, int accessMode, int openTimeout, IntByReference vi);

		int viClose(int vi);

		int viWrite(int vi, byte[] buf, int cnt, IntByReference retCnt);

		int viRead(int vi, byte[] buf, int cnt, IntByReference retCnt);
	}

	/** JNA 加载的库名 */
	public static final String LIBRARY_NAME = Platform.isWindows() ? "visa32" : "visa";

	/** 会话无效(库未加载或未打开资源管理器) */
	public static final int VI_ERROR_INV_OBJECT = 0xBFFF000E;

	/** 没有符合表达式的资源 */
	public static final int VI_ERROR_RSRC_NFOUND = 0xBFFF0011;

	/** viFindRsrc/viFindNext 的资源名缓冲区长度 */
	private static final int VI_FIND_BUFLEN = 256;

	/** query 读应答的最大字节数 */
	private static final int QUERY_READ_COUNT = 1000;

	/**
	 * Null when the native library failed to load; the open and list methods test it before
	 * touching VISA.
	 */
	private VisaLibrary visa;

	private int defaultRM = VisatypeLibrary.VI_NULL;

	private int instr = VisatypeLibrary.VI_NULL;

	public JVisaInstrument() {
		try {
			visa = Native.load(LIBRARY_NAME, VisaLibrary.class);
		} catch (UnsatisfiedLinkError e) {
			// The failure is only logged; the object stays usable and reports it through
			// getVisa32Load and the returned statuses.
			System.err.println("VISA library \"" + LIBRARY_NAME + "\" not loaded, USB (VISA) connections unavailable");
		}
	}

	/** VISA 库是否已加载 */
	public boolean getVisa32Load() {
		return visa != null;
	}

	/** 打开默认资源管理器，返回 VISA 状态 */
	public long openDefaultResourceManager() {
		if (visa == null) {
			return VI_ERROR_INV_OBJECT;
		}
		// Any earlier manager, and the instrument opened from it, is closed before a new one
		// replaces it.
		closeResourceManager();
		IntByReference rm = new IntByReference();
		int status = visa.viOpenDefaultRM(rm);
		if (!isError(status)) {
			defaultRM = rm.getValue();
		}
		return status;
	}

	/** 关闭资源管理器(连同它打开的仪器) */
	public void closeResourceManager() {
		// The instrument is closed first, so instr never refers to a session opened from a closed
		// manager.
		closeInstrument();
		if (defaultRM != VisatypeLibrary.VI_NULL) {
			visa.viClose(defaultRM);
			defaultRM = VisatypeLibrary.VI_NULL;
		}
	}

	/**
	 * @param expr VISA 表达式，如 USB?*INSTR
	 * @return 符合表达式的资源名，没有时为空表
	 */
	public List<String> listResources(String expr) throws JVisaException {
		if (visa == null || defaultRM == VisatypeLibrary.VI_NULL) {
			throw new JVisaException("VISA resource manager not open");
		}
		List<String> resources = new ArrayList<>();
		IntByReference findList = new IntByReference();
		IntByReference count = new IntByReference();
		byte[] desc = new byte[VI_FIND_BUFLEN];
		int status = visa.viFindRsrc(defaultRM, expr, findList, count, desc);
		// No match is a normal outcome here, returned as an empty list rather than thrown.
		if (status == VI_ERROR_RSRC_NFOUND) {
			return resources;
		}
		check("viFindRsrc " + expr, status);
		try {
			// viFindRsrc already fills desc with the first name and count with the total, so the
			// loop fetches the remaining count-1 names.
			resources.add(Native.toString(desc, "US-ASCII"));
			for (int i = 1; i < count.getValue(); i++) {
				check("viFindNext", visa.viFindNext(findList.getValue(), desc));
				resources.add(Native.toString(desc, "US-ASCII"));
			}
		} finally {
			// The find list is closed even when viFindNext throws partway.
			visa.viClose(findList.getValue());
		}
		return resources;
	}

	/**
	 * 打开仪器(先关闭已打开的)
	 * @param resourceName 如 USB0::0x5345::0x1234::456789::INSTR
	 * @return VISA 状态，0 为成功
	 */
	public long openInstrument(String resourceName) {
		if (visa == null || defaultRM == VisatypeLibrary.VI_NULL) {
			return VI_ERROR_INV_OBJECT;
		}
		closeInstrument();
		IntByReference vi = new IntByReference();
		int status = visa.viOpen(defaultRM, resourceName, VisatypeLibrary.VI_NULL, VisatypeLibrary.VI_NULL, vi);
		if (!isError(status)) {
			instr = vi.getValue();
		}
		return status;
	}

	public void closeInstrument() {
		if (instr != VisatypeLibrary.VI_NULL) {
			visa.viClose(instr);
			instr = VisatypeLibrary.VI_NULL;
		}
	}

	/** 发送命令原文(结束符由调用者给出) */
	public void write(String command) throws JVisaException {
		byte[] bytes = command.getBytes(StandardCharsets.US_ASCII);
		writeBytes(bytes);
	}

	/** 从 pBuffer 的当前位置发送 count 个字节，不改变 pBuffer 的位置 */
	public void write(ByteBuffer pBuffer, long count) throws JVisaException {
		byte[] bytes = new byte[(int) count];
		// A duplicate is read so pBuffer's own position stays unchanged; fewer than count
		// remaining bytes makes get throw BufferUnderflowException.
		pBuffer.duplicate().get(bytes);
		writeBytes(bytes);
	}

	/**
	 * 读一条应答(最多 count 字节)，去掉结尾的 \n 或 \r\n 后放入 response.returnString
	 * @return 读到的字节数
	 */
	public int read(JVisaReturnString response, int count) throws JVisaException {
		byte[] bytes = new byte[count];
		int len = readBytes(bytes, count);
		// Example: bytes 'O','K','\r','\n' give len 4, trimmed to 2 so returnString is "OK"; a
		// '\r' without a following '\n' is kept.
		if (len > 0 && bytes[len - 1] == '\n') {
			len--;
			if (len > 0 && bytes[len - 1] == '\r') {
				len--;
			}
		}
		response.returnString = new String(bytes, 0, len, StandardCharsets.US_ASCII);
		return len;
	}

	/**
	 * 读最多 count 字节放到 buffer 的当前位置；之后 buffer 从该位置起正好包含读到的字节
	 * @return 读到的字节数
	 */
	public int read(ByteBuffer buffer, int count) throws JVisaException {
		byte[] bytes = new byte[count];
		int len = readBytes(bytes, count);
		// Example: position 10 and 4 bytes read leave position 10 and limit 14; the buffer needs
		// room for len bytes after its position.
		int start = buffer.position();
		buffer.put(bytes, 0, len);
		buffer.limit(start + len);
		buffer.position(start);
		return len;
	}

	/** 发送命令并返回应答文本 */
	public String query(String command) throws JVisaException {
		JVisaReturnString response = new JVisaReturnString();
		sendAndReceive(command, response, QUERY_READ_COUNT);
		return response.returnString;
	}

	public void sendAndReceive(String command, JVisaReturnString response, int count) throws JVisaException {
		// The reply is read only after the write succeeds; a write failure throws before any read.
		write(command);
		read(response, count);
	}

	/**
	 * 发送命令，读取 #N&lt;长度&gt;&lt;数据&gt; 格式的块应答
	 * @param bufferSize 一次读取的最大字节数(块比它长时续读剩余部分)
	 * @return 块的数据部分；应答不是块或长度为 0 时为空
	 */
	public ByteBuffer queryLargeValues(String command, int bufferSize) throws JVisaException {
		write(command);
		byte[] bytes = new byte[bufferSize];
		int len = readBytes(bytes, bufferSize);
		// A reply that is not a block, or is shorter than two bytes, yields an empty buffer, not
		// an error.
		if (len < 2 || bytes[0] != '#') {
			return ByteBuffer.allocate(0);
		}
		// Example: header "#3512" gives lenlen 3 and datalen 512, with data starting at offset 5;
		// a non-digit or 0 after '#' is rejected.
		int lenlen = Character.digit(bytes[1], 10);
		if (lenlen <= 0 || len < 2 + lenlen) {
			throw new JVisaException("bad block header");
		}
		int datalen;
		try {
			datalen = Integer.parseInt(new String(bytes, 2, lenlen, StandardCharsets.US_ASCII));
		} catch (NumberFormatException e) {
			throw new JVisaException("bad block length: " + e.getMessage());
		}
		if (datalen <= 0) {
			return ByteBuffer.allocate(0);
		}
		int offset = 2 + lenlen;
		byte[] data = new byte[datalen];
		// have counts the data bytes copied so far; bytes of the first read beyond datalen are
		// dropped.
		int have = Math.min(len - offset, datalen);
		System.arraycopy(bytes, offset, data, 0, have);
		int asked = bufferSize;
		while (have < datalen) {
			// 只有读满了缓冲区，块才可能还有后续
			if (len < asked) {
				throw new JVisaException("data length " + datalen + " exceeds received bytes " + have);
			}
			// Each follow-up read asks for a full buffer again, and only the part still missing
			// from data is copied.
			len = readBytes(bytes, asked);
			System.arraycopy(bytes, 0, data, have, Math.min(len, datalen - have));
			have += len;
		}
		return ByteBuffer.wrap(data);
	}

	private void writeBytes(byte[] bytes) throws JVisaException {
		checkInstrument();
		IntByReference retCount = new IntByReference();
		check("viWrite", visa.viWrite(instr, bytes, bytes.length, retCount));
	}

	private int readBytes(byte[] bytes, int count) throws JVisaException {
		checkInstrument();
		IntByReference retCount = new IntByReference();
		check("viRead", visa.viRead(instr, bytes, count, retCount));
		return retCount.getValue();
	}

	private void checkInstrument() throws JVisaException {
		if (instr == VisatypeLibrary.VI_NULL) {
			throw new JVisaException("no VISA instrument open");
		}
	}

	private static boolean isError(int status) {
		// Only the _VI_ERROR bit decides failure, so success and other positive completion codes
		// pass.
		return (status & VisatypeLibrary._VI_ERROR) != 0;
	}

	private static void check(String what, int status) throws JVisaException {
		if (isError(status)) {
			// The message names the call and shows the status as eight hex digits, e.g.
			// 0xBFFF0011.
			throw new JVisaException(String.format("%s failed: status 0x%08X", what, status));
		}
	}
}
