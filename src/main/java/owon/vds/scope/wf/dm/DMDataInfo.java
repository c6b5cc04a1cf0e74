package owon.vds.scope.wf.dm;

import owon.vds.base.util.io.CByteArrayInputStream;
import owon.vds.scope.wf.PlugInfo;

/**
 * 深存储文件中一个通道的信息, 其后紧跟 datalen 个 8bit 采样.
 * <p>
 * 格式(小端), 按文件版本:
 * int chl, int pos0, int vbIdx, int probeIdx, int screendatalen, int initPos, int datalen;
 * v>=1: byte inverseType; v>=3: int plugDataLength, int sinePlugRate, double linearPlugRate,
 * int pluggedTrgOffset; 然后是采样.
 */
public class DMDataInfo {
	public PlugInfo pi = new PlugInfo();
	public int chl;
	/** 采集时的零点位置(每格 25) */
	public int pos0;
	public int vbIdx;
	public int probeIdx;
	/** 采集时一屏(1000 像素)的采样数 */
	public int screendatalen;
	/** 采集时屏幕左边的采样序号 */
	public int initPos;
	/** 采样数 */
	public int datalen;
	/** 0 正常, 1 反相 */
	public int inverseType;
	/** 采样在文件中的位置 */
	public int filePointer;

	/**
	 * 读一个通道的信息, 并跳过其采样
	 * 
	 * @param ver 文件版本
	 * @return 信息有效
	 */
	public boolean load(CByteArrayInputStream ba, int ver) {
		chl = ba.nextInt();
		pos0 = ba.nextInt();
		vbIdx = ba.nextInt();
		probeIdx = ba.nextInt();
		screendatalen = ba.nextInt();
		initPos = ba.nextInt();
		datalen = ba.nextInt();
		setInverseType_OfflineDM(ba, ver);
		setPullTrg_OfflineDM(ba, ver);
		filePointer = ba.position();
		ba.position(filePointer + Math.max(0, datalen));
		return chl >= 0 && datalen > 0 && screendatalen > 0 && filePointer + datalen <= ba.position();
	}

	/** 读插值信息 */
	public void setPullTrg_OfflineDM(CByteArrayInputStream ba, int intEdition) {
		pi.plugDataLength = ba.nextInt();
		pi.sinePlugRate = ba.nextInt();
		pi.linearPlugRate = ba.nextDouble();
		pi.pluggedTrgOffset = ba.nextInt();
	}

	/** 读反相类型 */
	public void setInverseType_OfflineDM(CByteArrayInputStream ba, int intEdition) {
		inverseType = ba.nextByte();
	}

	public void resetInverseType() {
		inverseType = 0;
	}

	public boolean isInverse() {
		return inverseType == 1;
	}

	@Override
	public String toString() {
		return "DMDataInfo[chl=" + chl + ", pos0=" + pos0 + ", vb=" + vbIdx + ", screen=" + screendatalen
				+ ", initPos=" + initPos + ", len=" + datalen + ", inverse=" + inverseType + ", " + pi + "]";
	}
}
