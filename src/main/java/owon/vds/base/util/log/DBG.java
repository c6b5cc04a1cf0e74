package owon.vds.base.util.log;

/**
 * 调试输出. Debug and configuration lines are printed only when {@link #debug} is on
 * (the "debug" setting); errors and plain output are always printed.
 */
public class DBG {

	/** prints the debug and configuration lines */
	public static boolean debug = false;
	/** command log level, kept in the settings as "log_type" (0 = none) */
	public static int cmddebug = 0;

	/** configuration or command trace */
	public static void configln(Object o) {
		if (debug)
			System.out.println(o);
	}

	/** debug trace */
	public static void dbgln(Object o) {
		configln(o);
	}

	/** plain output line */
	public static void outprintln(Object o) {
		System.out.println(o);
	}

	/** error line */
	public static void errprintln(Object o) {
		System.err.println(o);
	}

	/** error line */
	public static void errorln(Object o) {
		errprintln(o);
	}

	/** severe fault (link lost, rescue failed) */
	public static void seversln(Object o) {
		System.err.println("SEVERE: " + o);
	}
}
