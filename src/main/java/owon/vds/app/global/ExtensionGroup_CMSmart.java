/*
 * Creates one dock control lazily on first request and returns the same instance afterwards. That
 * dock control builds its page manager as a PageManagerSmart bound to this group, so the
 * customised pages are the ones it shows.
 */
package owon.vds.app.global;

import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.other.DockControl;
import owon.vds.model.global.ControlApps;
import owon.vds.model.pref.Config;
import owon.vds.mvp.page.function.PageManager;
import owon.vds.mvp.pane.dock.DefaultDockControl;

public class ExtensionGroup_CMSmart extends ExtensionGroup_CM {

	private DockControl dc;

	public ExtensionGroup_CMSmart(Config conf, Engine_DH dh, ControlApps ca) {
		super(conf, dh, ca);
	}

	@Override
	public DockControl getDockControl() {
		if (dc==null)
		dc = new DefaultDockControl() {

			@Override
			protected PageManager createPageManager() {
				return new PageManagerSmart(ExtensionGroup_CMSmart.this);
			};

		};
		return dc;
	}
	
}
