/*
 * Builds the save content page by creating a SavePane and wrapping it in a container with a back
 * link. It always lets the user leave and exposes the export control from its extension group.
 */
package owon.vds.mvp.page.save;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.out.ExportWaveControl;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.uibase.widget.custom.LContainer;

public class SavePage extends AbstractContentPage{
	
	
	public static final String Name = "M.Save.Name";
	
	public SavePage(ExtensionGroup_CM cm){
		super(cm);
	}
	
	@Override
	public LContainer createPage(IContentPage beforeApply,ContentPane cp,int toward){
		SavePane cnp=createSavePane(cp);
		return cp.createContainerWithBackWard(cnp,this,beforeApply);
	}
	/**
	 * Subclasses can override this to supply a different pane to createPage.
	 */
	protected SavePane createSavePane(ContentPane cp){
		return new SavePane(this,cp);
	}
	@Override
	public String getContentID() {
		return Name;
	}

	@Override
	public void beforeLeave() {
		
	}

	@Override
	public boolean canLeave() {
		return true;
	}

	
	
	public ExportWaveControl getExportWaveControl(){
		return this.cm.ewc;
	}
}
