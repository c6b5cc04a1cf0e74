/*
 * Drives a Flow whose tryGet pulls measurement data through gdr.fetch. Fetch failures are printed,
 * passed to an optional failure consumer and followed by a short pause. m_startGet switches the
 * runtime's keep-get flag on, m_reInit runs the sync-and-get runner set through setSyncGetRunner,
 * and timeTask arms the owned DaemonTimerTask.
 */
package owon.vds.transmit;

import instr.context.scope.IScope;
import instr.context.scope.IScopeMeasurement;

import java.util.function.Consumer;

import owon.vds.transmit.job.Flow;
import owon.vds.transmit.job.FlowDelegate;
import owon.vds.transmit.job.JobQueueDispatcher;

public class InfiniteDaemon extends Flow {

	public int longWait;
	public int midWait;
	IScope cc;
	IRuntime ir;
	public Runnable m_startGet = new Runnable() {
		@Override
		public String toString() {
			return "m_startGet";
		}
		@Override
		public void run() {
			ir.setKeepGet(true);
		}
	};

	Consumer<Exception> con;
	private IScopeMeasurement gdr;
	private Runnable sync_and_get;
	/**
	 * Checks for null at run time, so it can be queued before setSyncGetRunner is called and then
	 * does nothing.
	 */
	private Runnable m_reInit = new Runnable() {
		@Override
		public void run() {
			if (sync_and_get != null)
				sync_and_get.run();
		}
	};
	private DaemonTimerTask dt;

	public InfiniteDaemon(JobQueueDispatcher df, IScope cc, IScopeMeasurement gdr, IRuntime ir, FlowDelegate fd) {
		super(df, fd);
		
		this.dt = new DaemonTimerTask();
		this.ir = ir;
		this.cc = cc;
		this.gdr = gdr;
		this.midWait = 50;
		this.longWait = 1000;
	}
	
	public void setSyncGetRunner(Runnable sync_and_get) {
		this.sync_and_get = sync_and_get;
	}
	private void reInit() {
		addMission(m_reInit);
	}
	

	/**
	 * Exceptions from fetch are absorbed here. After logging and notifying the consumer, the
	 * thread sleeps midWait ms (50 by default) before returning, which delays the caller's next
	 * call.
	 */
	@Override
	protected void tryGet() throws InterruptedException {
		try {
			gdr.fetch();
		} catch (Exception e) {
			System.err.println(e.getMessage());
			if (con != null) {
				con.accept(e);
			}
			
			Thread.sleep(midWait);
		}
	}
	
	/**
	 * Replaces any job already armed. The job fires only when something calls oncheck on the task
	 * from getDaemonTimerTask.
	 */
	public void timeTask(Runnable r, int ms) {
		dt.reset(r, ms);
	}
	
	public DaemonTimerTask getDaemonTimerTask() {
		return dt;
	}

	public void setOnFail(Consumer<Exception> con) {
		this.con = con;
	}
}
