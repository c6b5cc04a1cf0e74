/*
 * Smart-device communicator that mostly reports operations as allowed and does not fetch deep
 * memory on export. isTimeOperatableNTryGetDM returns false only while connected, when the runtime
 * reports neither running nor stopped. persistDMData wraps a background load in DURINGDMFETCH
 * property events and holds the operation blocker for its duration.
 */
package owon.vds.app.comm.ext;

import java.beans.PropertyChangeSupport;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.Platform;
import owon.vds.model.comm.AbsInterCommunicator;
import owon.vds.mvp.UIEvent;
import owon.vds.transmit.IRuntime;

public class InterCommSmart extends AbsInterCommunicator{
	private boolean isgetDMInterrupt = false;

	public InterCommSmart(Engine_DH engine, SourceManagerSmart sourceManager,IRuntime runtime) {
		super(engine, sourceManager, runtime);
	}
	
	@Override
	public boolean isTimeOperatableNTryGetDM()
	{
		if (ir.isRuntime())
		{
			return true;
		}
		if (!sm.isConnected())
		{
			return true;
		}else
		{
			
			if(!ir.isRuntimeStop())
				return false;
			
			if (dh.isPlayRecord())
			{
				return true;
			}
		
			boolean available = ir.allowTransformScreenWaveForm_Ready();
			if (available)
			{
			
				return true;
			}

			// Whatever the deep-memory check gives, the method returns true from here on.
			boolean availableDM =
					ir.isDMAvailable();
			if (!availableDM)
			{

				// 判断是否有可获得的深存储
			
				
				return true;
			}
			
			return true;
			
		}
	}
	
	@Override
	public boolean onExport_get()
	{
		return getDMDataBackgroundWhenAsk();
	}

	@Override
	public void setDMInterrupt(boolean isInterrupt)
	{
		this.isgetDMInterrupt = isInterrupt;
	}


	@SuppressWarnings("unused")
	private void persistDMData()
	{
		final PropertyChangeSupport pcs = dh.getScope()
				.getPropertyChangeSupport();
		pcs.firePropertyChange(
				"DURINGDMFETCH", null, true);

		
		// The blocker is taken before the thread starts and released only by that thread, after
		// the false event fires, so operations wait for the whole load.
		ob.block();
		prepare2PersistDMData();
		new Thread()
		{

			@Override
			public void run()
			{
				executeRecieveDMNLoad();
				pcs.firePropertyChange("DURINGDMFETCH", 
						null, false);


				ob.unblock();
			}
			
		}.start();
		
		
	}


	private boolean executeRecieveDMNLoad()
	{
	

		setDMInterrupt(false);
		return true;
	}


	@SuppressWarnings("unused")
	private void showNoDM()
	{
		ResourceBundle rb = I18nProvider.bundle();
		final String mes =

		rb.getString("Error.NoDM");

		JOptionPane
				.showConfirmDialog(
						Platform.getMainWindow().getFrame(),
						mes,
						"",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE);
	}


	private boolean getDMDataBackgroundWhenAsk()
	{
		// Always returns false, so export never gets deep memory here. When disconnected, the user
		// is also shown a fading notice.
		if (!sm.isConnected())
		{
			// 告知用户在断机的情况下无法从示波器中获取深存储数据
			UIEvent.fadeBy("M.Utility.ExportWave.Confirm");
		}

		
		return false;
	}

	@Override
	public void rebootMachine()
	{
		// Only stops keeping and forbids deep memory; nothing is sent to the device here.
		ir.stopkeepNForbidDM();
		
	
	}
}
