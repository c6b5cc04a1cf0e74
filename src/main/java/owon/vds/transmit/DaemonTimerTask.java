/*
 * Holds one delayed job: reset records the current time, job and delay, and oncheck runs the job
 * once more than that many milliseconds have passed. The job then runs again on every later
 * oncheck until rewind disarms it.
 */
package owon.vds.transmit;

public class DaemonTimerTask {
	
	private long holdt;
	private long startt;
	private Runnable holdjob;

	public DaemonTimerTask() {
		holdt = -1;
		startt = -1;
	}
	
	public void oncheck() {
		if (holdt < 0 || startt < 0) return;
		long c = System.currentTimeMillis();
		if (c - startt > holdt) {
			holdjob.run();
		}
	}

	public void rewind() {
		holdt = -1;
		startt = -1;
	}

	public void reset(Runnable r, int ms) {
		startt = System.currentTimeMillis();
		holdjob = r;
		holdt = ms;
	}
	
}
