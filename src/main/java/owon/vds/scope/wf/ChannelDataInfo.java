package owon.vds.scope.wf;

import java.nio.ByteBuffer;

/**
 * 一个通道一次传输的数据: 8bit 采样(每格 25 点, 含通道零点位置),
 * 可能是多帧首尾相接, 每帧 screendatalen 个点.
 */
public class ChannelDataInfo {
	public int chl;
	public int screendatalen;
	/** 采集时的通道零点位置(像素, 每格 25) */
	public int pos0;
	/** 采集时的垂直档位 */
	public int vbIdx;

	private ByteBuffer adcbuf;

	/**
	 * 装入采样, 数组被直接持有.
	 */
	public void load(int chl, byte[] adc, int off, int len) {
		this.chl = chl;
		adcbuf = ByteBuffer.wrap(adc, off, len);
		if (screendatalen <= 0 || screendatalen > len)
			screendatalen = len;
	}

	/**
	 * @return 数据缓冲(position..limit 为有效数据), 未装入为 null
	 */
	public ByteBuffer getUniqueAdcbuf() {
		return adcbuf;
	}

	/**
	 * 多帧时只留最后一帧.
	 */
	public void reduceAdcbuf() {
		if (adcbuf == null || screendatalen <= 0)
			return;
		int l = adcbuf.limit();
		if (l - adcbuf.position() > screendatalen)
			adcbuf.position(l - screendatalen);
	}
}
