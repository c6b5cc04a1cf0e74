/*
 * Single-row tuning item with id 14 holding one spinner for a full-scale value that is not tied to
 * a channel. Every spinner edit immediately sends ":DEB:FULLscale n" through td. The update,
 * store, pack and I/O methods are empty, so the spinner gets a value only through setSpinValue.
 */
package owon.vds.app.tune;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.swing.JLabel;
import javax.swing.JPanel;

import owon.vds.uibase.widget.CTextFieldSpinner;

public class FullScale extends AbstractAdjustCMDType {
    protected CTextFieldSpinner spinner;
    protected JLabel fullscaleLbl;

    public FullScale(SmartTuneFunction td) {
        super(td, 14);
    }

    @Override
    public String prekey() {
        return "$auto_self_cal full_scale_";
    }

    @Override
    public void create(Container base) {
        FlowLayout f = new FlowLayout(FlowLayout.LEFT);
        JPanel rowPane = new JPanel();
        rowPane.setPreferredSize(new Dimension(450, 40));
        rowPane.setLayout(f);
        base.add(rowPane);

        fullscaleLbl = new JLabel("FullScale");
        fullscaleLbl.setPreferredSize(new Dimension(75, 28));
        rowPane.add(fullscaleLbl);

        // Channel 0 is passed only because createSpinner needs one; spinnerValueChanged ignores
        // ch.
        spinner = createSpinner(0);
        rowPane.add(spinner);
    }

    @Override
    public void spinupdate() {

    }

    @Override
    public void spinstore() {
    }

    @Override
    public void packJob(ByteBuffer bbuf) {
    }

    @Override
    public void output(BufferedWriter bw) throws IOException {

    }

    @Override
    public void input(String pre, int v) throws IOException {

    }

    @Override
    public String toString() {
        return "Internal.CMDType.FullScale";
    }

    /**
     * Valid only after create, since spinner is null before then.
     */
    public void setSpinValue(int value) {
        spinner.setDefaultValue(value);
    }
    @Override
    protected void spinnerValueChanged(int ch, double value) {
        // The cast truncates: 1234.9 sends ":DEB:FULLscale 1234".
        String cmd = String.format(":DEB:FULLscale %d",(int)value);
        td.apply(cmd);
    }
}
