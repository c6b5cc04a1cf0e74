/*
 * Per-channel tuning panel with one row for each channel, holding a label and a spinner, plus a
 * final row holding the label lb. spinValue holds the values that spinupdate copies into the
 * spinners, and setSpinValue replaces it and refreshes them. Storing, packing, input and output do
 * nothing at this level.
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

public abstract class DefaultAbsCMDType extends AbstractAdjustCMDType {
    protected CTextFieldSpinner[] spinner;
    protected JLabel lb;
    protected JLabel[] chLbl;
    /**
     * Fixed at construction from the channel count; spinValue, chLbl and spinner are all sized
     * from it.
     */
    int chlen ;
    protected int[] spinValue;
    
    public DefaultAbsCMDType(SmartTuneFunction td,int id){
        super(td,id);
        chlen = td.getChannelNumber();
        spinValue = new int[chlen];
    }

    @Override
    public void create(Container base) {
        
        
        FlowLayout f = new FlowLayout(FlowLayout.LEFT);
        JPanel rowPane[] = null;
        // One row per channel plus one extra row for lb.
        rowPane = new JPanel[chlen + 1];
        
        int rlen = rowPane.length;
        for(int i = 0;i < rlen;i++){
            rowPane[i] = new JPanel();
            rowPane[i].setPreferredSize(new Dimension(450, 40));
            rowPane[i].setLayout(f);
            base.add(rowPane[i]);
        }
        
        chLbl = new JLabel[chlen];
        spinner = new CTextFieldSpinner[chlen];
        int len = rowPane.length;
        // The i != len - 1 test stops before the last row. For example, with chlen 4, len is 5 and
        // only rows 0 to 3 get a spinner.
        for (int i = 0; i < len && i != len - 1; i++) {
            chLbl[i] = new JLabel("CH" + (i + 1));
            chLbl[i].setPreferredSize(new Dimension(75, 28));
            rowPane[i].add(chLbl[i]);
         
            spinner[i] = createSpinner(i);
            rowPane[i].add(spinner[i]);
        }
        
        lb = new JLabel();
        rowPane[rlen-1].add(lb);

    }

    @Override
    public void spinupdate() {
        
        // spinner is null until create has run, so calling this earlier throws
        // NullPointerException. spinValue must have at least chlen entries.
        for (int ch = 0; ch < chlen; ch++) {
            spinner[ch].setDefaultValue(spinValue[ch]);
        }
    }

    @Override
    public void spinstore() {
    }

    @Override
    public void packJob(ByteBuffer bbuf) {
    }
    
    @Override
    public void output(BufferedWriter bw) throws IOException{
        
    }
    
    @Override
    public void input(String pre,int v) throws IOException{
        
    }

    /**
     * The array is stored as given, not copied. spinupdate is called directly rather than through
     * contentUpdate, so the listening flag is not changed here.
     */
    public void setSpinValue(int[] value){
        this.spinValue = value;
        spinupdate();
    }

}
