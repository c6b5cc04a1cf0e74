/*
 * Content page that hosts the decode pane and keeps track of which decode bus is current.
 * createPage builds a new DecodePane and wraps it through the content pane. The current bus index
 * lives in DecodeControl and is resolved against the scope's bus list on every getCurrentBus call.
 */
package owon.vds.mvp.page.decode;

import instr.context.scope.decode.IDecodeBus;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.decode.DecodeControl;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.uibase.widget.custom.LContainer;

public class DecodePage extends AbstractContentPage {
	
    public static final String Name="M.Decode.Name";
	
	private DecodeControl dc;

	public DecodePage(ExtensionGroup_CM cm) {
		super(cm);
		this.dc = getDecodeControl();
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		DecodePane cnp = createDecodePane(cp);
		return cp.createContainerWithBackWard(cnp, this, beforeApply);
	}

	protected DecodePane createDecodePane(ContentPane cp) {
		return (new DecodePane(this));
	}

	@Override
	public String getContentID() {
		return Name;
	}

	@Override
	public void beforeLeave() { }

	@Override
	public boolean canLeave() {
		return true;
	}
	
	public DecodeControl getDecodeControl(){
		return cm.decodeControl;
	}
	
	
	public void setCurrentBusIndex(int idx){
		dc.setCurrentBusIdx(idx);
	}
	
	/**
	 * Reads the index on every call, so the result follows setCurrentBusIndex at once; the stored
	 * index must be within the scope's bus list.
	 */
	public IDecodeBus getCurrentBus(){
		int idx = dc.getCurrentBusIdx();
		return getScope().getDecodeBuses().get(idx);
	}
	

}
