package owon.vds.model.aspect;

import instr.context.scope.IScopeChannels;

import java.math.BigDecimal;

import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.engine.wf.OfflineChannelsInfo;
import owon.vds.model.WFTimeScopeControl;
import owon.vds.scope.wf.ChannelsTransportInfo;
import owon.vds.scope.wf.dm.DMInfo;

/**
 * 把收到的各通道数据装入通道波形.
 */
public interface IMultiWFManager {

	/** 实时数据 */
	void receiveRTData(ChannelsTransportInfo cti, Engine_WFM wfm, boolean freshFreq);

	/** 离线(文件)数据 */
	void receiveOfflineData(OfflineChannelsInfo cti, Engine_WFM wfm);

	/** 离线(文件)深存储 */
	void receiveOfflineDMData(DMInfo dmi, BigDecimal tb, int tbIdx, Engine_WFM wfm);

	/** 从示波器取回的深存储 */
	void receiveRTDMData(DMInfo dmi, BigDecimal tb, int tbIdx, Engine_WFM wfm);

	/** 深存储视图变化(平移, 时基)后重新生成屏幕点 */
	void simulateReloadAsDM(IScopeChannels channels, WFTimeScopeControl wftsc, Engine_WFM wfm);
}
