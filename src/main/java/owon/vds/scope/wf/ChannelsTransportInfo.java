/*
 * Holds the data of one real-time transfer. reset clears the per-transfer fields and the channels,
 * loadChannel adds each channel's samples, and loadFinish settles the status and counts it. The
 * transfer count and the per-status counters are not cleared by reset, so getStatistics reports
 * totals over the object's lifetime.
 */
package owon.vds.scope.wf;

import java.util.Iterator;

/**
 * 一次实时传输的所有通道数据与状态.
 * status: 0 正常, 其它为错误码(4 无数据).
 * triggerStatus: TrgStatus 的序号.
 */
public abstract class ChannelsTransportInfo {
	public static final int STATUS_OK = 0;
	public static final int STATUS_NODATA = 4;
	private static final int STATUS_KINDS = 8;

	public int status;
	public int triggerStatus;
	/** 一帧在屏幕上的采集点数 */
	public int screendatalen;
	/** 慢扫描(滚动)时已移动的点数, 0 为非滚动 */
	public int slowMove;
	/** 一帧的采集点数 */
	public int points;

	private int frameCount;
	private final int[] statusCounts = new int[STATUS_KINDS];
	private int transports;

	protected abstract ChannelDataInfo createChannelDataInfo();

	public abstract Iterator<ChannelDataInfo> iterator_ChannelDataInfo();

	public abstract ChannelDataInfo getUnUsedChannelDataInfo(int idx);

	public abstract void clearChannels();

	public abstract ChannelDataInfo getChannelDataInfo(int chl);

	public abstract void addChannelDataInfo(ChannelDataInfo cdi);

	public abstract int getChannelCount();

	/**
	 * 开始一次新的传输
	 * 
	 * @param type 请求类型(命令字节), 各类型的数据格式相同
	 */
	public void reset(byte type) {
		status = STATUS_OK;
		screendatalen = 0;
		slowMove = 0;
		points = 0;
		frameCount = 0;
		// triggerStatus is not cleared here; it keeps the previous transfer's value until it is
		// assigned again.
		clearChannels();
	}

	/**
	 * 加入一个通道的数据
	 * 
	 * @param adc 8bit 采样, 全部帧
	 */
	public ChannelDataInfo loadChannel(int chl, byte[] adc, int off, int len, int screendatalen) {
		ChannelDataInfo cdi = createChannelDataInfo();
		cdi.screendatalen = screendatalen;
		cdi.load(chl, adc, off, len);
		addChannelDataInfo(cdi);
		return cdi;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	/**
	 * 装入完成: 没有通道数据时置为无数据, 并计入统计
	 */
	public void loadFinish() {
		// An OK transfer with no channels is recorded as NODATA. An error status set earlier is
		// kept unchanged.
		if (status == STATUS_OK && getChannelCount() <= 0)
			status = STATUS_NODATA;
		updateStatus(status);
	}

	public void updateStatus(int st) {
		transports++;
		// Codes outside 0..7 still count as a transport but are not counted under any status.
		if (st >= 0 && st < STATUS_KINDS)
			statusCounts[st]++;
	}

	public String getStatistics() {
		StringBuilder sb = new StringBuilder("transports: ").append(transports);
		for (int i = 0; i < STATUS_KINDS; i++) {
			if (statusCounts[i] > 0)
				sb.append(", status").append(i).append(": ").append(statusCounts[i]);
		}
		return sb.toString();
	}
}
