/*
 * Tune page for each channel's step value: an edited spinner for channel index 0 sends
 * ":DEB:CH1:STEP" with the value truncated to int.
 */
package owon.vds.app.tune;

public class ZeroAmplitude extends DefaultAbsCMDType {

	public ZeroAmplitude(SmartTuneFunction td) {
		super(td, 1);
	}

	@Override
	public String prekey() {
		return "$auto_self_cal step_";
	}

	@Override
	public String toString() {
		return "Internal.CMDType.ZeroAmplitude";
	}

	protected void spinnerValueChanged(int ch, double value) {
		String cmd = String.format(":DEB:CH%d:STEP %d", ch + 1, (int) value);
		td.apply(cmd);
	}

}
//end of file
