/*
 * Callbacks for an owner of a combo box: selection, removal, and after removal.
 */
package owon.vds.uibase.widget;

public interface ComboBoxOwner<T> {
    void selected(T item);

    void removeOwnedComboBox();

    void afterRemoved();
}
