/*
 * Creates a number spinner whose text field parses and formats through a LineNumberFormatter built
 * from the same SpinnerNumberModel, installed as the field's formatter factory.
 */
package owon.vds.uibase.widget;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;

public class CNumberSpinner extends JSpinner {

    public CNumberSpinner(SpinnerNumberModel model) {
        super(model);
        NumberEditor ne = (JSpinner.NumberEditor) getEditor();
        JFormattedTextField ftf = ne.getTextField();
        ftf.setFormatterFactory(new DefaultFormatterFactory(new LineNumberFormatter(model)));
    }
}
