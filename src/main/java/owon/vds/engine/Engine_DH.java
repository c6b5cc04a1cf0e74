/*
 * Joins one scope, its signal generator and its run state to the drawing side. The constructor
 * builds the channel waveform manager and then subscribes to the scope's waveform and decode
 * packages. Each live package from this scope goes to the registered models and then, as its last
 * frame, into the manager through one shared transport buffer. Two volatile flags hold the view
 * state: dmLoad is set by loadDM and cleared by the next live package or releaseDeepMemoryStorage,
 * and playRecord is cleared when the scope fires "PlayPaneClose". Together with the run state,
 * these flags decide whether repaints may wait for data.
 */
package owon.vds.engine;

import instr.context.Subscription;
import instr.context.fgen.IFGen;
import instr.context.scope.IScope;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;
import instr.context.scope.event.DecodePackageEvent;
import instr.context.scope.event.WaveformPackageEvent;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.greenrobot.eventbus.Subscribe;

import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.model.comm.wf2.WaveFormModel;
import owon.vds.model.decode.DecodeModel;
import owon.vds.mvp.UIEvent;
import owon.vds.scope.wf.ChannelDataInfo;
import owon.vds.scope.wf.dm.DMInfo;
import owon.vds.scope.wf.rt.ChannelsTransportInfoSmart;
import owon.vds.transmit.IRuntime;
import owon.vds.uibase.draw.ILazy;
import owon.vds.uibase.draw.PaintContext;

import vds.impl.scope.ConnectEvent;
import vds.impl.scope.ConsumerHolder;
import vds.impl.scope.EventBusUtil;
import vds.impl.scope.SyncEvent;
import vds.impl.scope.decode.BusPackage;
import vds.impl.scope.pack.WaveformPackageImpl;

/**
 * 数据中心: 持有示波器, 信号源, 运行状态, 绘图上下文与通道波形管理(Engine_WFM).
 * <p>
 * 采集到的每个 WaveformPackageEvent 交给各波形模型(WaveFormModel.parse: 主/放大/数学/XY/FFT/录制)
 * 与 Engine_WFM(通道波形, 测量), 每个 DecodePackageEvent 交给解码模型(DecodeModel.parse),
 * 然后发出 UIEvent REBUFFER 通知重画.
 */
public abstract class Engine_DH implements ILazy {
	/** 图表面板尺寸与未缩放图表尺寸之比 */
	public static double xRate = 1.0, yRate = 1.0;

	/** 主图表的绘图上下文 */
	public PaintContext paintContext;

	private final IScope scope;
	private final IFGen fgen;
	private final IRuntime ir;
	private final Engine_WFM wfm;
	private int selectedwfIdx;
	/**
	 * Written by loadDM and releaseDeepMemoryStorage and read in receiveWaveformPackage; volatile,
	 * so a change made on one thread is seen on the others.
	 */
	private volatile boolean dmLoad;
	/**
	 * Set through setPlayRecord and cleared by the "PlayPaneClose" listener; while true,
	 * allowLazyRepaint is false.
	 */
	private volatile boolean playRecord;

	/**
	 * Copy-on-write lists, so a model added during a dispatch does not disturb the loop, which
	 * walks a snapshot.
	 */
	private final List<WaveFormModel> waveFormModels = new CopyOnWriteArrayList<>();
	private final List<DecodeModel> decodeModels = new CopyOnWriteArrayList<>();
	/**
	 * One transport buffer reused by every loadRT call and guarded by locking on itself.
	 */
	private final ChannelsTransportInfoSmart cti = new ChannelsTransportInfoSmart();

	public Engine_DH(IScope scope, IFGen fgen, IRuntime ir) {
		this.scope = scope;
		this.fgen = fgen;
		this.ir = ir;
		this.paintContext = new PaintContext();
		// Runs inside this constructor, so a subclass's implementation sees paintContext and the
		// three references set, but not the subclass's own field initialisers.
		this.wfm = createWaveFormManager();
		// Subscribed only after wfm is assigned, so a package delivered at once finds the manager.
		scope.subscribeWaveformPackageReceived(this::receiveWaveformPackage);
		scope.subscribeDecodePackageReceived(this::receiveDecodePackage);
		scope.getPropertyChangeSupport().addPropertyChangeListener("PlayPaneClose", e -> playRecord = false);
	}

	/** 创建通道波形管理, 在 paintContext 之后调用 */
	protected abstract Engine_WFM createWaveFormManager();

	public IScope getScope() {
		return scope;
	}

	public IFGen getFGen() {
		return fgen;
	}

	public IRuntime getRuntime() {
		return ir;
	}

	public Engine_WFM getWaveFormManager() {
		return wfm;
	}

	public int getSelectedwfIdx() {
		return selectedwfIdx;
	}

	public void setSelectedwfIdx(int idx) {
		this.selectedwfIdx = idx;
	}

	/** 波形模型由此接收采集数据 */
	public void addWaveFormModel(WaveFormModel m) {
		waveFormModels.add(m);
	}

	/** 解码模型由此接收解码数据 */
	public void addDecodeModel(DecodeModel m) {
		decodeModels.add(m);
	}

	/**
	 * 一包采集数据: 交给各波形模型与通道波形, 然后通知重画
	 */
	protected void receiveWaveformPackage(WaveformPackageEvent e) {
		// Drops empty events and packages of another scope.
		if (e.wfpack == null || !isOwn(e.wfpack))
			return;
		// Cleared before the models parse, so the deep-memory screens are gone before the live
		// frame is loaded.
		if (dmLoad)
			releaseDeepMemoryStorage();// 有新的实时数据, 深存储视图结束
		for (WaveFormModel m : waveFormModels)
			m.parse(e);
		// The manager is loaded after every model has parsed, and one REBUFFER is posted per
		// package.
		loadRT(e.wfpack);
		EventBusUtil.defaultPost(new UIEvent(UIEvent.UIEventType.REBUFFER));
	}

	/** 一包解码数据: 交给解码模型, 然后通知重画 */
	protected void receiveDecodePackage(DecodePackageEvent e) {
		if (e.bp == null || !isOwn(e.bp))
			return;
		for (DecodeModel m : decodeModels)
			m.parse(e);
		EventBusUtil.defaultPost(new UIEvent(UIEvent.UIEventType.REBUFFER));
	}

	/** 数据包来自本示波器(事件总线上可能有另一个示波器的包) */
	private boolean isOwn(Object pkg) {
		if (pkg instanceof WaveformPackageImpl)
			return ((WaveformPackageImpl) pkg).getScope() == scope;
		if (pkg instanceof BusPackage)
			return ((BusPackage) pkg).getScope() == scope;
		// A package of any other type counts as this scope's own.
		return true;
	}

	/**
	 * 把主视图最后一帧装入通道波形(8bit, 每格 25, 含当前零点)
	 */
	private void loadRT(IWaveformPackage p) {
		if (p.countOfFrames() <= 0 || p.countOfChannels() <= 0 || wfm == null)
			return;
		List<WaveformData> last = p.lastFrames();
		// Reset, load and finish must not interleave, because cti is shared between calls.
		synchronized (cti) {
			cti.reset((byte) 'T');
			cti.setFrameCount(1);
			int len = 0;
			for (WaveformData wd : last) {
				// Skips channel numbers outside this scope, e.g. channel 4 on a 4-channel scope.
				if (wd.channel < 0 || wd.channel >= scope.getChannelsNumber())
					continue;
				int[] y = wd.getDataWithOffsetIn8bitForDraw();
				byte[] a = new byte[y.length];
				// Clamps to the byte range: 130 becomes 127 and -200 becomes -128.
				for (int i = 0; i < y.length; i++)
					a[i] = (byte) Math.max(Byte.MIN_VALUE, Math.min(Byte.MAX_VALUE, y[i]));
				ChannelDataInfo cdi = cti.loadChannel(wd.channel, a, 0, a.length, a.length);
				// The zero point is the offset before stop plus its delta, e.g. 10 + 5 = 15.
				cdi.pos0 = wd.before_stop_offset + wd.detail.offsetDelta;
				cdi.vbIdx = scope.getScopeChannels().get(wd.channel).getScaleIndex();
				// The screen length is that of the longest channel, e.g. 1000 when the lengths are
				// 1000 and 500.
				len = Math.max(len, a.length);
			}
			cti.screendatalen = len;
			cti.points = len;
			cti.loadFinish();
			// Only a load that ends in STATUS_OK reaches the manager, along with whether the scope
			// runs in slow-move mode.
			if (cti.status == ChannelsTransportInfoSmart.STATUS_OK)
				wfm.receiveRTData(cti, scope.isRunMode_slowMove());
		}
	}

	/**
	 * 显示深存储: 通道波形按当前时基载入
	 * 
	 * @param fromFile 来自文件(否则是从示波器取回的)
	 */
	public void loadDM(DMInfo dmi, boolean fromFile) {
		// The timebase is read at the current scale index, so the data is laid out at the timebase
		// now set.
		int tbIdx = scope.getScopeAcquisition().getScaleIndex();
		BigDecimal tb = scope.getScopeOptions().getTimebase(tbIdx).value;
		// Set before the data is handed over; the next live package clears it.
		dmLoad = true;
		if (fromFile)
			wfm.receiveOfflineDMData(dmi, tb, tbIdx);
		else
			wfm.receiveRTDMData(dmi, tb, tbIdx);
	}

	/** 屏上显示的是深存储 */
	public boolean isDMLoad() {
		return dmLoad;
	}

	/** 释放深存储 */
	public void releaseDeepMemoryStorage() {
		// The flag is cleared even when wfm is null, that is, when createWaveFormManager returned
		// null.
		dmLoad = false;
		if (wfm != null) {
			wfm.releaseWFIDMLocInfos();
			wfm.getWFs().forEach(wf -> wf.releaseDMScreen());
		}
	}

	/** 停止时, 屏上的波形可随档位和位移在电脑上变换 */
	public boolean allowTransformScreenWaveFormVertical() {
		// True only while not running.
		return !ir.isRuntime();
	}

	/** 慢扫描(滚动)时水平触发位置不能调整 */
	public boolean isHorTrgPosFrozen() {
		return scope.isRunMode_slowMove();
	}

	/** 正在回放录制的波形 */
	public boolean isPlayRecord() {
		return playRecord;
	}

	public void setPlayRecord(boolean b) {
		this.playRecord = b;
	}

	/** 运行中新数据不断到来, 界面变化可以等数据到来时一起重画 */
	@Override
	public boolean allowLazyRepaint() {
		// Lazy repaint is allowed only while running and not playing back.
		return ir.isRuntime() && !playRecord;
	}

	public Subscription subscribeConnection(Consumer<ConnectEvent> c) {
		// Each subscribe wraps the consumer in a holder whose @Subscribe method forwards the
		// event; EventBusUtil.register gives the Subscription.
		return EventBusUtil.register(new ConsumerConnectEvent(c));
	}

	public Subscription subscribeSync(Consumer<SyncEvent> c) {
		return EventBusUtil.register(new ConsumerSyncEvent(c));
	}

	public Subscription subscribeWaveFormChanged(Consumer<EngineWaveFormGroupChangeEvent> c) {
		return EventBusUtil.register(new ConsumerWaveFormChangeEvent(c));
	}

	public static class ConsumerConnectEvent extends ConsumerHolder<ConnectEvent> {
		public ConsumerConnectEvent(Consumer<ConnectEvent> con) {
			super(con);
		}

		@Subscribe
		public void onEvent(ConnectEvent t) {
			// Passes each ConnectEvent straight to the wrapped consumer.
			con.accept(t);
		}
	}

	public static class ConsumerSyncEvent extends ConsumerHolder<SyncEvent> {
		public ConsumerSyncEvent(Consumer<SyncEvent> con) {
			super(con);
		}

		@Subscribe
		public void onEvent(SyncEvent t) {
			// Passes each SyncEvent straight to the wrapped consumer.
			con.accept(t);
		}
	}

	public static class ConsumerWaveFormChangeEvent extends ConsumerHolder<EngineWaveFormGroupChangeEvent> {
		public ConsumerWaveFormChangeEvent(Consumer<EngineWaveFormGroupChangeEvent> con) {
			super(con);
		}

		@Subscribe
		public void onEvent(EngineWaveFormGroupChangeEvent t) {
			// Passes each waveform-group change straight to the wrapped consumer.
			con.accept(t);
		}
	}
}
