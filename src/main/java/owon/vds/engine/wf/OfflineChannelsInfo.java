package owon.vds.engine.wf;

import owon.vds.scope.wf.rt.ChannelsTransportInfoSmart;

/**
 * 离线(从文件)载入的各通道数据.
 */
public class OfflineChannelsInfo extends ChannelsTransportInfoSmart {
	/** 数据为峰值检测方式 */
	public boolean isPKDetect;
}
