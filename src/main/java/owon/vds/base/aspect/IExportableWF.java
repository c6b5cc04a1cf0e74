/*
 * Read access to a waveform's samples as volts, its labels and its on state.
 */
package owon.vds.base.aspect;

public interface IExportableWF {
	public int getDatalen();
	public double voltAt(int idx);
	public String getFreqLabel();
	public boolean isOn();
	public String getChannelLabel();
}
//end of file
