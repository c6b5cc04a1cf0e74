package owon.vds.base.util;

import java.beans.PropertyChangeSupport;

/**
 * 全局属性变化通知: one PropertyChangeSupport shared by the whole program (e.g. the echo logger's text lines).
 */
public class GlobalPropertyChangeManager {

	public static PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(GlobalPropertyChangeManager.class);

}
