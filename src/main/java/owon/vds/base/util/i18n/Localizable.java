/*
 * Interface for objects that update their displayed text from a given ResourceBundle.
 */
package owon.vds.base.util.i18n;

import java.util.ResourceBundle;

public interface Localizable {


	public void localize(ResourceBundle rb);
}
