package owon.vds.base.util;

import owon.vds.base.util.log.DBG;

/**
 * 数组调试输出
 */
public class ArrayLogger {

	/**
	 * Debug dump (only when {@link DBG#debug} is on) of len bytes from off: hex, then the printable
	 * characters, 16 bytes a line.
	 */
	public static void dbgArrayAlpha(byte[] arr, int off, int len) {
		if (!DBG.debug)
			return;
		DBG.dbgln(dumpAlpha(arr, off, len));
	}

	static String dumpAlpha(byte[] arr, int off, int len) {
		int end = Math.min(arr.length, off + len);
		StringBuilder sb = new StringBuilder();
		for (int line = off; line < end; line += 16) {
			int le = Math.min(end, line + 16);
			StringBuilder alpha = new StringBuilder();
			for (int i = line; i < line + 16; i++) {
				if (i < le) {
					int b = arr[i] & 0xff;
					sb.append(String.format("%02X ", b));
					alpha.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
				} else {
					sb.append("   ");
				}
			}
			sb.append(' ').append(alpha);
			if (le < end)
				sb.append('\n');
		}
		return sb.toString();
	}
}
