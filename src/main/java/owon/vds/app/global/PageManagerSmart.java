/*
 * Supplies customised trigger, utility and display pages through anonymous subclasses. The trigger
 * pane is wired with the standard channel-selection and trigger-mode listeners. The utility pane
 * answers auto-calibration requests through AutoCalDelegateSmart. The display page builds a
 * DisplayPaneSmart, which adds the extra tuning controls. ExtensionGroup_CMSmart creates this
 * manager, so these are the pages its dock control uses.
 */
package owon.vds.app.global;

import instr.context.scope.IScopeTrigger;

import java.awt.event.ItemListener;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.TriggerPage;
import owon.vds.mvp.page.display.DisplayPage;
import owon.vds.mvp.page.display.DisplayPane;
import owon.vds.mvp.page.function.PageManager;
import owon.vds.mvp.page.function.UtilityPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.mvp.pane.function.UtilityPane;
import owon.vds.mvp.view.trigger.ChannelSelectItemListner;
import owon.vds.mvp.view.trigger.ChannelSelectionPane;
import owon.vds.mvp.view.trigger.TrgModeItemListener;
import owon.vds.mvp.view.trigger.TriggerPane;

public class PageManagerSmart extends PageManager {

    public PageManagerSmart(ExtensionGroup_CM cm) {
	super(cm);
    }

    @Override
    protected TriggerPage createTriggerPage(ExtensionGroup_CM cm) {
	return new TriggerPage(cm) {

	    @Override
	    protected TriggerPane createTriggerPane(ContentPane gcp) {
		return new TriggerPane(this) {

		    // Both listener factories return the base implementations, built from the pane and
		    // trigger context they receive.
		    @Override
		    protected ChannelSelectItemListner createChannelSelectItemListner(TriggerPane tp,
			    IScopeTrigger tc) {
			return new ChannelSelectItemListner(tp, tc);
		    }

		    @Override
		    protected ItemListener createTrgModeItemListener(TriggerPane trp, IScopeTrigger tc,
			    ChannelSelectionPane chlp) {
			return new TrgModeItemListener(trp, tc, chlp);
		    }

		};
	    }
	};
    }

    @Override
    protected UtilityPage createUtilityPage(ExtensionGroup_CM cm) {
	return new UtilityPage(cm) {

	    @Override
	    protected UtilityPane createUtilityPane(ContentPane contentPane) {
		return new UtilityPane(contentPane, this) {

		    @Override
		    protected void askAutoCal() {
			// Builds a new delegate on each request from the main window and this page's
			// ControlApps, then calls its askAutoCalibration.
			new AutoCalDelegateSmart(mw.getWindow(), getControlApps()).askAutoCalibration();
		    }
		};
	    }
	};
    }

    @Override
    protected DisplayPage createDisplayPage(ExtensionGroup_CM cm) {
	return new DisplayPage(cm) {

	    @Override
	    protected DisplayPane createDisplayPane(ContentPane dcp) {
	    	return new DisplayPaneSmart(this);
	    }

	};
    }
}
