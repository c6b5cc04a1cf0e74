/*
 * Base for protocol decode panes, holding the owning DecodePane. It applies the current bundle
 * through localizeSelf. Subclasses override updatePane and getBusControl, whose defaults do
 * nothing or return null, and must handle property events.
 */
package owon.vds.mvp.page.decode;

import instr.context.scope.decode.IBusControl;

import java.beans.PropertyChangeEvent;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.uibase.pane.dock.widget.GroupPane;

public abstract class ProtocolLoaderPane extends GroupPane implements Localizable {
	protected DecodePane dp;
	protected int source;
	
	public ProtocolLoaderPane(DecodePane dp) {
		this.dp = dp;
		
	}
	
	public void localizeSelf() {
		localize(I18nProvider.bundle());
	}
	
	public void updatePane() {
		
	}
	
	
	public IBusControl getBusControl() {
		return null;
	}
	
	public DecodePane getDecodePane() {
		return dp;
	}
	
	public abstract void fireProperty(PropertyChangeEvent evt);
	
}
