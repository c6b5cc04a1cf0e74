/*
 * Contract for a dock controller: it receives the extension group, a root window with
 * property-change support and a bottom toolbar panel, then toggles, quick-opens or hides dialogs
 * by name, and returns to home.
 */
package owon.vds.extension.other;

import java.awt.Window;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import owon.vds.extension.ExtensionGroup_CM;

public interface DockControl  {
    public void init(ExtensionGroup_CM cm);
    public void initialize(final Window root, final PropertyChangeSupport pcs, JComponent bottomTbarPanel);
    public void dockDlgOnOff();
    public void dockDialogQuickOpenHide(String name);
    public void dockDialog2HomePage();
}
