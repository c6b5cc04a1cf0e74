package owon.vds.extension;

import owon.vds.base.util.Pref;
import owon.vds.engine.Engine_DH;
import owon.vds.model.aspect.UIContract;

/**
 * Contracts between the extension group and its modules: load and persist hooks, access to the UI
 * context, and UI binding.
 */
public interface ExtensionContract{
	/** All subclass should implement the two methods,for load the pref file. */
	interface Extension {
		/** to load config properties to memory. 
		 * @param factory: arg factory : use default setting and all default properties.*/
		public void onLoad(Pref p,Engine_DH engine,boolean factory);
		
		/** when the vds program go to release,to save configs to files. */
		public void onPersist(Pref p);
	}
	
	interface AppContext{
		
		/** wrapper for the canvas view. */
		public UIContract.UIContext getUIContext();
	}
	
	/**
	 * onLoad runs during group construction; onBindUI runs later, each time a chart context is
	 * set.
	 */
	interface ExtMVP extends Extension {
		
		/** bind ui context to present */
		public void onBindUI(UIContract.UIContext vc,Engine_DH engine) ;
	}
}
