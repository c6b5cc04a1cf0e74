package owon.vds.extension;

/** a collection of machine features */
public
interface MachineSupport{
	/**是否支持开机自启动 */
	boolean getRelaunch();
	/**是否是模拟能力的支持 */
	boolean getMachineSupport();
	void setSoftwareProductParam(String s);
	/**
	 * The software value is the fallback when the device value is null.
	 */
	String getSoftwareProductParam();
	/** 由IO 通讯之后，返回的系列号返回，设置 */
	void setDeviceProductParam(String s);
	/**
	 * Null until device communication sets it; loadSetting then refuses every settings file.
	 */
	String getDeviceProductParam();
	void setSoftwareProductVersion(String s);
	String getSoftwareProductVersion();
	/** 获取兼容的机器版本号 */
	int getCompatibleVersionNumber();
	/** 由IO 通讯之后，返回的版本号返回，设置 */
	void setDeviceProductVersion(String s);
	String getDeviceProductVersion();
	/** 由用户 select machine resource 指定 */
	void setConnectResource(String s);
	String getConnectResource();
	/** 由用户select machine 连接类型. */
	void setConnectType(int command);
	int getConnectType();
}
