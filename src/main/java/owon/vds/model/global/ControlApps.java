/*
 * Ties a bus-level SourceManager and a protocol-level communicator to an InfiniteDaemon whose
 * queued missions do the device I/O: connecting over VISA, disconnecting, and fetching deep memory
 * or saved reference waveforms. Subclasses supply the communicator through
 * createInterCommunicator, which startRun calls, so startRun must run before anything touches
 * interComm. Run state lives in the shared IRuntime: keepload starts continuous acquisition only
 * when it is not already active, and releaseConnect disconnects only while it is. When the daemon
 * finds no connection it emits on ps, which drives a throttled USB check and an optional network
 * auto-connect.
 */
package owon.vds.model.global;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannels;

import io.reactivex.subjects.PublishSubject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import owon.vds.base.util.log.DBG;
import owon.vds.engine.Engine_DH;
import owon.vds.model.aspect.IStopable;
import owon.vds.model.comm.AbsInterCommunicator;
import owon.vds.model.reference.ReferenceWaveFetchCallback;
import owon.vds.persist.Persistence;
import owon.vds.transmit.DeviceFoundResultBroadcast;
import owon.vds.transmit.IRuntime;
import owon.vds.transmit.InfiniteDaemon;
import owon.vds.transmit.InitLinkRunner;
import owon.vds.transmit.USBLoopChecker;
import owon.vds.transmit.comm.SourceManager;
import owon.vds.transmit.job.JobUnitDealer;
import owon.vds.transmit.visa.IOAdapter;

import vds.impl.scope.EventBusUtil;
import vds.impl.scope.pack.GroupUtil;
import vds.impl.scope.pack.ProtocolPackage;

/**
 * 完成IO层面的结构的抽象
 */
public abstract class ControlApps implements IStopable {
	/** 总线驱动层面，对端设备会话建立维护 */
	public final SourceManager sourceManager;
	/** 协议层面函数调用和数据的抽象 */
	public AbsInterCommunicator interComm; 
	/**machine的基本(基础)通讯机制使用这个*/
	Consumer<Object> consumer;
	private InfiniteDaemon daemon;
	private USBLoopChecker uc;
	private IRuntime ir;
	private String connectResource;
	private int connectType;
	public static final int INT_CONNECT_VISA = 0;
	public static final int INT_CONNECT_SOCKET = 1;
	public Persistence pp;
	private boolean isAutoConnect=false;
	/**
	 * Byte capacity passed to each :WAV:FETC? query in fetchDM; a full 50000-sample chunk at two
	 * bytes per sample is 100000 bytes.
	 */
	static final int READ_DM_BUFFER_SIZE = 100000;
	static final int READ_SAVEWAVE_BUFFER_SIZE = 500000;
	
    public ControlApps(SourceManager sm, InfiniteDaemon daemon, IRuntime ir, Consumer<Object> consumer) {
		this.ir = ir;
		this.daemon = daemon;
		this.consumer=consumer;
		this.sourceManager = sm;
		uc=new USBLoopChecker();
		
		// Polled by the daemon: returns false while connected, and otherwise emits on ps before
		// returning true.
		daemon.setSkipToContinue(new Supplier<Boolean>() {
			@Override
			public Boolean get() {
				if(sourceManager.isConnected()) {
					return false;
				}else {
					ps.onNext("");
					return true;
				}
			}
		});
		// ps is set by its field initializer before this constructor body runs, so subscribing
		// here is valid; sample() forwards at most one emission per period, so repeated
		// disconnected polls cause at most one USB check per second and one auto-connect attempt
		// every two seconds.
		ps.sample(1,TimeUnit.SECONDS).subscribe(t->{
			uc.checkUSBDevice();
		});
		ps.sample(2,TimeUnit.SECONDS).subscribe(t->{
			askConnectNetAuto();
		});
	}
    
    public void setPersistence(Persistence pp) {
		this.pp=pp;
	}
    
    public void setAutoConnect(boolean b) {
		isAutoConnect=b;
	}

	/** 初始化同步cmd */
	public void initMachine() {
		// Runs the basic sync step through the injected consumer, then requests continuous
		// acquisition, which keepload skips if it is already active.
		consumer.accept(null);
		this.keepload();
	}

	/** run状态控制 */
	public void statusRun() {
		interComm.resumeAuto();
	}

	/** 同步函数机制，用于定期执行一个指令集 */
	private Runnable getSyncGetRunner() {
		// The same kind of runner goes to the daemon, to InitLinkRunner and to FailHander, so a
		// successful link or rescue re-enters initMachine.
		return () -> {
			ControlApps.this.initMachine();
		};
	}
	
	public USBLoopChecker getUSBLoopChecker() {
		return uc;
	}

	@Override
	public OperateBlocker getOperateBlocker() {
		return interComm.getOperateBlocker();
	}

	/**中断通信：提示错误，停止采集并禁止读取深度内存，然后断开连接*/
	public void breakOff() {
		// A new handler is built per call, so its failure count starts at zero.
		new FailHander(ir, sourceManager, daemon, this.getSyncGetRunner()
		, this::askDisconnect).breakOff();
	}

	/** 初始化daemon线程机制 */
	public void startRun(Engine_DH dh) {
		// interComm must exist before statusRun or getOperateBlocker is called.
		interComm = this.createInterCommunicator(dh);
		daemon.setSyncGetRunner(this.getSyncGetRunner());
		daemon.setOnFail(new FailHander(ir, sourceManager, daemon, this.getSyncGetRunner()
				, this::askDisconnect));
		daemon.start();
	}

	public void initLink(String id) {
		askConnectUSB(id);
	}
	public void setConnectResource(String resource) {
		this.connectResource=resource;
	}
	public String getConnectResource() {
		return this.connectResource;
	}
	public void setConnectType(int type) {
		this.connectType=type;
	}
	public int getConnectType() {
		return this.connectType;
	}
	
	/**通过USB(VISA)建立连接*/
	public void askConnectUSB(String id) {
		this.setConnectType(INT_CONNECT_VISA);
		this.setConnectResource(id);
		// Resource and type are recorded before the link is queued, so the getters reflect the
		// request even if linking fails.
		daemon.addMission(new InitLinkRunner(sourceManager, id, this.getSyncGetRunner()));
	}
	public void askConnectNet(String id){
		// Connects on a fresh thread rather than the daemon; initMachine follows only when
		// connectNet reports success.
		new Thread() {
			public void run() { 
				ControlApps.this.	setConnectResource(id);
				ControlApps.this.	setConnectType(INT_CONNECT_SOCKET);
				boolean state=sourceManager.connectNet(id);
				if(state)
					ControlApps.this.initMachine();
			};
		}.start();
	}
	public void askConnectNetAuto() {
		if(isAutoConnect) {
			new Thread() {
				public void run() { 
					// Uses the identifier loaded from the Persistence, so setPersistence must have
					// been called once auto-connect is enabled.
					String id=pp.load();
					ControlApps.this.	setConnectResource(id);
					ControlApps.this.	setConnectType(INT_CONNECT_SOCKET);
					boolean state=sourceManager.connectNetAuto(id);
					if(state)
						ControlApps.this.initMachine();
				};
			}.start();
		}
	}
	
	/** 发出断线请求 */
	public void askDisconnect() {
		// The broadcast is posted at once, while the runtime reset and disconnect run later as a
		// daemon mission.
		EventBusUtil.defaultPost(new DeviceFoundResultBroadcast(true));
		daemon.addMission("m_dislink", () -> {
			ir.reset();
			sourceManager.disconnectSource();
		});
	}

	/** 请求获得深度内存 */
	public void fetchDM(IScope scope, ChannelDMFetchCallback callback) {
		daemon.addMission("m_fetchDM", () -> {
			try {
				IOAdapter io = sourceManager.getIO();
				int defaultDMBuffer = 50000;
				if (io != null) {
					int deepmemory = scope.getScopeAcquisition().getDeepDataLen();
					// bufsize is the chunk length in samples, min(deep length, 50000); a
					// 120000-point memory gives ranges 0,50000 then 50000,50000 then 100000,20000
					// when each reply is full.
					int bufsize = deepmemory >= defaultDMBuffer ? defaultDMBuffer : deepmemory;
					DBG.configln("bufsize: " + bufsize + ", deepmemory: " + deepmemory);
					IScopeChannels scopeChannels = scope.getScopeChannels();
					callback.onStart(scopeChannels.getOnWaveFormNumber());
					scopeChannels.displayChannels().forEach(it -> {
						int channel = it.getNumber();
						try {
							String beg = ":WAV:BEG CH" + (channel + 1);
							DBG.configln(beg);
							io.write(beg);
							//至少要手动sleep10ms的等待操作
							Thread.sleep(10);
							String pre = ":WAV:PRE?";
							ByteBuffer bb = io.query_binary_data(pre);
							DBG.configln(":WAV:PRE? pkg size: " + bb.remaining());
							// A header reply under 1000 bytes skips this channel entirely,
							// including onChannelReceiveDone.
							if(bb.remaining()<1000) {
								return;
							}
							ProtocolPackage pkg = GroupUtil.decode(bb, true);
							callback.onReceiveHead(channel, deepmemory, pkg);
							for (int offset = 0; offset < deepmemory;) {
								int size = deepmemory - offset;
								size = size >= bufsize ? bufsize : size;
								String cmd = String.format(":WAV:RANG %d,%d", offset, size);
								DBG.configln(cmd);
								io.write(cmd);
								ByteBuffer b = io.query_binary_data(":WAV:FETC?",READ_DM_BUFFER_SIZE);
								b.order(ByteOrder.LITTLE_ENDIAN);
								if (b.remaining() < 1000) {
									break;//空应答(不足1000字节即无数据)：设备没有更多数据，停止读取这个通道
								}
								callback.onReceive(channel, offset, b);
								// offset counts samples: each reply advances it by half its byte
								// count, so a short reply makes the next :WAV:RANG request resume
								// where the data stopped.
								offset += b.remaining() / 2;
							}
							callback.onChannelReceiveDone();
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
					io.write(":WAV:END");
					callback.onEnd();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/** 请求获得参考波形 */
	public void fetchReference(IScope scope, int channel, ReferenceWaveFetchCallback callback) {
		daemon.addMission("m_fetchReference", () -> {
			try {
				IOAdapter io = sourceManager.getIO();
				if (io != null) {
					IScopeChannels scopeChannels = scope.getScopeChannels();
					callback.onStart(scopeChannels.getOnWaveFormNumber());
					int trycnt=0;
					try {
						String beg = ":WAV:SAV:BEG CH" + (channel + 1);
						io.write(beg);
						Thread.sleep(10);
						ByteBuffer bb;
						// Polls until a reply exceeds 500 bytes, sleeping 50 ms between tries;
						// trycnt++<=50 lets 51 retries pass, so at most 52 queries (about 2.6 s of
						// sleeping) run before the last reply is handed to the callback whatever
						// its size.
						while (true) {
							String pre = ":WAV:SAV:FETCh?";
							bb = io.query_binary_data(pre,READ_SAVEWAVE_BUFFER_SIZE);
							if(bb.remaining()>500) {
								 break;
							 }
							Thread.sleep(50);
							if(trycnt++<=50) {
								continue;//有限次重试保护，然后跳出
							}
							break;
						}
						bb.order(ByteOrder.LITTLE_ENDIAN);
						callback.onReceive(channel, 0, bb);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Closes the save-wave transfer even when the read above threw.
					io.write(":WAV:SAV:END");
					callback.onEnd();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
	

	public boolean is50percentAvailable() {
		return ir.isRuntime();
	}
	/** 创建协议层面调用与数据表达的抽象的实现 */
	protected abstract AbsInterCommunicator createInterCommunicator(Engine_DH dh);
	
	public JobUnitDealer getJobUnitDealer() {
		return daemon.getJobQueueDispatcher();
	}
	
	public InfiniteDaemon getDaemon() {
		return daemon;
	}
	
	//退出时释放连接
	public void onExit() {
			this.releaseConnect();
	}
	
	@Override
	public void releaseConnect() {
		// Only an active acquisition is disconnected; otherwise exit leaves the connection as it
		// is.
		if(!ir.isKeepGet()) {
			 return ;
		}
		this.askDisconnect();
	}
	@Override
	public void resumeKeep() {
		ir.setKeepGet(true);
	}
	
	@Override
	public void keepload() {
		if(ir.isKeepGet()) {
			return;
		}
		InfiniteDaemon id=this.getDaemon();
		// m_startGet is queued on the daemon rather than run on the caller's thread.
		id.addMission(id.m_startGet);
	}
	
	public boolean isKeepGet() {
		return ir.isKeepGet();
	}
	
	@Override
	public boolean isTimeOperatable() {
		// False only when connected and neither running nor stopped, which in DefaultRuntime is
		// the UNUSE state.
		return ir.isRuntime()||ir.isRuntimeStop()||!sourceManager.isConnected();
	}
	
	public boolean isRuntime() {
		return ir.isRuntime();
	}
	@Override
	public IRuntime getIRuntime() {
		return this.ir;
	}
	/**
	 * Signal stream fed by the daemon's connection check; only its timing matters, since both
	 * subscribers ignore the emitted string.
	 */
	PublishSubject<String> ps=PublishSubject.create();
}
