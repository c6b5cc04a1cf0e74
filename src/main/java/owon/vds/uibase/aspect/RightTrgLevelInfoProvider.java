/*
 * Supplies two drawing flags and two waveform index queries for trigger-level drawing.
 */
package owon.vds.uibase.aspect;

public interface RightTrgLevelInfoProvider {
	boolean isDrawArrow();
	int getChannelSelectWFidx();
	int getScreenSelectWFidx();
	boolean shouldLine();

}
