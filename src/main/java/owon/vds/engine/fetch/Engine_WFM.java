/*
 * Keeps one WaveForm and one WaveFormInfo per scope channel, with index i in both arrays standing
 * for channel i, and passes incoming real-time, offline and deep-memory data to a multi-waveform
 * manager after setting up the time-scope control. The constructor subscribes to scope property
 * changes, channel changes and waveform-group events. Timebase changes re-index the displayed
 * infos when deep memory is loaded. Otherwise they move the time-scope control and post an online
 * group event. Vertical-scale changes reset and rescale the channel's points. The selected channel
 * index is kept in the data house, while painting takes its selection from the chart selection
 * model.
 */
package owon.vds.engine.fetch;

import instr.context.scope.IFFTControl;
import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeChannels;
import instr.context.scope.event.ChannelChangeEvent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import owon.vds.base.aspect.IWF;
import owon.vds.engine.EngineWaveFormGroupChangeEvent;
import owon.vds.engine.Engine_DH;
import owon.vds.engine.wf.OfflineChannelsInfo;
import owon.vds.model.MeasureWFSupport;
import owon.vds.model.WFTimeScopeControl;
import owon.vds.model.aspect.IMultiWFManager;
import owon.vds.model.comm.wf.ChartScreenSelectModel;
import owon.vds.model.comm.wf.MultiWFManager;
import owon.vds.model.comm.wf.WaveForm;
import owon.vds.model.comm.wf.data.WaveFormInfo;
import owon.vds.mvp.UIEvent;
import owon.vds.scope.wf.ChannelsTransportInfo;
import owon.vds.scope.wf.dm.DMInfo;
import owon.vds.transmit.IRuntime;
import owon.vds.uibase.bean.LocRectangle;
import owon.vds.uibase.draw.ScreenContext;

import vds.impl.scope.EventBusUtil;

public abstract class Engine_WFM implements MeasureWFSupport {

	/**
	 * Length of the frequency countdown used by receiveRTData; the counter is reset to this value
	 * after reaching zero.
	 */
	public static final int computeFreqTimes = 5;
	
	private Engine_DH dh;
	IRuntime ca;
	IScope cc;

	/**
	 * 控制波形的基本物理信息
	 * */
	private IScopeChannels wfic;

	/**
	 * 波形的基本物理信息
	 * */
	private WaveFormInfo[] wfinfo;

	private ArrayList<WaveForm> wfs; 

	private IMultiWFManager mwfm;
	
	/**
	 * Snapshot of the channels that were switched off when retainClosedWaveForms last ran;
	 * isNoWFDataFilled reads it in offline mode.
	 */
	private ArrayList<WaveForm> offWfs;

	protected WFTimeScopeControl wftsc;

	/**
	 * When true, every real-time frame computes frequency whatever the countdown says; set by
	 * forceFreshFreq and cleared by resumeForceFreshFreq.
	 */
	private boolean forcefreshFreq = false;
	
	public int freqFreshCount;

	private PropertyChangeSupport pcs;

	public IScopeChannels getWaveFormInfoControl() {
		return wfic;
	}

	private int getChannelNumbers() {
		return cc.getChannelsNumber();
	}
	
	public WaveFormInfo getWaveFormInfo(int idx) {
		return wfinfo[idx];
	}
	
	public WaveFormInfo[] getWaveFormInfos() {
		return wfinfo;
	}
	
	/**
	 * Runs after each real-time frame and clears deep-memory location state on every info,
	 * displayed or not.
	 */
	public void releaseWFIDMLocInfos() {
		int len = wfinfo.length;
		for(int i=0;i<len;i++)
			wfinfo[i].releaseDM();
	}

	/**
	 * 返回第一个显示中的通道的波形信息，没有则返回null
	 * */
	public WaveFormInfo getWaveFormInfoForDM() {
		// Stays null when no channel is displayed, including when there are no channels.
		WaveFormInfo wfii = null;
		for(WaveFormInfo wfi : wfinfo) {
			if(wfi.ci.isDisplay()) {
				wfii = wfi;
				break;
			}
		}
		return wfii;
	}

	public Iterator<WaveForm> getLowMachineWFIterator() {
		return getWFs().iterator();
	}

	public WaveForm getSelectedWF() {
		return getWaveForm(dh.getSelectedwfIdx());
	}

	/**
	 * Builds a new list on each call from wfic's on/off state; the offWfs field is only replaced
	 * through retainClosedWaveForms.
	 */
	public ArrayList<WaveForm> getClosedWaveForms() {
		ArrayList<WaveForm> offWfs = new ArrayList<WaveForm>();
		for (int i = 0; i < getChannelNumbers(); i++) {
			if (!wfic.isWFOn(i))
				offWfs.add(getWaveForm(i));
		}
		return offWfs;
	}

	public List<WaveForm> getWFs() {
		return wfs;
	}
	
	public Iterator<WaveForm> on_wf_Iterator() {
		return on_wf_Iterator2();
	}

	private Iterator<WaveForm> on_wf_Iterator2() {
		// The stream is lazy, so isOn is tested as the iterator advances over the live list.
		return getWFs().stream().filter(wf->wf.isOn()).iterator();
	}
	
	@Override
	public Iterator<IWF> on_IWF_Iterator() {
		// Collecting into a list first fixes which waveforms count as on at the moment of the
		// call.
		return getWFs().stream().filter(wf->wf.isOn()).map(wf->(IWF)wf).collect(Collectors.toList()).iterator();
	}

	@Override
	public WaveForm getWaveForm(int idx) {
		// An index outside the current channel count gives null rather than an exception, so
		// getSelectedWF can also return null.
		if (idx >= 0 && idx < getChannelNumbers())
			return wfs.get(idx);
		return null;

	}

	/**
	 * Called from the constructor once per channel, before that channel's WaveForm is created.
	 */
	protected abstract WaveFormInfo createWaveFormInfo(int channelIdx, IScopeChannel channel);

	public Engine_WFM(Engine_DH dh, IRuntime ca, IScope cc) {
		this.dh = dh;
		this.ca = ca;
		this.cc = cc;
		this.wfic = cc.getScopeChannels();
		IScopeChannels channels = cc.getScopeChannels();
		int allChannelsNumber = cc.getChannelsNumber();
		this.wfinfo = new WaveFormInfo[allChannelsNumber];
		this.wfs = new ArrayList<>(allChannelsNumber);
		for (int i = 0; i < allChannelsNumber; i++) {
			IScopeChannel ci = channels.get(i);
			this.wfinfo[i] = this.createWaveFormInfo(i, ci);
			WaveForm wf = new WaveForm(dh, ci);
			wfs.add(wf);
		}
		// Must come after wfs is filled, because getClosedWaveForms looks waveforms up by index.
		this.retainClosedWaveForms();
		
		this.mwfm = new MultiWFManager(cc, dh.paintContext);
		
		this.wftsc = new WFTimeScopeControl(cc);
		
		this.freqFreshCount = computeFreqTimes;
	
		pcs = cc.getPropertyChangeSupport();
		pcs.addPropertyChangeListener(new PropertyChangeListener() {
	
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String pn = evt.getPropertyName();
				Object newValue = evt.getNewValue();
				// The event carries the new and old timebase indices as Integers.
				if (pn.equals("onTimebaseEffect")) {
					int newidx = (Integer)evt.getNewValue();
					int oldidx = (Integer)evt.getOldValue();
					if(dh.isDMLoad()) {
						setWaveFormTimebaseDMIndex(newidx,oldidx);
					} else {
						if(ca.allowTransformScreenWaveForm_Ready()) {// RT
							wftsc.setTimebaseIndex(newidx,oldidx);
							EventBusUtil.defaultPost(new EngineWaveFormGroupChangeEvent(EngineWaveFormGroupChangeEvent.LoadType.ONLINE, Engine_WFM.this));
						}
					}
				} else if (pn.equals("Keepget")) {
					// Keepget's new value is a Boolean; false means acquisition stopped, so the
					// first-frame positions of the displayed channels are kept.
					resetVbmulti();			////重置显示中通道上vbmulti的值
					if (!(Boolean)newValue) {
						saveFirstLoadPos0();///停止采集时候，保存显示中通道上第一帧的位置
					}
					if(!dh.getRuntime().isRuntime()) {
						reduceFrame();	///离线加载的时候
						//Here rebuffer is reactived.
						EventBusUtil.defaultPost(new UIEvent(UIEvent.UIEventType.REBUFFER));
					}
				}
			}
			
		});
		cc.subscribeChannelChanged(new Consumer<ChannelChangeEvent>() {

			@Override
			public void accept(ChannelChangeEvent e) {
				IScopeChannel channel = e.channel;
				WaveForm wf = getWaveForm(channel.getNumber());
				switch(e.type) {
				case RESET_WAVEFORM_CHART_POINTS:
					resetWaveFormPoints(wf);
				break;
				case VB:
				{
					resetWaveFormPoints(wf);
					// Rescaling to the channel's scale index uses the same condition as
					// resetWaveFormPoints: deep memory loaded, or the screen may be transformed.
					boolean tranWithVB = false;
					if(dh.isDMLoad()) {
						tranWithVB = true;
					} else {
						// RT
						if(ca.allowTransformScreenWaveForm_Ready() || dh.allowTransformScreenWaveFormVertical()) {
							tranWithVB = true;		
						}
					}
					if(tranWithVB) {
						wf.update_Voltbase(channel.getScaleIndex());
					}
				}
				default:break;
				}
			}
			
		});
		
		// Reacts only to ONLINE group events, such as those this class posts after a timebase
		// change or a horizontal shift.
		dh.subscribeWaveFormChanged(new Consumer<EngineWaveFormGroupChangeEvent>() {

			@Override
			public void accept(EngineWaveFormGroupChangeEvent t) {
				switch(t.loadType) {
				case ONLINE:
					setTrgEdgeMiddle();
					break;
				default:break;
				}
			}
			
		});
	}
	
	/**
	 * DM装载或允许变换屏幕波形时，重新设置波形的点
	 * */
	public void resetWaveFormPoints(WaveForm wf) {
		// Points move only when deep memory is loaded or the screen waveform may be transformed;
		// otherwise the waveform is left as it is.
		boolean moveWithPos0 = false;
		if(dh.isDMLoad()) {
			moveWithPos0 = true;
		} else {
			// RT
			if(allowTransformScreenWaveForm_Ready() || dh.allowTransformScreenWaveFormVertical()) {
				moveWithPos0 = true;		
			}
		}
		ScreenContext pc = getScreenContext();
		if(moveWithPos0)
			wf.resetNormalIntBuf(pc);
	}
	
	public void retainClosedWaveForms() {
		this.offWfs = this.getClosedWaveForms();
	}
	
	/**
	 * Always false in real time; offline it is true when the channel was off at the last snapshot.
	 */
	public boolean isNoWFDataFilled(int chl) {
		if(this.ca.isRuntime()) {
			return false;
		} else {
			return offWfs.stream().anyMatch(wf->wf.getChannelNumber()==chl);
		}
	}
	
	public WaveForm getSelectedWaveForm() {
		return getSelectedWF();
	}

	/**
	 * Returns false and fires nothing when the index is unchanged or not below the channel count;
	 * on success it stores the index in the data house and fires SelectWF with the old and new
	 * values.
	 */
	public boolean setSelectedWaveForm(int idx) {
		int oldIdx = dh.getSelectedwfIdx();
		if (oldIdx == idx)
			return false;
		if (idx >= cc.getScopeChannels().getChannels().size()) {
			return false;
		}
		dh.setSelectedwfIdx(idx);
		pcs.firePropertyChange("SelectWF", oldIdx, idx);
		return true;
	}

	/**
	 * Shifts the horizontal position by del, through the displayed infos under deep memory or
	 * through the time-scope control in real time.
	 */
	public void addWaveFormsXloc(int del, ScreenContext pc) {
		if(dh.isDMLoad()) {
			addWaveFormsDMXloc(del, pc);
		} else {
			addWaveFormsRTXloc(del, pc);
		}
	}
	
	private void addWaveFormsRTXloc(int del, ScreenContext pc) {
		// In real time the shift happens only when the runtime allows screen transforms, and an
		// online group event is posted after it.
		if(allowTransformScreenWaveForm_Ready()) {
			wftsc.addWaveFormsXloc(del);
			EventBusUtil.defaultPost(new EngineWaveFormGroupChangeEvent(EngineWaveFormGroupChangeEvent.LoadType.ONLINE, this));
		}
	}
	
	private boolean allowTransformScreenWaveForm_Ready() {
		return ca.allowTransformScreenWaveForm_Ready();
	}

	private void addWaveFormsDMXloc(int del, ScreenContext pc) {
		for (WaveFormInfo wfi : wfinfo) {
			if (wfi.ci.isDisplay()) {
				wfi.addWaveFormsXloc(del, pc);
			}
		}
		// After moving the displayed infos, the manager rebuilds the waveforms as a deep-memory
		// reload.
		mwfm.simulateReloadAsDM(this.wfic, this.wftsc, this);
	}
	
	private ScreenContext getScreenContext() {
		return dh.paintContext;
	}

	private void setWaveFormTimebaseDMIndex(int idx, int lastidx) {
		ScreenContext pc = getScreenContext();
		for (WaveFormInfo wfi : wfinfo) {
			if (wfi.ci.isDisplay()) {
				wfi.setTimebaseIndex(idx,lastidx,pc);
			}
		}
		mwfm.simulateReloadAsDM(this.wfic, this.wftsc, this);
	}
	
	public void offAllWaveForms() {
		cc.getScopeChannels().getChannels().stream().forEach(it->it.setDisplay(false));
	}
	
	public void receiveOfflineData(OfflineChannelsInfo cti, boolean slow, int tbIdx) {
		int screendatalen = cti.screendatalen;
		int slowMove = cti.slowMove;
		boolean pkdetect = cti.isPKDetect;
		// Peak detection comes from the offline info, and FFT is passed as false.
		wftsc.loadRT(screendatalen,slowMove,slow,pkdetect,false);
		mwfm.receiveOfflineData(cti, this);
	}
	
	public void receiveOfflineDMData(DMInfo dmi, BigDecimal tbbd, int tbIdx) {
		mwfm.receiveOfflineDMData(dmi, tbbd, tbIdx, this);
	}
	
	public void receiveRTDMData(DMInfo dmi, BigDecimal tbbd, int tbIdx) {
		mwfm.receiveRTDMData(dmi, tbbd, tbIdx, this);
	}

	public void receiveRTData(ChannelsTransportInfo cti, boolean slow) {
		// Real-time frames always load with peak detection off; the FFT flag comes from the
		// scope's FFT control.
		boolean pkdetect = false ;	////峰检否
		IFFTControl fftc = cc.getFFTControl();
		boolean forFFT = fftc.isFFTon();
		
		int screendatalen = cti.screendatalen;		////波形上一共有多少个屏幕上显示的采集点
		int slowMove = cti.slowMove;	////系数
		wftsc.loadRT(screendatalen,slowMove,slow,pkdetect,forFFT);
		
		// With computeFreqTimes 5, the counter runs 5, 4, 3, 2, 1, 0 and then resets, so frequency
		// is computed on one frame in six unless forced.
		boolean freshFreq = freqFreshCount == computeFreqTimes || forcefreshFreq;	///每隔几帧或强制时才计算频率
		// vbmulti is reset before the manager fills the new frame.
		resetVbmulti();	////重置vb的值
		mwfm.receiveRTData(cti, this, freshFreq);
		releaseWFIDMLocInfos();
		if(freqFreshCount<=0) {
			freqFreshCount = computeFreqTimes;
		} else {
			freqFreshCount--;
		}
	}
	
	public WFTimeScopeControl getWFTimeScopeControl() {
		return wftsc;
	}
	
	public void forceFreshFreq() {
		this.forcefreshFreq = true;
	}
	
	public void resumeForceFreshFreq() {
		this.forcefreshFreq = false;
	}
	
	private void setTrgEdgeMiddle() {
	}
	
	public void paintWaveFormInfo(Graphics2D g2d, ScreenContext pc, Rectangle r, LocRectangle lr, ChartScreenSelectModel cssm) {
		int sidx = cssm.getChannelSelectWFidx();
		// The selected waveform is painted last so it lies over the others; if the selection index
		// is outside the low-machine channel range, all on waveforms are painted unselected in
		// list order.
		if (sidx >= 0 && sidx < wfic.getLowMachineChannels()) {
			// 选中的波形最后绘制
			WaveForm selected = null;
			Iterator<WaveForm> owi = on_wf_Iterator2();
			while (owi.hasNext()) {
				WaveForm wf = owi.next();
				if (wf.getChannelNumber() == sidx) {
					selected = wf;
				} else {
					wf.paintItem(g2d, pc, r, false);
				}
			}
			if (selected != null) {
				selected.paintItem(g2d, pc, r, true);
			}
		} else {
			Iterator<WaveForm> owi = on_wf_Iterator2();
			while (owi.hasNext()) {
				WaveForm wf = owi.next();
				wf.paintItem(g2d, pc, r, false);
			}
		}
	}
	
	public Engine_DH getDataHouse() {
		return dh;
	}

	public int getHorTrgPos(IScopeAcquisition tc) {
		// Reads the offset from the scope's own acquisition object.
		return cc.getScopeAcquisition().getOffset();
	}
	
	public int getSkipPoints() {
		return wftsc.getSkipPoints();
	}
	
	/**
	 * Acts only on waveforms that are on; the same holds for resetVbmulti, saveFirstLoadPos0 and
	 * adjustView.
	 */
	public void reduceFrame() {
		Iterator<WaveForm> owi = on_wf_Iterator2();
		while (owi.hasNext()) {
			WaveForm wf = owi.next();
			wf.reduceFrame();
		}
	}
	
	public void resetVbmulti() {
		Iterator<WaveForm> owi = on_wf_Iterator2();
		while (owi.hasNext()) {
			WaveForm wf = owi.next();
			wf.resetVbmulti();
		}
	}
	
	public void saveFirstLoadPos0() {
		Iterator<WaveForm> owi = on_wf_Iterator2();
		while (owi.hasNext()) {
			WaveForm wf = owi.next();
			wf.saveFirstLoadPos0();
		}
	}
	
	public void adjustView(ScreenContext pc, Rectangle bound) {
		Iterator<WaveForm> owi = on_wf_Iterator2();
		while (owi.hasNext()) {
			WaveForm wf = owi.next();
			wf.adjustView(pc,bound);
		}
	}
}
