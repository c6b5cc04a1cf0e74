package owon.vds.app.machine;

/**
 * Ordinals are stored as save IDs, so add new models only at the end and never reorder.
 */
public enum Machine {
	VDS2062,
	VDS3102, 		// VDS3102: also compatible with VDS6102
	VDS3104, 		// VDS3104: also compatible with VDS6104
	VDS2064,
	VDS6202,
	YZS6102,
	YZS6104,
	VDS6024,
	VDS6022,
	;
}
