/*
 * Contract for a page shown in a content pane: each page has an ID, builds its container from the
 * previous page and a navigation direction, and can refuse to be left.
 */
package owon.vds.mvp.page;

import owon.vds.engine.Engine_DH;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.uibase.widget.custom.LContainer;

public interface IContentPage{	
	public final static int Forward = 1;
	public final static int Backward = -1;
	public final static int Linkward = 0;
	public String getContentID();
	
	public LContainer createPage(IContentPage lastPage, ContentPane cp, int goDirection);
	
	public void beforeLeave();
	
	public boolean canLeave();
	
	public void setDataHouse(Engine_DH dataHouse,MainWindowView mw);
}
