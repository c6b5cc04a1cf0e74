/*
 * Builds and starts the whole application in its constructor, in a fixed order. That order is
 * configuration and product identity, the scope model with its persisted state, the command
 * submitter and job dispatcher, the data engine, the acquisition daemon, the ControlApps
 * controller and finally the main window. After the window is shown, it starts the run loop,
 * connects to the stored resource after a relaunch and runs update handling. exit saves scope and
 * generator state and signals the runtime to stop, while reset only drops references.
 */
package owon.vds.app.global;

import instr.context.fgen.IFGen;
import instr.context.scope.IScopeChannel;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.InputStream;

import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;

import owon.vds.app.comm.ext.InterCommSmart;
import owon.vds.app.comm.ext.SourceManagerSmart;
import owon.vds.app.dm.WFI_smart;
import owon.vds.app.machine.PrincipleSmart;
import owon.vds.app.tune.SmartTuneFunction;
import owon.vds.base.util.Pref;
import owon.vds.engine.Engine_DH;
import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.extension.WorkBench;
import owon.vds.model.comm.AbsInterCommunicator;
import owon.vds.model.comm.wf.data.WaveFormInfo;
import owon.vds.model.global.ControlApps;
import owon.vds.model.global.DefaultRuntime;
import owon.vds.model.pref.Config;
import owon.vds.model.pref.ConfigFactory;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.pane.function.MachineNetPane;
import owon.vds.mvp.pane.function.MachineSettingPane;
import owon.vds.mvp.update.UpdateAction;
import owon.vds.mvp.view.MainWindowPresenter;
import owon.vds.persist.Persistence;
import owon.vds.transmit.InfiniteDaemon;
import owon.vds.transmit.comm.SourceManager;
import owon.vds.transmit.job.FlowDelegate;
import owon.vds.transmit.job.JobQueueDispatcher;

import vds.impl.SubmitorFactory;
import vds.impl.command.FGenCommandHandler;
import vds.impl.command.ScopeCommandHandler;
import vds.impl.job.Submitor;
import vds.impl.scope.EventBusUtil;
import vds.impl.scope.ScopeMeasurement;
import vds.impl.scope.Scope_CCSmart;

public class WorkBenchSmart implements WorkBench {
    /**
     * These are classpath resources read through getResourceAsStream. CONFIGURATION_DIR is a path
     * relative to the working directory.
     */
    final public static String SCOPEINFOR = "/com/brinodex/uppersoft/dso/pref/scopeInfo.ini";
    final public static String PRODUCT_URL_NAME = "com.brinodex.uppersoft.dso";
    final public static String CONFIGURATION_DIR = "configuration" + File.separator + PRODUCT_URL_NAME;
    final public static String PREFERENCE_FILENAME = "pref.properties";
    final static public String sp = "/com/brinodex/uppersoft/dso/pref/default.ini";

    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    private File confIni;
    private MainWindowPresenter mwp;

    private DefaultRuntime ir;

    protected MainWindowView mw;
    protected Engine_DH dh;
    protected ControlApps ca;
    protected ExtensionGroup_CM ctrlMgr;

    public WorkBenchSmart() {
	// Registration lets on(NoSubscriberEvent) log events that reached no other subscriber.
	EventBusUtil.defaultRegister(this);

	confIni = getConfigInIFile();
	Config conf = ConfigFactory.createConfig(confIni, getScopeInfoStream(), getDefaultIniStream());

	Pref p = conf.getSessionProperties();
	// Shares the session properties through a static field of SourceManager.
	SourceManager.p=p;
	// Missing keys fall back to these defaults. Values are upper-cased, so a stored v2.0 becomes
	// V2.0.
	String productParam = p.getProperty("productParam", "VDS6102AF").toUpperCase();
	String productVersion = p.getProperty("productVersion", "V2.0").toUpperCase();

	// After a relaunch, the device-reported parameter and version replace the stored ones, so the
	// software values set next equal the device's.
	if(Platform.getMachineSupport().getRelaunch()) { // relaunch
	    productParam = Platform.getMachineSupport().getDeviceProductParam();
	    productVersion = Platform.getMachineSupport().getDeviceProductVersion();
	} 
	
	Platform.getMachineSupport().setSoftwareProductParam(productParam);
	Platform.getMachineSupport().setSoftwareProductVersion(productVersion);
	
	PrincipleSmart ps = new PrincipleSmart(productParam);

	SourceManagerSmart smt = new SourceManagerSmart();
	Scope_CCSmart scope = new Scope_CCSmart(ps.getMachineType(), pcs);
	
	ScopeCommandHandler scopeCommandHandler = new ScopeCommandHandler(scope);
	scope.setScopeCommandHandler(scopeCommandHandler);
	// Handling is off while persisted settings are loaded into the scope and is turned back on
	// right after.
	scopeCommandHandler.setShouldHandle(false);
	Persistence pp = new Persistence( new File(CONFIGURATION_DIR, "pref"));
	MachineNetPane.pp=pp;
	pp.load(scope);
	scopeCommandHandler.setShouldHandle(true);
	
	new FGenCommandHandler();
	scope.load(p);
	JobQueueDispatcher df = new JobQueueDispatcher(smt, pcs);
	Submitor sbm=new Submitor(df);
	// Installs the submitter in SubmitorFactory, the factory that the calibration delegate later
	// calls.
	SubmitorFactory.setSubmitable(sbm);
	IFGen fgen = pp.loadFGen();
	fgen.load(p);
	ir = new DefaultRuntime(scope);
	// The engine's waveform manager creates a WFI_smart for each channel index.
	dh = new Engine_DH(scope, fgen, ir) {

	    @Override
	    protected Engine_WFM createWaveFormManager() {
		return new Engine_WFM(this,getRuntime(), scope) {
		    @Override
		    protected WaveFormInfo createWaveFormInfo(int i, IScopeChannel ch) {
			return new WFI_smart(i,ch);
		    }
		};
	    }

	};
	// The daemon reads the runtime, fetch and exit flags live from ir, so ir.setExit() in exit()
	// reaches it.
	InfiniteDaemon daemon = new InfiniteDaemon(df, scope, new ScopeMeasurement(smt, scope), ir, new FlowDelegate() {

	    @Override
	    public boolean isRuntime() {
		return ir.isRuntime();
	    }

	    @Override
	    public boolean isFetch() {
		return ir.isKeepGet();
	    }

	    @Override
	    public boolean isExit() {
		return ir.isExit();
	    }
	});

	// This callback, given to ControlApps, refreshes device and network info, syncs scope details
	// and reselects the generator's current standard wave type.
	ca = new ControlApps(smt, daemon, ir, (it)-> {
		scope.queryDeviceInfo();
		scope.queryNetInfo();
		scope.syncDetail();

		fgen.setSelection(fgen.getSelectStandardWave().getType());
	}) {

	    @Override
	    protected AbsInterCommunicator createInterCommunicator(Engine_DH dh) {
		// The cast expects ca.sourceManager to be a SourceManagerSmart, such as the smt passed
		// above.
		return new InterCommSmart(dh, (SourceManagerSmart) WorkBenchSmart.this.ca.sourceManager, WorkBenchSmart.this.ir);
	    }
	};
	// A static field shares the controller with the machine settings pane.
	MachineSettingPane.controlApps=ca;
	ca.setPersistence(pp);
	//************************** ControlManager**********************************************

	
	ctrlMgr = new ExtensionGroup_CMSmart(conf, dh, ca);
	ctrlMgr.paintContext.setLazy(dh);
	mwp = new MainWindowPresenter(dh, ctrlMgr, ca, this);

	mwp.showWindow();

	conf.releaseSession();
	mw = mwp.getMainWindowView();
	// 管理员密码(小键盘 1-3-5-2-4)输入后打开内部调校
	ctrlMgr.pcs.addPropertyChangeListener("ADMIN_ROOT_PASSWORD_NOTIFY", evt -> {
	    // Only a new value of Boolean.TRUE toggles tuning. False or null is ignored.
	    if (Boolean.TRUE.equals(evt.getNewValue()))
		SmartTuneFunction.onoffTune(mw, ctrlMgr);
	});
	// The run loop is started before autoConnect issues any connection request.
	ca.startRun(dh);
	autoConnect();
	String configurationDirectory = ps.getConfigurationDirectory();
	UpdateAction.handleUpdateAction(ctrlMgr, mw.getFrame(), configurationDirectory);
	
    }
    
    /**
     * Connects only after a relaunch, to the stored resource. The socket type goes through
     * askConnectNet, and any other type goes through askConnectUSB.
     */
    private void autoConnect( ) {
	boolean relaunch = Platform.getMachineSupport().getRelaunch() ;
	String id = Platform.getMachineSupport().getConnectResource();
	int connectType = Platform.getMachineSupport().getConnectType();
	if(relaunch) {
	    if(connectType==ControlApps.INT_CONNECT_SOCKET) {
		ca.askConnectNet(id);
	    }else {
		ca.askConnectUSB(id);
	    }
	}
    }

    @Override
    public void reset() {
	mw = null;
	mwp = null;
	ctrlMgr = null;
	ca = null;
	dh = null;
	ir = null;
	pcs = null;
    }

    @Override
    public ControlApps getControlApps() {
	return ca;
    }

    @Override
    public MainWindowView getMainWindow() {
	return mw;
    }

    @Override
    public ExtensionGroup_CM getControlManager() {
	return ctrlMgr;
    }

    @Subscribe
    public void on(NoSubscriberEvent e) {
	System.err.println("NoSubscriberEvent: " + e.originalEvent);
    }

    @Override
    public void join() {
	mwp.join();
    }

    @Override
    public void exit() {
	if (ctrlMgr != null) {
	    ctrlMgr.onRelease(confIni);
	}
	if (dh != null) {
	    dh.releaseDeepMemoryStorage();
	    // A fresh Persistence on the same pref directory as the constructor's saves scope and
	    // generator state.
	    Persistence pp = new Persistence(new File(CONFIGURATION_DIR, "pref"));
	    pp.save(dh.getScope());
	    pp.save(dh.getFGen());
	}
	if (ir != null) {
	    ir.setExit();
	}
	if (ca != null) {
	    ca.onExit();
	}

    }

    
    /**
     * Returns null when the resource is absent from the classpath.
     */
    public InputStream getScopeInfoStream() {
	return WorkBenchSmart.class.getResourceAsStream(SCOPEINFOR);
    }

    public InputStream getDefaultIniStream() {
	return WorkBenchSmart.class.getResourceAsStream(sp);
    }

    /**
     * Creates the configuration directory if needed. The returned preferences file itself may not
     * exist yet.
     */
    private File getConfigInIFile() {
	File confDir = new File(CONFIGURATION_DIR);
	confDir.mkdirs();// 创建配置目录
	return new File(confDir, PREFERENCE_FILENAME);
    }
    
}
