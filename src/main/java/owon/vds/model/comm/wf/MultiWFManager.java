/*
 * Loads incoming channel data into the waveforms held by Engine_WFM, then posts an
 * EngineWaveFormGroupChangeEvent tagged ONLINE, OFFLINE or DM. Real-time and offline frames go to
 * each WaveForm's loadRT. Deep-memory captures first go into each WaveFormInfo's location info,
 * rescaled to the current timebase, and then each waveform rebuilds or drops its deep-memory
 * screen from that info. Events are posted only after loading, so listeners see the new data.
 */
package owon.vds.model.comm.wf;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannels;

import java.math.BigDecimal;
import java.util.Iterator;

import owon.vds.engine.EngineWaveFormGroupChangeEvent;
import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.engine.wf.OfflineChannelsInfo;
import owon.vds.model.WFTimeScopeControl;
import owon.vds.model.aspect.IMultiWFManager;
import owon.vds.model.comm.wf.data.WaveFormInfo;
import owon.vds.scope.wf.ChannelDataInfo;
import owon.vds.scope.wf.ChannelsTransportInfo;
import owon.vds.scope.wf.dm.DMDataInfo;
import owon.vds.scope.wf.dm.DMInfo;
import owon.vds.uibase.draw.ScreenContext;

import vds.impl.device.MachineType;
import vds.impl.scope.EventBusUtil;
import vds.impl.scope.Scope_CC;

/**
 * 把各通道数据装入 Engine_WFM 的通道波形, 装入后发出 EngineWaveFormGroupChangeEvent.
 */
public class MultiWFManager implements IMultiWFManager {
	private IScope cc;
	private ScreenContext pc;

	public MultiWFManager(IScope cc, ScreenContext pc) {
		this.cc = cc;
		this.pc = pc;
	}

	@Override
	public void receiveRTData(ChannelsTransportInfo cti, Engine_WFM wfm, boolean freshFreq) {
		// 频率由硬件给出(WaveformPackageEvent), freshFreq 无需处理
		load(cti, wfm);
		EventBusUtil.defaultPost(new EngineWaveFormGroupChangeEvent(EngineWaveFormGroupChangeEvent.LoadType.ONLINE, wfm));
	}

	@Override
	public void receiveOfflineData(OfflineChannelsInfo cti, Engine_WFM wfm) {
		load(cti, wfm);
		wfm.retainClosedWaveForms();
		EventBusUtil.defaultPost(new EngineWaveFormGroupChangeEvent(EngineWaveFormGroupChangeEvent.LoadType.OFFLINE, wfm));
	}

	private void load(ChannelsTransportInfo cti, Engine_WFM wfm) {
		Iterator<ChannelDataInfo> it = cti.iterator_ChannelDataInfo();
		while (it.hasNext()) {
			ChannelDataInfo cdi = it.next();
			WaveForm wf = wfm.getWaveForm(cdi.chl);
			// Channels in the frame without a matching waveform are skipped.
			if (wf != null)
				wf.loadRT(cdi, pc);
		}
	}

	@Override
	public void receiveOfflineDMData(DMInfo dmi, BigDecimal tb, int tbIdx, Engine_WFM wfm) {
		loadDM(dmi, tbIdx, wfm);
	}

	@Override
	public void receiveRTDMData(DMInfo dmi, BigDecimal tb, int tbIdx, Engine_WFM wfm) {
		loadDM(dmi, tbIdx, wfm);
	}

	/**
	 * 各通道载入深存储, 再按当前时基 tbIdx 生成屏幕点
	 */
	private void loadDM(DMInfo dmi, int tbIdx, Engine_WFM wfm) {
		// The machine type is known only for Scope_CC scopes; other IScope implementations pass
		// null to the location info.
		MachineType mt = cc instanceof Scope_CC ? ((Scope_CC) cc).getMachine() : null;
		for (WaveFormInfo wfi : wfm.getWaveFormInfos()) {
			DMDataInfo ddi = dmi.getDataInfo(wfi.getNumber());
			// A channel missing from this capture loses its older deep memory, so stale data is
			// not redrawn alongside the new capture.
			if (ddi == null) {
				wfi.releaseDM();
				continue;
			}
			wfi.loadDM(dmi, ddi, mt);
			// Rescales from the timebase the data was captured at (dmi.tbIdx) to the selected one;
			// equal indices leave the view as loaded.
			wfi.setTimebaseIndex(tbIdx, dmi.tbIdx, pc);
		}
		reload(wfm);
		EventBusUtil.defaultPost(new EngineWaveFormGroupChangeEvent(EngineWaveFormGroupChangeEvent.LoadType.DM, wfm));
	}

	@Override
	public void simulateReloadAsDM(IScopeChannels channels, WFTimeScopeControl wftsc, Engine_WFM wfm) {
		// Rebuilds screens from the deep memory already loaded, with no new data.
		reload(wfm);
		EventBusUtil.defaultPost(new EngineWaveFormGroupChangeEvent(EngineWaveFormGroupChangeEvent.LoadType.DM, wfm));
	}

	private void reload(Engine_WFM wfm) {
		for (WaveFormInfo wfi : wfm.getWaveFormInfos()) {
			WaveForm wf = wfm.getWaveForm(wfi.getNumber());
			if (wf == null)
				continue;
			// Waveforms with no loaded deep memory clear their deep-memory screen, so a released
			// channel draws nothing from it.
			if (wfi.isDMLoaded())
				wf.loadDMScreen(wfi);
			else
				wf.releaseDMScreen();
		}
	}
}
