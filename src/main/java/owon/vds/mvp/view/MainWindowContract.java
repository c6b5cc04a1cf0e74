/*
 * Declares what a main window presenter must offer: holding its view, building the key adapter,
 * drop target and title, value, info and tool sub-presenters, and handling exit.
 */
package owon.vds.mvp.view;

import java.awt.Component;

import owon.vds.model.global.ControlApps;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.view.info.InfoPresenter;
import owon.vds.mvp.view.title.TitlePresenter;
import owon.vds.mvp.view.tool.ToolPresenter;
import owon.vds.mvp.view.tool.ValuePresenter;

public final class MainWindowContract {

	public interface IMainWindowPresenter {
		

		void setMainWindowView(MainWindowView view);

		void onExit();

		CKeyAdapter createKeyAdapter();
		
		TitlePresenter createTitlePresenter(); 
		ValuePresenter createValuePresenter(); 
		InfoPresenter createInfoPresenter();

		ToolPresenter createToolPresenter();


		/**
		 * Unlike the other create methods it returns void, so callers get no handle on what it
		 * builds.
		 */
		void createPortsPromptPresenter();

	
		MainWindowView getMainWindowView();

		void createDropTarget(Component component);

		ControlApps getControlApps();
	}


	
}
