/*
 * Describes one scope model to the rest of the program. It gives the identity stored in settings,
 * the MachineInfo tables, a frequency limit per channel count, the hardware frequency calculation,
 * and feature switches that callers check before offering a function.
 */
package vds.impl.device;

import java.math.BigDecimal;

/**
 * 机型：名称、保存编号、系列、机器参数(MachineInfo)及机型相关的功能开关。
 */
public interface MachineType {

	/** 机型名 */
	String name();

	/** 保存到设置中的机型编号 */
	int saveID();

	/** 系列名(两通道 VDS_S2，四通道 VDS_S4) */
	String series();

	MachineInfo getMachineInfo();

	/** 打开 onChannels 个通道时的频率上限(Hz) */
	double getLimitFrequency(int onChannels);

	boolean isBandLimitAvailable();

	/** 由硬件频率计的计数(float 的位)和当前采样率计算频率(Hz) */
	double doHandleFrequencyCompute(int base, int ref, BigDecimal sampleRate_kHz);

	boolean isExtTrgSupport();

	boolean isVideoTrgSupport();

	boolean isMultiIOSupport();

	boolean isPhosphorOn();

	boolean isSupportNetwork();

	boolean passSlowOnNoneSlowTimebase();

	boolean isTrgEdgeMiddleSupport();
}
