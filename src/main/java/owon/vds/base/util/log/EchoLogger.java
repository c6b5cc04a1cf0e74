/*
 * Logable that sends each message as an APPEND_TXT or APPEND_TXTLINE event through the shared
 * global property-change support, but only while on is true.
 */
package owon.vds.base.util.log;

import java.beans.PropertyChangeSupport;

import owon.vds.base.util.GlobalPropertyChangeManager;

public class EchoLogger implements Logable {

    public boolean on = true;
    private PropertyChangeSupport pcs = GlobalPropertyChangeManager.propertyChangeSupport;

    @Override
    public void log(Object msg) {
        // With a null old value, PropertyChangeSupport fires for any non-null text. A null msg
        // throws NullPointerException here.
        if (on)
            pcs.firePropertyChange("APPEND_TXT", null, msg.toString());
    }
    @Override
    public void logln(Object msg) {
        if (on)
            pcs.firePropertyChange("APPEND_TXTLINE", null, msg.toString());
    }
}
