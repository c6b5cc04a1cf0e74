/*
 * Tuning item with id 8 that sends a coarse gain value for each channel as soon as its spinner
 * changes.
 */
package owon.vds.app.tune;

public class CoarseGain extends DefaultAbsCMDType {

    public CoarseGain(SmartTuneFunction td) {
        super(td, 8);
    }

    @Override
    public String prekey() {
        return "$auto_self_cal coarsegain_";
    }
    
    @Override
    public String toString() {
        return "Internal.CMDType.CoarseGain";
    }
    
    @Override
    protected void spinnerValueChanged(int ch, double value) {
        // ch is zero-based but the command numbers channels from 1, and the cast truncates. For
        // example, ch 1 with value 300.7 sends ":DEB:CH2:ZOOM 300".
        String cmd = String.format(":DEB:CH%d:ZOOM %d",ch + 1,(int)value);
        td.apply(cmd);
    }
}
