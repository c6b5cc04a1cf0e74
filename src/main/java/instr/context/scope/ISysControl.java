/*
 * Declares the instrument's system-level settings: LAN address, gateway and subnet mask as raw
 * byte arrays, MAC, port, Wi-Fi mode, address, SSID and PSK, and the sync output mode. The c_
 * methods and the init, sync and query methods work on these settings as a group, while the plain
 * getters and setters hold single values.
 */
package instr.context.scope;

public interface ISysControl {
	/** 初始化 网络设置 和 SyncOut相关设置 */
	public void initInfo();

	/** 载入网络设置 和 同步相关设置 */
	public void syncInfo();

	public void queryLanInfo();

	public void queryWifiInfo();

	/** 设置网络值 或 查询网络值 */
	public void c_network();

	/**
	 * 设置 或 查询 Wifi 指令
	 */
	public void c_wifi();

	public void c_setSyncOut(int mode);

	public int getSyncOutput();

	public void setSyncOutput(final int syncMode);

	public byte[] getIP();

	public void setIP(byte[] ip);

	public byte[] getGATeway();

	public void setGATeway(byte[] gateway);

	public byte[] getSMASk();

	public void setSMASk(byte[] smask);

	public String getMac();

	public void saveMac(final String macAddress_hex);

	void setPort(int port);

	int getPort();

	WifiMode getWifiMode();

	void setWifiMode(WifiMode wifimode);

	byte[] getWifiIP();

	void setWifiIP(byte[] wifiip);

	String getWifiSSID();

	void setWifiSSID(String ssid);

	String getWifiPSK();

	void setWifiPSK(String psk);

	/** Output mode specification. */
	static enum OutputMode {
		/** 外触发输入 */
		TrgIn,
		/** 触发输出 */
		TrgOut,
		/** 通过失败输出 */
		PassFailOut,
	}

	static enum WifiMode {
		WifiSTA,
		WifiAP,
	}

}
