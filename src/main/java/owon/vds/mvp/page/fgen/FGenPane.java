/*
 * Swing form that shows and edits the function generator's selected standard wave. It has a type
 * combo box, frequency, amplitude and offset fields each with a unit combo box and tip label, and
 * a percent row shown only for Ramp or Pulse. Edits reach FGenPage by two paths:
 * DigitDocumentFilter runs a commit method once the field text parses, and each unit box recommits
 * its field on selection. The listening flag gates all of these. loadStandardWaveform clears it
 * while filling the fields, so its own setText and setSelectedIndex calls are not echoed back as
 * commits.
 */
package owon.vds.mvp.page.fgen;

import instr.context.fgen.IStandardWave;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;

import javax.swing.JTextField;

import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.pane.dock.widget.ItemPane;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;
import owon.vds.uibase.widget.custom.HCLabel;

public class FGenPane extends FunctionPanel implements ActionListener {
    /**
     * Multipliers into hertz, indexed by the frequency unit box: "2.5" with kHz (index 1) gives
     * 2.5E+3, i.e. 2500 Hz.
     */
    public static final int[] HzRates = {1, 1000, 1000000};
    /**
     * Indexed by the amplitude and offset unit boxes: "250" with mV gives 0.25 V.
     */
    public static final BigDecimal[] VoltRates = {BigDecimal.valueOf(1), BigDecimal.valueOf(0.001)};
    public static final String[] HZs_0kM = {"Hz", "kHz", "MHz"};
    public static final String[] Volts_VmV = {"V", "mV"};
    private static final int JTEXTFIELD_COLUMNS = 8;

    private ItemPane ip_percent;
    private ItemPane ip_percentTip;

    /**
     * Gate for every listener in the pane. It is false during construction until the first
     * loadStandardWaveform finishes, and false again during each later reload.
     */
    private boolean listening = false;
    private CComboBox standard_cbb;

    private CLabel lbl_percent;
    private JTextField tf_freq;
    private JTextField tf_amp;
    private JTextField tf_offset;
    private JTextField tf_percent;

    private CLabel lbl_freqTip;
    private CLabel lbl_ampTip;
    private CLabel lbl_offsetTip;
    private CLabel lbl_percentTip;

    private CComboBox ccb_freq;
    private CComboBox ccb_amp;
    private CComboBox ccb_offset;
    private FGenPage fgp;

    private CCheckBox outputOption;

    public FGenPane(FGenPage sp) {
        this.fgp = sp;
        this.ncgp();

        this.nrip();
        this.nlbl("M.FGEN.type");
        standard_cbb = nccb(IStandardWave.StandardWaveType.values());
        standard_cbb.addItemListener(new SelectedItemListener() {
            @Override
            public void onSelected(int selection) {
                if (!listening) {
                    return;
                }
                // The box was filled from StandardWaveType.values() in order, so the index maps
                // straight back to the type.
                final IStandardWave.StandardWaveType type = IStandardWave.StandardWaveType.values()[selection];
                sp.onSelect(type);
                // Refills the fields from the newly selected wave so they show its values rather
                // than the previous wave's.
                FGenPane.this.loadStandardWaveform(sp.getSelection());
            }
        });

        this.nrip();
        this.nlbl("M.FGEN.freq");
        this.tf_freq = this.ntf("");
        this.tf_freq.setColumns(JTEXTFIELD_COLUMNS);
        this.ccb_freq = this.nccb(HZs_0kM);
        this.ccb_freq.addItemListener(new SelectedItemListener() {
            @Override
            public void onSelected(int selection) {
                if (!listening) {
                    return;
                }
                // A unit change recommits the unchanged number: "5" switched from Hz to kHz sends
                // 5E+3 Hz.
                onCommitFreq();
            }
        });

        this.nrip();
        this.lbl_freqTip = new CLabel();
        ip.add(lbl_freqTip);

        this.nrip();
        this.nlbl("M.FGEN.amp");
        this.tf_amp = this.ntf("");
        this.tf_amp.setColumns(JTEXTFIELD_COLUMNS);
        this.ccb_amp = this.nccb(Volts_VmV);
        this.ccb_amp.addItemListener(new SelectedItemListener() {
            @Override
            public void onSelected(int selection) {
                if (!listening) {
                    return;
                }
                onCommitAmp();
            }
        });

        this.nrip();
        this.lbl_ampTip = new CLabel();
        ip.add(lbl_ampTip);

        this.nrip();
        this.nlbl("M.FGEN.offset");
        this.tf_offset = this.ntf("");
        this.tf_offset.setColumns(JTEXTFIELD_COLUMNS);
        this.ccb_offset = this.nccb(Volts_VmV);
        this.ccb_offset.addItemListener(new SelectedItemListener() {
            @Override
            public void onSelected(int selection) {
                if (!listening) {
                    return;
                }
                onCommitOffset();
            }
        });

        this.nrip();
        this.lbl_offsetTip = new CLabel();
        ip.add(lbl_offsetTip);

        // Kept so updatePercent can hide this row and its tip row for types without a percent
        // setting.
        this.ip_percent = this.nrip();
        lbl_percent = this.nlbl("M.FGEN.symm");
        this.tf_percent = this.ntf("");
        this.tf_percent.setColumns(JTEXTFIELD_COLUMNS);
        this.nlblt("%");
        this.ip_percentTip = this.nrip();
        this.lbl_percentTip = new CLabel();
        ip_percentTip.add(lbl_percentTip);

        // The output checkbox and warning exist only in this mode, and outputOption stays null
        // otherwise. Every later use of it checks the same condition or only compares it by
        // reference.
        if (sp.getControlManager().bothFgenAndExt()) {
            this.ncgp();
            this.nrip();
            this.nlbl("M.FGEN.output");
            this.outputOption = ncb("Label.OnOff");
            outputOptionSelect();
            this.nrip();
            HCLabel hcl = this.nlbld("M.FGEN.warning");
            hcl.setEditable(false);
            hcl.setPreferredSize(new Dimension(250, 120));
        }

        // Runs before loadStandardWaveform sets listening, so the item event this fires is ignored
        // rather than re-selecting the type.
        this.standard_cbb.setSelectedIndex(sp.getSelection().getType().ordinal());
        this.loadStandardWaveform(sp.getSelection());

        // Filters are attached after the fields are first filled, so the initial setText calls
        // reach no committer.
        this.addDigitDocumentFilter(tf_freq, this::onCommitFreq);
        this.addDigitDocumentFilter(tf_amp, this::onCommitAmp);
        this.addDigitDocumentFilter(tf_offset, this::onCommitOffset);
        this.addDigitDocumentFilter(tf_percent, this::onCommitPercent);
        this.localizeSelf();

        // Must come last: it registers the checkbox and sets listening, opening every gate.
        this.addListeners();
    }

    private void outputOptionSelect() {
        if (fgp.getControlManager().bothFgenAndExt()) {
            // A value of 1 means the output is on; any other value shows the box unchecked.
            int sel = fgp.getControlManager().getUtilityControl().getFgenExtTrigSelect();
            if (sel == 1) {
                outputOption.setSelected(true);
            } else {
                outputOption.setSelected(false);
            }
        }
    }

    protected void addListeners() {
        if (fgp.getControlManager().bothFgenAndExt()) {
            outputOption.addActionListener(this);
        }
        listening = true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!listening) {
            return;
        }
        if (e.getSource() == outputOption) {
            boolean b = outputOption.isSelected();
            if (b) {
                fgp.getControlManager().getUtilityControl().setFgenExtTrigSelect(1);
            } else {
                fgp.getControlManager().getUtilityControl().setFgenExtTrigSelect(0);
            }
            // Announces the changed output setting; propertyChange answers this name by re-reading
            // the setting into the checkbox.
            fgp.firePropertyChange("MULT_FGEN_EXT", null, null);
            return;
        }
    }

    private BigDecimal composeValue(JTextField tf, int rate) {
        return composeValue(tf, new BigDecimal(rate));
    }

    /**
     * The text must parse after the comma swap; an empty field or a lone "-" makes new BigDecimal
     * throw NumberFormatException. stripTrailingZeros may yield exponent form, e.g. 1.5 × 1000
     * gives 1.5E+3.
     */
    private BigDecimal composeValue(JTextField tf, BigDecimal rate) {
        String text = tf.getText().replace(",",".");
        return new BigDecimal(text).multiply(rate).stripTrailingZeros();
    }

    private void onCommitFreq() {
        if (!listening) {
            return;
        }
        this.fgp.onCommitFreq(composeValue(tf_freq, HzRates[ccb_freq.getSelectedIndex()]));
    }

    private void onCommitAmp() {
        if (!listening) {
            return;
        }
        this.fgp.onCommitAmp(composeValue(tf_amp, VoltRates[ccb_amp.getSelectedIndex()]));
    }

    private void onCommitOffset() {
        if (!listening) {
            return;
        }
        this.fgp.onCommitOffset(composeValue(tf_offset, VoltRates[ccb_offset.getSelectedIndex()]));
    }

    private void onCommitPercent() {
        if (!listening) {
            return;
        }
        // Percent values have no unit, so the rate is 1.
        this.fgp.onCommitPercent(composeValue(tf_percent, 1));
    }

    private void addDigitDocumentFilter(JTextField tf, Runnable commiter) {
        tf.getDocument().addDocumentListener(new DigitDocumentFilter(tf, commiter));
    }

    private void loadStandardWaveform(IStandardWave wf) {
        // Cleared first so the setText and setSelectedIndex calls below trigger neither the
        // document filters nor the unit boxes' commits.
        listening = false;

        tf_freq.setText(wf.getFrequency().getNum());
        tf_amp.setText(wf.getAmplitude().getNum());
        tf_offset.setText(wf.getOffset().getNum());
        // getUnit values are used directly as indices into the unit boxes.
        ccb_freq.setSelectedIndex(wf.getFrequency().getUnit());
        ccb_amp.setSelectedIndex(wf.getAmplitude().getUnit());
        ccb_offset.setSelectedIndex(wf.getOffset().getUnit());
        lbl_freqTip.setText("(" + wf.getFreqTip() + ")");
        lbl_ampTip.setText("(" + wf.getAmpTip() + ")");
        lbl_offsetTip.setText("(" + wf.getOffsetTip() + ")");

        IStandardWave.StandardWaveType type = wf.getType();
        // Sine and Square leave the old percent text in place; updatePercent hides the row
        // instead.
        switch (type) {
            case Ramp:
                tf_percent.setText(((IStandardWave.IRampWave) wf).getSymmetry().getNum());
                lbl_percentTip.setText("(" + wf.getPercentTip() + ")");
                break;
            case Pulse:
                tf_percent.setText(((IStandardWave.IPulseWave) wf).getDutyCycle().getNum());
                lbl_percentTip.setText("(" + wf.getPercentTip() + ")");
                break;
            default:
                break;
        }
        updatePercent(wf);
        listening = true;
    }

    private void updatePercent(IStandardWave wf) {
        IStandardWave.StandardWaveType type = wf.getType();
        boolean showPercent = false;
        switch (type) {
            case Ramp:
                showPercent = true;
                // The label's name is switched to the matching key before localizeSelf refreshes
                // the texts, so one row reads as symmetry or duty cycle.
                lbl_percent.setName("M.FGEN.symm");
                localizeSelf();
                break;
            case Pulse:
                showPercent = true;
                lbl_percent.setName("M.FGEN.dutycycle");
                localizeSelf();
                break;
            case Sine:
            case Square:
                showPercent = false;
                break;
            // Other types keep showPercent false, hiding both percent rows.
            default:
                break;
        }
        ip_percent.setVisible(showPercent);
        ip_percentTip.setVisible(showPercent);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("MULT_FGEN_EXT")) {
            outputOptionSelect();
        }
    }
}
