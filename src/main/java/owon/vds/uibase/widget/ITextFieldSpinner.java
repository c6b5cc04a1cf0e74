/*
 * Receives the new value, in base units, from CTextFieldSpinner when it changes.
 */
package owon.vds.uibase.widget;

public interface ITextFieldSpinner {
    void valueChanged(double dval);
}
