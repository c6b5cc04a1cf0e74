/*
 * Declares access to the control apps, main window and control manager, plus reset, exit and join
 * operations.
 */
package owon.vds.extension;

import owon.vds.model.global.ControlApps;
import owon.vds.mvp.MainWindowView;

public interface WorkBench 
{
    public ControlApps getControlApps();
    
    public MainWindowView getMainWindow();
    
    public ExtensionGroup_CM getControlManager();

    public void reset();
    
    public void exit();
    
    public void join();
}
