/*
 * Mirrors the scope's LAN, Wi-Fi and sync-output settings in fields and moves them between three
 * places. load and persist exchange them with Pref settings. The query methods read them from the
 * device through reply callbacks, and the c_ command methods send them to the device. Addresses
 * are 4-byte arrays turned to and from dotted text by ipText and parseIP; a device reply that
 * fails to parse leaves its field unchanged. Wi-Fi SSID, PSK and IP are arrays indexed by WifiMode
 * ordinal, so getters, setters and commands act on the slot of the current wifiMode. LAN and Wi-Fi
 * share one port field.
 */
package vds.impl.scope;

import instr.context.scope.ISysControl;

import java.util.function.Consumer;

import owon.vds.base.util.Pref;

import vds.impl.SubmitorFactory;
import vds.impl.command.Submitable;

/**
 * 网络(LAN、Wi-Fi)与同步输出设置：保存在设置中，用 :NETwork / :WIFI / :SYNCout 命令设置和查询设备。
 * Wi-Fi 的 SSID、密码和 IP 按模式(STA、AP)各存一份。
 */
public class SysControl implements ISysControl {

	private static final String NET_IP = ":NETwork:IPADdress";
	private static final String NET_GATEWAY = ":NETwork:GATeway";
	private static final String NET_SMASK = ":NETwork:SMASk";
	private static final String NET_PORT = ":NETwork:PORT";
	private static final String NET_MAC = ":NETwork:MAC";
	private static final String WIFI_MODE = ":WIFI:MODE";
	private static final String WIFI_SSID = ":WIFI:SSID";
	private static final String WIFI_PSK = ":WIFI:PSK";
	private static final String WIFI_IP = ":WIFI:IPADdress";
	private static final String WIFI_PORT = ":WIFI:PORT";
	private static final String SYNC_OUT = ":SYNCout";

	/** 设备的 Wi-Fi 模式文本，按 WifiMode 序号 */
	private static final String[] WIFI_MODES = { "STA", "AP" };
	/** 设备的同步输出文本，按 OutputMode 序号 */
	private static final String[] SYNC_OUTPUTS = { "TRGIn", "TRGOut", "PFOut" };

	private static final int DEFAULT_PORT = 3000;

	private byte[] ip = new byte[4];
	private byte[] gateway = new byte[4];
	private byte[] smask = new byte[4];
	private String mac = "";
	private int port = DEFAULT_PORT;
	private int syncOutput = OutputMode.TrgIn.ordinal();

	private WifiMode wifiMode = WifiMode.WifiSTA;
	/**
	 * Indexed by WifiMode ordinal, in the same order as WIFI_MODES.
	 */
	private String[] wifiSSID = { "", "" };
	private String[] wifiPSK = { "", "" };
	private byte[][] wifiIP = { new byte[4], new byte[4] };

	/**
	 * @param session true 载入会话设置；false 恢复出厂设置(保留 MAC 地址)
	 */
	public void load(Pref p, boolean session) {
		ip = loadIP(p, "Net.ip");
		gateway = loadIP(p, "Net.gateway");
		smask = loadIP(p, "Net.smask");
		int pt = p.loadInt("Net.port");
		// Port 0, or anything outside 1..65535, falls back to 3000.
		port = pt > 0 && pt <= 65535 ? pt : DEFAULT_PORT;
		// A factory reset keeps the MAC address already held.
		if (session) {
			String m = p.getProperty("Net.mac");
			mac = m == null ? "" : m;
		}
		int so = p.loadInt("SyncOutput");
		syncOutput = so >= 0 && so < OutputMode.values().length ? so : 0;
		int wm = p.loadInt("Wifi.mode");
		// Any stored value other than the AP ordinal gives STA.
		wifiMode = wm == WifiMode.WifiAP.ordinal() ? WifiMode.WifiAP : WifiMode.WifiSTA;
		for (WifiMode m : WifiMode.values()) {
			int i = m.ordinal();
			// Keys are per mode, e.g. Wifi.STA.ssid and Wifi.AP.psk.
			String key = "Wifi." + WIFI_MODES[i];
			String s = p.getProperty(key + ".ssid");
			wifiSSID[i] = s == null ? "" : s;
			s = p.getProperty(key + ".psk");
			wifiPSK[i] = s == null ? "" : s;
			wifiIP[i] = loadIP(p, key + ".ip");
		}
	}

	public void persist(Pref p) {
		p.persistBytes("Net.ip", ip);
		p.persistBytes("Net.gateway", gateway);
		p.persistBytes("Net.smask", smask);
		p.persistInt("Net.port", port);
		p.setProperty("Net.mac", mac);
		p.persistInt("SyncOutput", syncOutput);
		p.persistInt("Wifi.mode", wifiMode.ordinal());
		for (WifiMode m : WifiMode.values()) {
			int i = m.ordinal();
			String key = "Wifi." + WIFI_MODES[i];
			p.setProperty(key + ".ssid", wifiSSID[i]);
			p.setProperty(key + ".psk", wifiPSK[i]);
			p.persistBytes(key + ".ip", wifiIP[i]);
		}
	}

	private static byte[] loadIP(Pref p, String key) {
		byte[] b = p.loadBytes(key, 4);
		// A missing or wrong-length entry becomes a new 4-byte array of zeros.
		return b != null && b.length == 4 ? b : new byte[4];
	}

	/** 点分十进制文本 */
	private static String ipText(byte[] ip) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ip.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			// Masking prints each byte as 0..255, e.g. byte -64 as 192.
			sb.append(ip[i] & 0xff);
		}
		return sb.toString();
	}

	/** 解析点分十进制文本；格式不对时返回 null */
	private static byte[] parseIP(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.trim().split("\\.");
		if (parts.length != 4) {
			return null;
		}
		byte[] b = new byte[4];
		try {
			for (int i = 0; i < 4; i++) {
				int v = Integer.parseInt(parts[i].trim());
				if (v < 0 || v > 255) {
					return null;
				}
				b[i] = (byte) v;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return b;
	}

	private static int parsePort(String text, int def) {
		try {
			int v = Integer.parseInt(text.trim());
			// Catching Exception also covers a null reply, where trim throws, so def is kept.
			return v >= 0 && v <= 65535 ? v : def;
		} catch (Exception e) {
			return def;
		}
	}

	private static int indexOf(String[] arr, String text) {
		if (text == null) {
			return -1;
		}
		for (int i = 0; i < arr.length; i++) {
			// The reply is trimmed and compared ignoring case, so " trgout" matches TRGOut.
			if (arr[i].equalsIgnoreCase(text.trim())) {
				return i;
			}
		}
		return -1;
	}

	private Submitable sbm() {
		return SubmitorFactory.reInit();
	}

	/** 查询一个地址节点，应答是合法地址时交给 set */
	private static void queryIP(Submitable sbm, String node, Consumer<byte[]> set) {
		sbm.query(node + "?", r -> {
			byte[] b = parseIP(r);
			if (b != null) {
				set.accept(b);
			}
		});
	}

	/** 从设备查询网络和同步输出设置 */
	@Override
	public void initInfo() {
		// Queries go out LAN first, then Wi-Fi, then sync output; each field changes only when its
		// reply is handled.
		queryLanInfo();
		queryWifiInfo();
		sbm().query(SYNC_OUT + "?", r -> {
			int i = indexOf(SYNC_OUTPUTS, r);
			if (i >= 0) {
				syncOutput = i;
			}
		});
	}

	/** 把网络和同步输出设置发给设备 */
	@Override
	public void syncInfo() {
		c_network();
		c_wifi();
		c_setSyncOut(syncOutput);
	}

	@Override
	public void queryLanInfo() {
		Submitable sbm = sbm();
		queryIP(sbm, NET_IP, b -> ip = b);
		queryIP(sbm, NET_GATEWAY, b -> gateway = b);
		queryIP(sbm, NET_SMASK, b -> smask = b);
		sbm.query(NET_PORT + "?", r -> port = parsePort(r, port));
		sbm.query(NET_MAC + "?", r -> {
			// A blank reply keeps the stored MAC.
			if (r != null && !r.trim().isEmpty()) {
				mac = r.trim();
			}
		});
	}

	/** 查询设备的 Wi-Fi 模式及该模式的 SSID、密码、IP 和端口 */
	@Override
	public void queryWifiInfo() {
		Submitable sbm = sbm();
		// The mode is queried first. The callbacks after it read wifiMode when their reply is
		// handled, so the slot they fill follows the mode at that moment.
		sbm.query(WIFI_MODE + "?", r -> {
			int i = indexOf(WIFI_MODES, r);
			if (i >= 0) {
				wifiMode = WifiMode.values()[i];
			}
		});
		sbm.query(WIFI_SSID + "?", r -> wifiSSID[wifiMode.ordinal()] = r == null ? "" : r.trim());
		sbm.query(WIFI_PSK + "?", r -> wifiPSK[wifiMode.ordinal()] = r == null ? "" : r.trim());
		queryIP(sbm, WIFI_IP, b -> wifiIP[wifiMode.ordinal()] = b);
		// Writes the same port field as the LAN port query.
		sbm.query(WIFI_PORT + "?", r -> port = parsePort(r, port));
	}

	@Override
	public void c_network() {
		Submitable sbm = sbm();
		sbm.command(NET_IP + " %s", ipText(ip));
		sbm.command(NET_GATEWAY + " %s", ipText(gateway));
		sbm.command(NET_SMASK + " %s", ipText(smask));
		sbm.command(NET_PORT + " %d", port);
		// An empty MAC is not sent.
		if (!mac.isEmpty()) {
			sbm.command(NET_MAC + " %s", mac);
		}
	}

	/** Wi-Fi 设置：STA 模式的 IP 由网络分配，只在 AP 模式发送 */
	@Override
	public void c_wifi() {
		Submitable sbm = sbm();
		int i = wifiMode.ordinal();
		sbm.command(WIFI_MODE + " %s", WIFI_MODES[i]);
		sbm.command(WIFI_SSID + " %s", wifiSSID[i]);
		sbm.command(WIFI_PSK + " %s", wifiPSK[i]);
		// Only the current mode's SSID, PSK and IP are sent; the other mode's entries stay local.
		if (wifiMode == WifiMode.WifiAP) {
			sbm.command(WIFI_IP + " %s", ipText(wifiIP[i]));
		}
		sbm.command(WIFI_PORT + " %d", port);
	}

	@Override
	public void c_setSyncOut(int mode) {
		// Clamps before sending, so e.g. mode 5 sends TRGIn.
		setSyncOutput(mode);
		sbm().command(SYNC_OUT + " %s", SYNC_OUTPUTS[syncOutput]);
	}

	@Override
	public int getSyncOutput() {
		return syncOutput;
	}

	/** 越界的模式取 TrgIn */
	@Override
	public void setSyncOutput(int syncMode) {
		syncOutput = syncMode >= 0 && syncMode < OutputMode.values().length ? syncMode : 0;
	}

	@Override
	public byte[] getIP() {
		return ip;
	}

	@Override
	public void setIP(byte[] ip) {
		if (ip != null && ip.length == 4) {
			// The array is stored as given, not copied; a null or wrong-length array leaves the
			// old address in place.
			this.ip = ip;
		}
	}

	@Override
	public byte[] getGATeway() {
		return gateway;
	}

	@Override
	public void setGATeway(byte[] gateway) {
		if (gateway != null && gateway.length == 4) {
			this.gateway = gateway;
		}
	}

	@Override
	public byte[] getSMASk() {
		return smask;
	}

	@Override
	public void setSMASk(byte[] smask) {
		if (smask != null && smask.length == 4) {
			this.smask = smask;
		}
	}

	@Override
	public String getMac() {
		return mac;
	}

	/** 12 个十六进制字符，其他文本不保存 */
	@Override
	public void saveMac(String macAddress_hex) {
		if (macAddress_hex != null && macAddress_hex.matches("[0-9a-fA-F]{12}")) {
			// Example: aabbccddeeff is stored as AABBCCDDEEFF, while text with separators such as
			// colons is ignored.
			mac = macAddress_hex.toUpperCase();
		}
	}

	/** 端口限制在 0~65535，越界时不改变 */
	@Override
	public void setPort(int port) {
		if (port >= 0 && port <= 65535) {
			this.port = port;
		}
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public WifiMode getWifiMode() {
		return wifiMode;
	}

	@Override
	public void setWifiMode(WifiMode wifimode) {
		if (wifimode != null) {
			this.wifiMode = wifimode;
		}
	}

	@Override
	public byte[] getWifiIP() {
		// The Wi-Fi getters and setters act on the slot of the current mode, so call setWifiMode
		// before editing the other mode's values.
		return wifiIP[wifiMode.ordinal()];
	}

	@Override
	public void setWifiIP(byte[] wifiip) {
		if (wifiip != null && wifiip.length == 4) {
			wifiIP[wifiMode.ordinal()] = wifiip;
		}
	}

	@Override
	public String getWifiSSID() {
		return wifiSSID[wifiMode.ordinal()];
	}

	@Override
	public void setWifiSSID(String ssid) {
		wifiSSID[wifiMode.ordinal()] = ssid == null ? "" : ssid;
	}

	@Override
	public String getWifiPSK() {
		return wifiPSK[wifiMode.ordinal()];
	}

	@Override
	public void setWifiPSK(String psk) {
		wifiPSK[wifiMode.ordinal()] = psk == null ? "" : psk;
	}
}
