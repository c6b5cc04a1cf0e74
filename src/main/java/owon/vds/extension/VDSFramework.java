package owon.vds.extension;

/**
 * The frame of the VDS functions: a function model (measure, XY, ...) offers its settings and results to the
 * program, and is told when the program loads and persists its settings.
 */
public interface VDSFramework {

	/** a function of the program that keeps its settings with the session's preferences. */
	interface FunctionModel extends ExtensionContract.Extension {
	}
}
