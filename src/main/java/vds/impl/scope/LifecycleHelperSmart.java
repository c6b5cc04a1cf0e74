/*
 * Drives the scope's lifecycle by turning run, stop, autoset and handshake requests into commands
 * or detail syncs on the wrapped Scope_CC. It listens on that object's PropertyChangeSupport so
 * that a RESYNC_ALL change triggers a detail resync. Commands and autoset use a Submitable freshly
 * reinitialized by SubmitorFactory each time, while pass/fail sync uses getSubmitable.
 */
package vds.impl.scope;

import instr.context.scope.ISysControl;
import instr.context.scope.delegate.LifecycleHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import owon.vds.base.util.ICommunicateManager;

import vds.impl.SubmitorFactory;
import vds.impl.command.ScopeCommandHandler;
import vds.impl.command.Submitable;

public class LifecycleHelperSmart implements LifecycleHelper {

	private Scope_CC cc;
	private PropertyChangeSupport pcs;
	private CoroperateFunctions cf = new CoroperateFunctions(this);  
	
	public LifecycleHelperSmart(Scope_CC cc) {
		this.cc = cc;
		this.pcs = cc.getPropertyChangeSupport();
		pcs.addPropertyChangeListener(new PropertyChangeListener() {		
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String name = evt.getPropertyName();
				// Only the RESYNC_ALL name acts; every other property change is ignored.
				if (name.equals("RESYNC_ALL")) {
					syncDetail(new Runnable() {//not init !
						@Override
						public void run() {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}
	
	public boolean shakehand(ICommunicateManager sm) {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Posted on the default bus before initDetail, so subscribers see the Detect stage, shown
		// as Match, before detail state is initialized; the method returns true in every case.
		EventBusUtil.defaultPost(new ConnectEvent(ConnectEvent.ConnectType.Detect));
		
		initDetail();
		return true;
	}
	
	public void rebootMachine(ICommunicateManager sm) {
	}
	
	
	@Override
	public void invokeLater_Autoset(Consumer<Integer> progressHandler, Runnable doneJob) {
		cc.getScopeTrigger().setSweep(0);
		Submitable sb = SubmitorFactory.reInit();
		// first half of the progress is the autoset, second half the re-query
		sb.exeProgressAndQuerys(":AUToset", ":AUToset:PROGress?", new Consumer<Integer>() {
			@Override
			public void accept(Integer t) {
				// Integer division halves the autoset progress: 60 reports 30, and 100 reports 50.
				progressHandler.accept(t/2);
			}
		},new Consumer<Function<String, String>>() {
			@Override
			public void accept(Function<String, String> t) {
				final ScopeCommandHandler scopeCommandHandler = cc.getScopeCommandHandler();
				scopeCommandHandler.queryAll(t, new Consumer<Integer>() {
					@Override
					public void accept(Integer t) {
						// Query progress fills the upper half, so 40 reports 50+20 = 70; doneJob,
						// if non-null, runs only after queryAll returns.
						progressHandler.accept(50+t/2);
					}
				});
				if (doneJob!=null)
					doneJob.run();
			}
		});
	}
	
	@Override
	public void doSyncFactorySet2Machine(BooleanSupplier machine_ready_supplier) {
		cf.doSyncFactorySet2Machine(SubmitorFactory.reInit(),cc,machine_ready_supplier);
	}
	
	protected void command(String cmd) {
		Submitable sbm = SubmitorFactory.reInit();
		sbm.command(cmd);
	}
	
	public void sync_pf(int pf) {
		ISysControl sys = cc.getSysControl();
		// Returns early unless the sync output mode equals the PassFailOut ordinal.
		if (sys.getSyncOutput()!= ISysControl.OutputMode.PassFailOut.ordinal()) {
			return;
		}
		SubmitorFactory.getSubmitable().sync_pf(pf);
	}
	
	
	protected void syncDetail(Runnable r) {
		cc.syncDetail();
	}
	
	@Override
	public void initDetail() {
		cc.initDetail();
	}

	private void status() {
		int sweep = cc.getScopeTrigger().getSweep();
		switch (sweep) {
		default:
			break;
		}
	}
	
	@Override
	public void run() {
		int sweep = cc.getScopeTrigger().getSweep();
		System.err.println("run in "+sweep);
		// A sweep value of 2 is reset to 0 through c_setSweep before :RUN is sent; any other value
		// is left as is.
		switch (sweep) {
		case 2:
			cc.getScopeTrigger().c_setSweep(0);
			break;
		default:
			break;
		}
		command(":RUN");
	}

	@Override
	public void stop() {
		command(":STOP");
	}
	
}
