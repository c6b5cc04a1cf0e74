package owon.vds.scope.wf.dm;

import instr.context.scope.IScopeOptions;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import owon.vds.base.util.io.CByteArrayInputStream;

/**
 * 深存储(文件)的头信息与各通道数据.
 * <p>
 * 文件格式(小端): ASCII 标记 {@link #MAGIC}, int file_version, int 通道数, int 时基序号,
 * int 水平触发位置(像素), int 每通道采样数, float 采样率(MSa/s);
 * v>=3: boolean 峰值检测; v>=2: int extend(屏幕两侧多存的采样数); v>=4: boolean 正弦插值 x10;
 * 然后每个通道一个 {@link DMDataInfo} 及其采样.
 * 各版本字段由子类决定是否读取.
 */
public class DMInfo {
	public static final String MAGIC = "VDS DeepMemory";

	public int file_version;
	public boolean isPKDetect;
	public int extend;
	/** 采集时的时基序号 */
	public int tbIdx;
	/** 采集时的水平触发位置(像素) */
	public int htp;
	/** 每通道采样数 */
	public int datalen;
	/** 采样率 MSa/s */
	public float sampleRate;

	protected IScopeOptions scopeOptions;
	private final List<DMDataInfo> dataInfos = new ArrayList<>();
	private byte[] data;

	public DMInfo(IScopeOptions scopeOptions) {
		this.scopeOptions = scopeOptions;
	}

	/**
	 * 读深存储文件
	 * 
	 * @param file 文件内容, 被直接持有
	 * @param dataInfoFactory 通道信息的创建
	 * @return 是有效的深存储文件
	 */
	public boolean load(byte[] file, Supplier<? extends DMDataInfo> dataInfoFactory) {
		dataInfos.clear();
		data = file;
		byte[] magic = MAGIC.getBytes(StandardCharsets.US_ASCII);
		if (file == null || file.length < magic.length)
			return false;
		for (int i = 0; i < magic.length; i++) {
			if (file[i] != magic[i])
				return false;
		}
		CByteArrayInputStream ba = new CByteArrayInputStream(file);
		ba.position(magic.length);
		file_version = ba.nextInt();
		int n = ba.nextInt();
		tbIdx = ba.nextInt();
		htp = ba.nextInt();
		datalen = ba.nextInt();
		sampleRate = ba.nextFloat();
		setPKDetect_DM(ba);
		if (!setMore_OfflineDM(ba))
			return false;
		setPlugRatebyFileVersion(file_version, ba);
		if (n <= 0 || n > 4 || datalen <= 0)
			return false;
		if (scopeOptions != null && (tbIdx < 0 || tbIdx >= scopeOptions.getTimebases().size()))
			return false;
		for (int i = 0; i < n; i++) {
			DMDataInfo di = dataInfoFactory.get();
			if (!di.load(ba, file_version))
				return false;
			dataInfos.add(di);
		}
		return true;
	}

	/** 峰值检测标志 */
	public void setPKDetect_DM(CByteArrayInputStream ba) {
		isPKDetect = ba.nextBoolean();
	}

	/**
	 * 屏幕两侧多存的采样数
	 * 
	 * @return 值有效
	 */
	public boolean setMore_OfflineDM(CByteArrayInputStream ba) {
		extend = ba.nextInt();
		return extend >= 0 && extend <= datalen;
	}

	/** 插值倍率标志, 此处的格式没有 */
	public void setPlugRatebyFileVersion(int intEdition, CByteArrayInputStream ba) {
	}

	/** @return 通道 chl 的信息, 没有为 null */
	public DMDataInfo getDataInfo(int chl) {
		for (DMDataInfo di : dataInfos) {
			if (di.chl == chl)
				return di;
		}
		return null;
	}

	/** @return 读采样用的流(整个文件) */
	public CByteArrayInputStream createDataStream() {
		return new CByteArrayInputStream(data == null ? new byte[0] : data);
	}

	/** 文件内容, 修改会影响读出的采样 */
	public byte[] getData() {
		return data;
	}

	/** @return 采集时的时基 */
	public BigDecimal getTimebase() {
		return scopeOptions.getTimebase(tbIdx).value;
	}

	public IScopeOptions getScopeOptions() {
		return scopeOptions;
	}
}
