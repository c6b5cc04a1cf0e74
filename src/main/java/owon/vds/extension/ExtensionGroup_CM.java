/*
 * Builds the scope application's functional modules around one Engine_DH and keeps them in step.
 * The constructor reads session preferences, creates the display, decode, utility, cursor, FFT,
 * XY, reference, zoom, export, measure, record and playback modules, and registers them in two
 * lists. It then calls onLoad on each module and turns scope channel and sync events into
 * property-change notifications on the scope's PropertyChangeSupport. persist, factorySet and
 * doLoadSetting walk the same lists in the same order: plain extensions first, then MVP
 * extensions. setChartContext must be called later to hand the UI context to every MVP extension.
 */
package owon.vds.extension;

import instr.context.fgen.IFGen;
import instr.context.scope.IChannel;
import instr.context.scope.IFFTControl;
import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeChannels;
import instr.context.scope.IScopeOptions;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.ISysControl;
import instr.context.scope.TriggerObject;
import instr.context.scope.bean.Acquisition;
import instr.context.scope.bean.Channel;
import instr.context.scope.event.ChannelChangeEvent;

import java.awt.Point;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;

import org.greenrobot.eventbus.Subscribe;

import owon.vds.base.aspect.ILoadPersist;
import owon.vds.base.aspect.StringProvider;
import owon.vds.base.style.Define;
import owon.vds.base.util.LocalizeCenter;
import owon.vds.base.util.Pref;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.base.util.log.DBG;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.decode.DecodeControl;
import owon.vds.extension.marker.MarkCursorControl;
import owon.vds.extension.math.CompositeWaveForm;
import owon.vds.extension.math.FFTCursorControl;
import owon.vds.extension.math.FFTView;
import owon.vds.extension.measure.MeasureManager;
import owon.vds.extension.other.DisplayControl;
import owon.vds.extension.other.DockControl;
import owon.vds.extension.other.DocsManager;
import owon.vds.extension.other.PWDValidator;
import owon.vds.extension.other.UtilityControl;
import owon.vds.extension.out.ExportWaveControl;
import owon.vds.extension.record.PlayerControl;
import owon.vds.extension.record.RecordControl;
import owon.vds.extension.ref.ReferenceWaveControl;
import owon.vds.extension.xy.XYView;
import owon.vds.extension.zoom.AssitControl;
import owon.vds.model.aspect.UIContract;
import owon.vds.model.comm.wf2.WaveFormModel;
import owon.vds.model.decode.DecodeAssist;
import owon.vds.model.decode.DecodeModel;
import owon.vds.model.global.ControlApps;
import owon.vds.model.pref.Config;
import owon.vds.model.reference.ReferenceWaveModel;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.UIEvent;
import owon.vds.uibase.draw.PaintContext;
import owon.vds.uibase.print.PrintPreviewCongif;

import vds.impl.SubmitorFactory;
import vds.impl.command.Submitable;
import vds.impl.scope.EventBusUtil;
import vds.impl.scope.SyncEvent;

/** All VDS functional module.Group by cmd part and data flow part.
 */

public abstract class ExtensionGroup_CM  implements ExtensionContract.AppContext, Localizable{
	
	/**
	 * Final module references, each assigned once in the constructor; displayControl must exist
	 * before its grid color is copied into paintContext.
	 */
	final public DisplayControl displayControl;
	final public MarkCursorControl mcctr;
	final public FFTCursorControl fftctr;
	final public DecodeControl  decodeControl;
	
	/**
	 * Print preview settings, saved by persist and restored by doLoadSetting.
	 */
	final public PrintPreviewCongif ppc;

	/**
	 * Also registered as an MVP extension, so it takes part in load, persist and UI binding.
	 */
	public ExportWaveControl ewc;
	
	/** property change support of the scope. */
	public PropertyChangeSupport pcs;
	
	public DocsManager docManager;
	
	/**
	 * Read from session preferences in the constructor, where negative values are raised to 0.
	 */
	public int circleSerialPort;
	
	public PaintContext paintContext;
	
	/**
	 * Kept under the key "OpenfilePath"; load falls back to an empty string when the key is
	 * absent.
	 */
	public String openfilePath;
	public boolean istipsWindowShow;
	
	/** Pref load Property extension. */
	public List<ILoadPersist> lpList = new LinkedList<>();
	
	/**
	 * Caches localized texts such as the division unit labels; a RELOCALE event rebuilds it from
	 * the new bundle.
	 */
	private LocalizeCenter lc = new LocalizeCenter(I18nProvider.bundle());
	
	private PWDValidator pwd = new PWDValidator();
	
	/** all extension holder except mvp functions. */
	private List<ExtensionContract.Extension> extensions=new ArrayList<>();

	/** all extensions with the Model View Presenter design pattern. */
	private List<ExtensionContract.ExtMVP> extMVPs = new ArrayList<>();
	
	/**
	 * Null until bufferTitleStatus is called; getTitleStatusLabel then returns "?".
	 */
	private StringProvider statuslbl;
	
	/**
	 * Both playCtrl and rc sit in the plain extensions list, so they load and persist before the
	 * MVP extensions.
	 */
	public PlayerControl playCtrl;
	
	public RecordControl rc;
	
	/** session and factory configuration. */
	private Config conf;
	
	/**
	 * Scope obtained from the engine; it supplies pcs and backs most of the control getters below.
	 */
	private IScope cc;
	
	private IFGen fgen;
	
	private XYView xyv;
	private FFTView fftv;
	private CompositeWaveForm cwf;

	/** Model  */
	private WaveFormModel wfm;
	private DecodeModel decodeModel;
	private DecodeAssist decodeAssist;
	private ReferenceWaveControl rwc;
	private ReferenceWaveModel rwm;
	private UtilityControl utilityControl;

	
	private AssitControl zoomAssctr;
	private MeasureManager mm;
	
	private ControlApps ca;
	
	/** data house engine. */
	Engine_DH dh;
	
	/** chart items */
	UIContract.UIContext vc;
	
	/**
	 * The order of steps matters: preferences are loaded before the trigger ranges are recomputed,
	 * and modules are created and listed before the onLoad loops run. getDockControl is called
	 * while the subclass's own fields are still uninitialized, because a subclass constructor body
	 * runs only after this one returns.
	 */
	public ExtensionGroup_CM(Config conf,Engine_DH dh,ControlApps ca) {
		this.dh = dh;
		this.conf = conf;
		this.ca = ca;
		cc = dh.getScope();
		fgen = dh.getFGen();
		// Every notification fired by this class goes through the scope's own change support, so
		// listeners registered on the scope receive them.
		pcs = cc.getPropertyChangeSupport();
		
		//init activate property
		Pref p = conf.getSessionProperties();
		
		Define.prepare(p.loadInt("STYLE_TYPE"));
        
		DBG.debug = p.loadBoolean("debug");
		DBG.debug =true;
		
		// lpList is still empty here, so this call only reads the open-file path and the
		// tips-window flag.
		load(p);
		
		//加载完成后，更新主触发控制范围的值。
		cc.updateHorTrgPosRange();
		// Recomputed after load so that the trigger position range and view index reflect the
		// restored settings.
		cc.updateHorTrgIdx4View();
		
		displayControl = new DisplayControl(p,this);
		
		decodeControl = new DecodeControl(p,this);
		
		utilityControl  = new UtilityControl(p,this);

		paintContext = dh.paintContext;
		paintContext.setGridColor(displayControl.getGridColor());
		
		circleSerialPort =p.loadInt("circleSerialPort");
		// For example, a stored value of -1 becomes 0.
		if(circleSerialPort<0) {
			circleSerialPort =0;
		}
		
		
		//dock control init.
		getDockControl().init(this);
		
		//prepare for print2.
		ppc = new PrintPreviewCongif(p);
		
		docManager =new DocsManager(this);
		
		// These models are built from the engine alone and are not registered in either extension
		// list.
		wfm= new WaveFormModel(dh);
		decodeModel = new DecodeModel(dh);
		decodeAssist = new DecodeAssist(dh);
		rwm = new ReferenceWaveModel(dh);
		
		mcctr =new MarkCursorControl(this);
		fftctr =new FFTCursorControl();
		cwf = new CompositeWaveForm(this);
		xyv = new XYView(this);
		fftv = new FFTView(this);
		
		zoomAssctr= new AssitControl();
		ewc = new ExportWaveControl();
		mm = new MeasureManager();
		rc = new RecordControl(this);
		playCtrl = new PlayerControl(this);
		
		// The order of adds sets the order of onLoad, onPersist and onBindUI calls for MVP
		// extensions.
		extMVPs.add(mcctr);
		extMVPs.add(fftctr);
		extMVPs.add(cwf);
		extMVPs.add(xyv);
		extMVPs.add(fftv);
		
		rwc = new ReferenceWaveControl(this);
		extMVPs.add(rwc);
		extMVPs.add(zoomAssctr);
		extMVPs.add(ewc);
		
		extensions.add(mm);
		extensions.add(rc);
		extensions.add(playCtrl);
		// factory is false here, so each module reads session values; factorySet passes true.
		for(ExtensionContract.Extension c:extensions) {
			c.onLoad(p, dh,false);
		}
		for(ExtensionContract.ExtMVP c:extMVPs) {
			c.onLoad(p, dh,false);
		}
		
		// Only the XY and FFT views are localized here.
		localize(I18nProvider.bundle());
		
		// PROBE changes fire three notifications, and VB changes refresh the FFT Y scale before
		// the volts update; other change types are ignored. Because the old value is null,
		// PropertyChangeSupport fires UPDATE_CHLVOLT even when the channel number is unchanged.
		cc.subscribeChannelChanged(new Consumer<ChannelChangeEvent>() {
			public void accept(ChannelChangeEvent e) {
				IScopeChannel ci = e.channel;
				int chl = ci.getNumber();
				
				switch (e.type) {
				case PROBE:
					pcs.firePropertyChange("UPDATE_CHLVOLT", null, chl);
					pcs.firePropertyChange("REPAINT_CHARTSCREEN", null, null);
					pcs.firePropertyChange("UpdateVoltsense", -1,chl);
					break;
					
				case VB:
					getFFTView().updateYScaleRate();
					pcs.firePropertyChange("UPDATE_CHLVOLT", null, chl);
					break;
					
				default:
					break;
				}
			}
		});
		
		// Only LOCALS sync events are forwarded, as updateTxtLocales with no values.
		dh.subscribeSync(new Consumer<SyncEvent>() {
			public void accept(SyncEvent e) {
				switch (e.type) {
				case LOCALS:
					pcs.firePropertyChange("updateTxtLocales", null, null);
					break;

				default:
					break;
				}
			}
		});
		// Registered last, so the @Subscribe handler below only runs once the object is fully
		// built.
		EventBusUtil.defaultRegister(this);
	}
	
	
	/*============ Action group  ===================*/

	
	public XYView getXYView() {
		return xyv;
	}
	
	/**
	 * Each call queries the scope again instead of caching the result.
	 */
	public IScopeChannels getWaveFormInfoControl() {
		return cc.getScopeChannels();
	}
	public IScopeTrigger getTriggerControl() {
		return cc.getScopeTrigger();
	}
	public IScopeAcquisition getTimeControl() {
		return cc.getScopeAcquisition();
	}
	public ISysControl getSysControl() {
		return cc.getSysControl();
	}

	public IFFTControl getFFTControl() {
		return cc.getFFTControl();
	}
	
	public boolean isTrgLevelDisable() {
		return cc.isTrgLevelDisable();
	}
	public BigDecimal getCurrentSampleRateBD_kHz() {
		return cc.getCurrentSampleRateBD_kHz();
	}
	public int getAllChannelsNumber() {
		return cc.getChannelsNumber();
	}
	

	public IScope getScope() {
		return cc;
	}
	
	public AssitControl getZoomAssctr() {
		return zoomAssctr;
	}
	
	/**
	 * Called from this class's constructor before any subclass field initializers have run.
	 */
	public abstract DockControl getDockControl() ;
	
	public MeasureManager getMeasureManager() {
		return mm;
	}
	
	/** machine has func  */
	public boolean isFgenSupport() {
		// This is a plain substring test, so the letter may appear anywhere in the software
		// product parameter; isBusTrgSupport and isExtTrgSupport test "C" and "E" in the same way.
		String productParam = Platform.getMachineSupport().getSoftwareProductParam();
		return productParam.contains("F");
	}
	public boolean isBusTrgSupport() {
		String productParam = Platform.getMachineSupport().getSoftwareProductParam();
		return productParam.contains("C");
	}
	public boolean isExtTrgSupport() {
		String productParam = Platform.getMachineSupport().getSoftwareProductParam();
		return productParam.contains("E");
	}
	/** external trigger is adjustable on 6102 M-type and on 6202 models. */
	public boolean isExtTrgAdjust() {
		String productParam = Platform.getMachineSupport().getSoftwareProductParam();
		// Both substrings must appear, so a parameter containing "6102" but no "M" returns false.
		if(productParam.contains("6102") && productParam.contains("M")) return true;
		if(productParam.contains("6202")) return true;
		return false;
	}
	
	public boolean bothFgenAndExt() {
		// True only when both the "F" and "E" checks pass.
		return isFgenSupport()&&isExtTrgSupport();
	}
	
	public LocalizeCenter getLocalizeCenter() {
		return lc;
	}
	
	public String getDivUnit() {
		return lc.getCacheText("Label.DivUnit");
	}

	public String getDivUnits() {
		return lc.getCacheText("Label.DivUnits");
	}

	public void validatPWDInput(int keyCode) {
        // The notification is fired only for keys the validator accepts, and it carries the
        // validator's current open state.
        boolean accepted = pwd.input(keyCode);
        if(accepted){
        	pcs.firePropertyChange("ADMIN_ROOT_PASSWORD_NOTIFY", null, isPWDOpen());
        }
	}
	
	//用做key charecther 调用。
	public void quickPass() {
		// Feeds the five key codes a, c, e, b, d through the same path in this order; every
		// accepted key fires its own notification.
		validatPWDInput('a');
		validatPWDInput('c');
		validatPWDInput('e');
		validatPWDInput('b');
		validatPWDInput('d');
	}
	
	public boolean isPWDOpen() {
		return pwd.isOpen();
	}
	
	public IFGen getFGen() {
		return dh.getFGen();
	}
	/*============ event  group  ===================*/
	
	@Subscribe
	public void on(UIEvent e) {
		// Swaps the global bundle for the event's locale and re-localizes only the LocalizeCenter;
		// other event types are ignored.
		switch (e.type) {
		case RELOCALE:
			ResourceBundle rb = I18nProvider.updateLocale(e.locale);
			getLocalizeCenter().reLocalize(rb);
			
			break;
			
		default:
			break;
		}
	}
	

	/*============ load and persist group  ===================*/
	
	public void onRelease(File confIni) {
		// The callback's persist delegates to this class's persist, and its load does nothing, so
		// releasing only writes settings.
		conf.persist(confIni,new ILoadPersist() {
			public void persist(Pref p) {
				ExtensionGroup_CM.this.persist(p);
			}
			public void load(Pref p) {
			}
		});
	}
	
	/**
	 * Writes scope, function generator, display and utility state first, then lpList entries, the
	 * style, plain extensions, MVP extensions and print settings, and finally the debug flags,
	 * paths and product identity.
	 */
	public void persist(Pref p) {
		cc.persist(p);
		fgen.persist(p);
		displayControl.persist(p);
		utilityControl.persist(p);
		
		for(ILoadPersist lp :lpList) {
			lp.persist(p);
		}
		
		p.persistInt("STYLE_TYPE",Define.def.STYLE_TYPE);
		
		for(ExtensionContract.Extension c:extensions) {
			c.onPersist(p);
		}
		for(ExtensionContract.ExtMVP c:extMVPs) {
			c.onPersist(p);
		}
		ppc.persist(p);
		if(getZoomAssctr().isonZoom()) {
		}
		
		
		// DBG.cmddebug is written under the key "log_type".
		p.persistBoolean("debug",DBG.debug);
		p.persistInt("log_type",DBG.cmddebug);
		p.setProperty("OpenfilePath",openfilePath);
		p.persistBoolean("TipsWindowShow",istipsWindowShow);
		
		String deviceProductParam = Platform.getMachineSupport().getDeviceProductParam();
		String softwareProductParam = Platform.getMachineSupport().getSoftwareProductParam();
		// The connected device's value wins when it is present; otherwise the software value is
		// saved. loadSetting later compares against this key.
		if(deviceProductParam != null){
			p.setProperty("productParam", deviceProductParam);
		}else{
			p.setProperty("productParam", softwareProductParam);
		}

		String deviceProductVersion = Platform.getMachineSupport().getDeviceProductVersion();
		String softwareProductVersion = Platform.getMachineSupport().getSoftwareProductVersion();
		// Same choice as above: the device version is saved when present, otherwise the software
		// version.
		if(deviceProductVersion != null){
			p.setProperty("productVersion", deviceProductVersion);
		}else{
			p.setProperty("productVersion", softwareProductVersion);
		}
	}
	
	/**
	 * Protected so that subclasses can extend it; the constructor and factorySet both call it.
	 */
	protected void load(Pref p) {
		for(ILoadPersist lp :lpList) {
			lp.load(p);
		}
		
		openfilePath = p.getProperty("OpenfilePath","");
		istipsWindowShow = p.loadBoolean("TipsWindowShow");
	}
	/**
	 * Sends *RST to the machine, then loads the factory defaults into all modules
	 * and syncs them back to the machine.
	 */

	public void factorySet() {
		// Indexed by channel number: channel 0 gets 50, channel 1 gets -50, channel 2 gets 25, and
		// channel 3 gets -25.
		int[] offset = {50,-50,25,-25};

		// The machine is reset first, and only then is local state rebuilt from factory
		// properties.
		Submitable sbm = SubmitorFactory.reInit();
		sbm.command("*RST");
		
		Pref p;
		p = conf.getFactoryProperties();
		IScopeChannels scopeChannels = cc.getScopeChannels();
		// One fresh Channel per existing channel index; after their offsets are set, the list
		// replaces the channel settings.
		List<IChannel> collect = IntStream.range(0,scopeChannels.getChannels().size()).mapToObj(channel->new Channel(channel)).collect(Collectors.toList());
		for (int i=0;i<collect.size();i++) {
			IChannel ci = collect.get(i);
			ci.setOffset(offset[i]);
		}
		
		scopeChannels.copy(collect);
		
		// The scope and lpList entries take factory values before acquisition and trigger are
		// reset to default-constructed objects.
		cc.factoryset(p);
		load(p);
		cc.getScopeAcquisition().copy(new Acquisition());
		cc.getScopeTrigger().copy(new TriggerObject());
		
		//fgen 
		getFGen().reset();

		// Recomputed after the acquisition reset, since the view index depends on it.
		cc.updateHorTrgIdx4View();
		displayControl.loadFactorySet(p);
		utilityControl.loadFactorySet(p);
		// factory is true here, so each module is told to use its defaults.
		for(ExtensionContract.Extension c:extensions) {
			c.onLoad(p, dh, true);
		}
		for(ExtensionContract.ExtMVP c:extMVPs) {
			c.onLoad(p, dh, true);
		}
		
		// The UI is refreshed in this order: persistence event, FFT state event, main window
		// defaults. Only then are the settings pushed to the machine.
		EventBusUtil.defaultPost(new UIEvent(UIEvent.UIEventType.PERSISTENT));
		MainWindowView mw  =Platform.getMainWindow();
		fireFFTonoff2EnableMainWindow();
		mw.updateDefaultAll();
		
		Platform.getControlApps().interComm.syncFactorySet2Machine();
	}

	/**
	 * Loads the settings file if its product matches the connected device, otherwise shows a warning.
	 */
	public void loadSetting(File file) {
		Pref setPref = new Pref();
		// If reading fails, the stack trace is printed and execution continues to the product
		// check with whatever was loaded.
		try (InputStream is = new FileInputStream(file)) {
			setPref.load(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String productParam = setPref.getProperty("productParam");

		String deviceProductParam = Platform.getMachineSupport().getDeviceProductParam();
		// Needs a connected device whose product parameter equals the file's; with no device
		// connected, the warning is shown even for a file saved on the same model.
		if(deviceProductParam != null && deviceProductParam.equals(productParam)) {
			doLoadSetting(setPref);
		}else{
			JOptionPane.showMessageDialog(null, I18nProvider.bundle().getString("Info.LoadSettingWarning"),
					I18nProvider.bundle().getString("Info.LoadSettingTitle"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Restores modules in the same order that persist writes them, then refreshes the UI and
	 * pushes the settings to the machine.
	 */
	private void doLoadSetting(Pref p) {
		cc.load(p);
		fgen.load(p);
		displayControl.load(p);
		utilityControl.load(p);
		
		for(ILoadPersist lp :lpList) {
			lp.load(p);
		}
		
		// Assigned straight to Define.def, unlike the constructor, which passes the value through
		// Define.prepare.
		Define.def.STYLE_TYPE = p.loadInt("STYLE_TYPE");
		  
		for(ExtensionContract.Extension c:extensions) {
			c.onLoad(p, dh, false);
		}
		for(ExtensionContract.ExtMVP c:extMVPs) {
			c.onLoad(p, dh,false);
		}
		ppc.load(p);
		
		// No default is given here, unlike in load.
		openfilePath = p.getProperty("OpenfilePath");
		istipsWindowShow = p.loadBoolean("TipsWindowShow");
		
		EventBusUtil.defaultPost(new UIEvent(UIEvent.UIEventType.PERSISTENT));
		MainWindowView mw  =Platform.getMainWindow();
		fireFFTonoff2EnableMainWindow();
		mw.updateDefaultAll();
		//在这里强制性点一下，缩放的设置。	
		mw.update_zoom(getZoomAssctr().isZoomOn());
		// The XY view is refreshed after the zoom view and before the machine sync.
		mw.update_3in1_xy();
		Platform.getControlApps().interComm.syncFactorySet2Machine();
		
	}
	
	

	public void update_zoom(boolean isZoom) {
		MainWindowView mw  =Platform.getMainWindow();
		mw.update_zoom(isZoom);
	}
	
	public void fireFFTonoff2EnableMainWindow() {
		boolean on = cc.getFFTControl().isFFTon();
		// Old and new values are both null, so the event always fires.
		pcs.firePropertyChange(on ? "FFT_ON":"FFT_OFF", null, null);
	}
	
	/** 调整时基的按钮变化 */
	public void fireMouseWheelChangeTimeBase(int del) {
		pcs.firePropertyChange("mouseWheelChangeTimebase", null, del);
	}

	/**
	 * Clamps the stepped index to [timebase minimum, count - 1]. Example with minimum 5 and 30
	 * timebases: the range becomes (5, 29); index 3 with del -1 gives 2 and is raised to 5, while
	 * index 28 with del 3 gives 31 and is lowered to 29.
	 */
	public void nextTimeBaseZoom(int del) {
		IScopeAcquisition tc = getTimeControl();
		int idx = tc.getScaleIndexZoom();
		idx += del;
		
		IScopeOptions o = cc.getScopeOptions();
		int size = o.getTimebases().size();
		//极限索引位置。
		Point p = getTbRange(size);
		p.y--;
		if(idx<p.x)idx=p.x;
		if(idx>p.y)idx=p.y;

		tc.setTimebaseIdxZoom(idx);
		getZoomAssctr().updateZoomScale();
	}
	
	/**
	 * x is the lowest allowed index and y is the count, which is exclusive, so callers decrement
	 * y.
	 */
	private Point getTbRange(int size) {
		int min = cc.getScopeOptions().getTimeBaseMin();
		return new Point(min,size);
	}
	
	public Config getConfig() {
		return conf;
	}
	
	public boolean isXYModeSupport() {
		// XY mode needs at least two channels.
		return cc.getChannelsNumber()>1;
	}

	private void resetPersistence() {
		pcs.firePropertyChange("PERSISTENCE_RESET", null, null);
	}

	/**
	 * Wraps the reset so that callers can fire PERSISTENCE_RESET later or from another thread.
	 */
	public Runnable getResetPersistenceRunnable() {
		return new Runnable() {
			public void run() {
				resetPersistence();
			}
		};
	}

	/** whether the horizontal trigger position may be adjusted now; shows a warning if not. */
	public boolean shouldAdjustHorTrgPos() {
		// The checks run in order and stop at the first failure: an active zoom-assist setting and
		// frozen trigger position each show a fading warning, while an inoperable time control
		// returns false without a message.
		if(getZoomAssctr().isonAssistSet()) {
			UIEvent.fadeBy("M.Zoom.Warn");
			return false;
		}
		boolean operatable = Platform.getControlApps().interComm.isTimeOperatableNTryGetDM();
		if(!operatable) {
			return false;
		}
		if(dh.isHorTrgPosFrozen()) {
			UIEvent.fadeBy("Label.SlowMoveWarn");
			return false;
		}
		return true;
	}

	public void bufferTitleStatus(StringProvider statuslbl) {
		this.statuslbl = statuslbl;
	}

	public String getTitleStatusLabel() {
		if(statuslbl!=null)
			return statuslbl.getText();
		return "?";
	}
	/** 
	 * bind to ui context
	 */
	public void setChartContext(UIContract.UIContext vc) {
		// vc is stored before the loop so that getUIContext hands the new context to every MVP
		// extension, in list order.
		this.vc = vc;
		for(ExtensionContract.ExtMVP c:extMVPs) {
			c.onBindUI(getUIContext(),dh);
		}
	}
	/** from ExtensionContract.AppContext  */
	public UIContract.UIContext getUIContext() {
		return vc;
	}

	public CompositeWaveForm getCompositeWaveForm() {
		return cwf;
	}
	public FFTView getFFTView() {
		return fftv;
	}
	public void localize(ResourceBundle rb) {
		xyv.localize(rb);
		fftv.localize(rb);
	}
	public boolean is3in1On() {
		// True when either the XY view or FFT is on.
		return xyv.isOn()||cc.getFFTControl().isFFTon();
	}
	public boolean isMathSupport() {
		// Math needs more than one low-machine channel.
		return cc.getScopeChannels().getLowMachineChannels()>1;
	}
	
	public Engine_DH getDataHouse() {
		return dh;
	}
	public WaveFormModel getWaveFormModel() {
		return wfm;
	}
	public DecodeControl getDecodeControl() {
		return decodeControl;
	}
	public DecodeModel getDecodeModel() {
		return decodeModel;
	}
	public DecodeAssist getDecodeAssist() {
		return decodeAssist;
	}

	public ReferenceWaveControl getReferenceWaveControl() {
		return rwc;
	}
	public ReferenceWaveModel getReferenceWaveModel() {
		return rwm;
	}

	public UtilityControl getUtilityControl() {
		return utilityControl;
	}
	
	public ControlApps getControlApps() {
		return ca;
	}
}
