/*
 * Tune page for each channel's offset: an edited spinner for channel index 0 sends
 * ":DEB:CH1:OFFSet" with the value truncated to int.
 */
package owon.vds.app.tune;

public class ZeroCompensation extends DefaultAbsCMDType {

	public ZeroCompensation(SmartTuneFunction td) {
		super(td, 2);
	}

	@Override
	public String prekey() {
		return "$auto_self_cal zero_";
	}

	@Override
	public String toString() {

		return "Internal.CMDType.ZeroCompensation";
	}

	protected void spinnerValueChanged(int ch, double value) {
		String cmd = String.format(":DEB:CH%d:OFFSet %d", ch + 1, (int) value);
		td.apply(cmd);
	}

}
//end of file
