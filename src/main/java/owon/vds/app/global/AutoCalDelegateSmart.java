/*
 * Starts the instrument's self-calibration and cancels it, each time using the submitter returned
 * by SubmitorFactory.reInit(). The calibrate command is sent together with its progress query.
 * Each reported progress value goes to the observer, whose maximum is set to 100 first. The
 * completion callback ignores the function it receives and runs the optional done job. Cancelling
 * stops the progress run, sets calCancel and then runs the optional follow-up.
 */
package owon.vds.app.global;

import java.awt.Window;
import java.util.function.Consumer;
import java.util.function.Function;

import owon.vds.model.comm.AutoCalDelegate;
import owon.vds.model.global.ControlApps;
import owon.vds.uibase.dialog.ProgressObserver;

import vds.impl.SubmitorFactory;
import vds.impl.command.Submitable;

public class AutoCalDelegateSmart extends AutoCalDelegate {

    /**
     * @param wnd Window
     * @param ca 应用控制
     */
    public AutoCalDelegateSmart(Window wnd, ControlApps ca) {
	super(wnd, ca);
    }

    @Override
    public void autoCal(final ProgressObserver po,  final Runnable doneJob) {
        Submitable sb = SubmitorFactory.reInit();
        int max=100;
        po.setMaximum(max);
        sb.exeProgressAndQuerys(":CALibrate", ":CALibrate:PROGress?",new Consumer<Integer>() {
    	    
    	    @Override
    	    public void accept(Integer t) {
    		po.setValue(t);
    	    }
    	},new Consumer<Function<String,String>>() {
    	    
    	    @Override
    	    public void accept(Function<String,String> func) {
    		if(doneJob!=null) {
    		    doneJob.run();
    		}
    	    }
    	});
    }
    @Override
    public void cancel(Runnable afterCancel) {
        Submitable sb = SubmitorFactory.reInit();
        sb.exeProgressAndQuerysCancel(true);
        this.calCancel=true;
        if(afterCancel!=null) {
            afterCancel.run();
        }
    }
}
