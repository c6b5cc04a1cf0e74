/*
 * Dock page under the M.Math.Name content ID; each createPage call builds a new MathPane and wraps
 * it in a container whose back action returns to the page shown before.
 */
package owon.vds.mvp.page.math;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.uibase.widget.custom.LContainer;

/** The dock page of the math trace, FFT and XY mode. */
public class MathPage extends AbstractContentPage {
	public static final String Name = "M.Math.Name";

	public MathPage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		MathPane mp = new MathPane(this);
		return cp.createContainerWithBackWard(mp, this, beforeApply);
	}

	@Override
	public String getContentID() {
		return Name;
	}
}
