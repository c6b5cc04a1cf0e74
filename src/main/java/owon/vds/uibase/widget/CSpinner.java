/*
 * Creates a spinner whose editor commits each valid edit to the model at once, instead of waiting
 * for Enter or focus loss.
 */
package owon.vds.uibase.widget;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.text.DefaultFormatter;

public class CSpinner extends JSpinner {

    public CSpinner(SpinnerModel model) {
        super(model);
        DefaultEditor ne = (JSpinner.DefaultEditor) getEditor();
        JFormattedTextField ftf = ne.getTextField();
        DefaultFormatter df = (DefaultFormatter) ftf.getFormatter();
        df.setCommitsOnValidEdit(true);
    }
}
