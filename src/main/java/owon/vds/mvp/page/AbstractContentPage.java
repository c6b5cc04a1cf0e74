/*
 * Base class for content pages that allows leaving by default and does no work before leaving. Its
 * accessors reach the scope, channels, math and FFT cursor controls through the held extension
 * group, and the control apps and runtime through the static Platform. The data house and main
 * window are set only by setDataHouse, so getDataHouse and getMainWindowView return null until it
 * runs, and getFrame throws until then.
 */
package owon.vds.mvp.page;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JFrame;

import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.Platform;
import owon.vds.extension.math.FFTCursorControl;
import owon.vds.extension.math.MathControl;
import owon.vds.model.global.ControlApps;
import owon.vds.mvp.MainWindowView;
import owon.vds.transmit.IRuntime;
import owon.vds.transmit.comm.SourceManager;

public abstract class AbstractContentPage implements IContentPage {
	protected ExtensionGroup_CM cm;
	public AbstractContentPage(ExtensionGroup_CM cm){
		this.cm=cm;
	}
	@Override
	public void beforeLeave() {}

	@Override
	public boolean canLeave() {
		return true;
	}

	public ExtensionGroup_CM getControlManager() {
		return cm;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		getScope().getPropertyChangeSupport().addPropertyChangeListener(pcl);
	}
	
	/**
	 * Events go to the scope's shared PropertyChangeSupport, so listeners added on any page that
	 * uses the same scope receive them; nothing fires when the old and new values are equal and
	 * non-null.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		getScope().getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }

	public  List<String> getChannelNames(){
		return getScope().getScopeChannels().getChannelNames();
	}
	
	public int getChannelNumbers(){
		return getScope().getChannelsNumber();
	}
	
	/**
	 * Read from the main window's data house through Platform, not from the dh field set by
	 * setDataHouse.
	 */
	public int getSelectedChannelIndex() {
		return Platform.getMainWindow().getDataHouse().getSelectedwfIdx();
	}
	public  IScopeChannel getChannel(int c)
	{
		return getScope().getScopeChannels().get(c);
	}
	public IScope getScope() {
		return cm.getScope();
	}
	public MathControl getMathControl() {
		return cm.getCompositeWaveForm().getMathControl();
	}
	
	public FFTCursorControl getFFTCursorControl() {
		return cm.fftctr;
	}
	
	public ControlApps getControlApps() {
		return  Platform.getControlApps();
	}
	
	public SourceManager getSourceManager() {
		return getControlApps().sourceManager;
	}
	
	public boolean isRuntime(){
		return getRuntime().isRuntime();
	}
	
	public IRuntime getRuntime() {
		return getControlApps().getIRuntime();
	}

	@Override
	public void setDataHouse(Engine_DH dataHouse,MainWindowView mw) {
		this.dh=dataHouse;
		this.mw=mw;
	}
	
	public Engine_DH getDataHouse() {
		return dh;
	}
	
	public MainWindowView getMainWindowView() {
		return mw;
	}
	Engine_DH dh;
	MainWindowView mw;

	public JFrame getFrame() {
		return mw.getFrame();
	}
}
