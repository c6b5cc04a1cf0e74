/*
 * Content page for the function generator. It builds an FGenPane bound to itself and forwards each
 * value the pane commits to the standard wave the generator currently has selected, wrapping the
 * BigDecimal in its unit type. Choosing a wave type is passed to the generator. Because
 * getSelection asks the generator afresh on every call, commits made after onSelect reach the
 * newly selected wave.
 */
package owon.vds.mvp.page.fgen;

import instr.context.fgen.Frequency;
import instr.context.fgen.IFGen;
import instr.context.fgen.IStandardWave;
import instr.context.fgen.Percent;
import instr.context.fgen.Voltage;

import java.math.BigDecimal;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.uibase.widget.custom.LContainer;

public class FGenPage extends AbstractContentPage  {
    public static final String Name = "M.FGEN.Name";
    private IFGen fgen;

    public FGenPage(ExtensionGroup_CM cm) {
        super(cm);
        // The generator is fetched once here; the selected wave is looked up on each commit
        // instead.
        fgen = cm.getFGen();
    }

    @Override
    public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
        final FGenPane sp = new FGenPane(this);
        return cp.createContainerWithBackWard(sp, this, beforeApply);
    }

    @Override
    public String getContentID() {
        return Name;
    }

    @Override
    public void beforeLeave() {
        ;
    }

    @Override
    public boolean canLeave() {return true;}

    public void onCommitFreq(BigDecimal v) {
        getSelection().setFrequency(new Frequency(v));
    }

    public void onCommitAmp(BigDecimal v) {
        getSelection().setAmplitude(new Voltage(v));
    }

    public void onCommitOffset(BigDecimal v) {
        getSelection().setOffset(new Voltage(v));
    }

    public IStandardWave getSelection() {
        return fgen.getSelectStandardWave();
    }

    /**
     * One shared percent field serves two settings: symmetry for Ramp and duty cycle for Pulse.
     * Any other type ignores the value.
     */
    public void onCommitPercent(BigDecimal v) {
        IStandardWave selection = getSelection();
        IStandardWave.StandardWaveType type = selection.getType();
        switch (type) {
            case Ramp:
                IStandardWave.IRampWave r = (IStandardWave.IRampWave) selection;
                r.setSymmetry(new Percent(v));
                break;
            case Pulse:
                IStandardWave.IPulseWave p = (IStandardWave.IPulseWave) selection;
                p.setDutyCycle(new Percent(v));
            default:
                break;
        }
    }

    public void onSelect(IStandardWave.StandardWaveType type) {
        this.fgen.setSelection(type);
    }
}
