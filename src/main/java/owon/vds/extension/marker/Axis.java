package owon.vds.extension.marker;

/** the axis a pair of cursors measures along. */
public enum Axis {
	/** two vertical lines: time (or frequency) difference. */
	X,
	/** two horizontal lines: voltage (or level) difference. */
	Y;
}
