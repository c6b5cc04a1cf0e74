package owon.vds.mvp.page.marker;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.uibase.widget.custom.LContainer;

/** The dock page of the cursors: time domain and FFT cursors on/off, and the channel of the time Y cursors. */
public class CursorPage extends AbstractContentPage {
	public static final String Name = "M.Cursor.Name";

	public CursorPage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		CursorPane p = new CursorPane(this);
		return cp.createContainerWithBackWard(p, this, beforeApply);
	}

	@Override
	public String getContentID() {
		return Name;
	}

	public MarkerPresenter getMarkerPresenter() {
		return cm.mcctr;
	}
}
