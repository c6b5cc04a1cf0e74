/*
 * An abstract AWT container that also carries the Localizable contract for its subclasses.
 */
package owon.vds.uibase.widget.custom;

import java.awt.Container;

import owon.vds.base.util.i18n.Localizable;

public abstract class LContainer extends Container implements Localizable {
}
