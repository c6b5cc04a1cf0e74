/*
 * Interface for anything that supplies the ResourceBundle used to localize text.
 */
package owon.vds.base.util.i18n;

import java.util.ResourceBundle;

public interface ResourceBundleProvider {

	public ResourceBundle bundle();
}
