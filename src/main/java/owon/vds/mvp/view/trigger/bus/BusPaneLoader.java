/*
 * Abstract base for the bus trigger panes. It holds the owning BusPane, routes localizeSelf to
 * localize with the current bundle, and gives subclasses the pane's trigger set and trigger
 * control; each subclass must supply loadTrigger and fireProperty.
 */
package owon.vds.mvp.view.trigger.bus;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.ITriggerSet;

import java.beans.PropertyChangeEvent;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.uibase.pane.dock.widget.GroupPane;

public abstract class BusPaneLoader extends GroupPane implements Localizable {
    protected BusPane bp;
    protected int source;

    public BusPaneLoader(BusPane bp) {
        this.bp = bp;
    }

    public abstract void loadTrigger(int source);

    public void localizeSelf() {
        localize(I18nProvider.bundle());
    }

    /**
     * Does nothing by default; subclasses override it to refresh their widgets.
     */
    public void updatePane() {
    }

    protected ITriggerSet getTriggerSet() {
        return bp.getTriggerSet();
    }

    protected IScopeTrigger getTriggerControl() {
        return bp.getTriggerControl();
    }

    public abstract void fireProperty(PropertyChangeEvent evt);
}
