/*
 * Base for tuning items that edit integer values per channel. It keeps the index passed through
 * IndexSelectable in selectCHidx and builds spinners whose edits call spinnerValueChanged with the
 * channel they were built for. Subclasses override that hook to send commands to the instrument.
 */
package owon.vds.app.tune;

import java.awt.Dimension;

import owon.vds.uibase.widget.CTextFieldSpinner;
import owon.vds.uibase.widget.ITextFieldSpinner;

public abstract class AbstractAdjustCMDType extends SimpleAdjustCMDType implements Packable,IndexSelectable{
    protected int selectCHidx = 0;
    public AbstractAdjustCMDType(ITuneFunction td,int id) {
        super(td, id);
    }

    @Override
    public void setSelectIndex(int idx) {
        selectCHidx = idx;
    }

    /**
     * Each spinner captures ch, so its callback reports its own channel. Values are integers from
     * 0 to 65536 in steps of 1, defaulting to 0.
     */
    protected CTextFieldSpinner createSpinner(final int ch){
        CTextFieldSpinner cspiner = new CTextFieldSpinner(new ITextFieldSpinner(){
            @Override
            public void valueChanged(double value) {
                spinnerValueChanged(ch, value);
            }
        }, CTextFieldSpinner.TYPE_INT);
        cspiner.setLimit(0, 65536);
        cspiner.setMinStep(1);
        cspiner.setDefaultValue(0);
        cspiner.setSpinSize(new Dimension(100,30));
        return cspiner;
    }
    
    /**
     * Empty here, so spinner edits have no effect unless a subclass overrides this.
     */
    protected void spinnerValueChanged(int ch, double value) {
        
    }
}
