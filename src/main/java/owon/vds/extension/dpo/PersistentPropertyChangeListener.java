package owon.vds.extension.dpo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import owon.vds.base.aspect.ILoadPersist;
import owon.vds.base.util.Pref;
import owon.vds.extension.ExtensionGroup_CM;

/**
 * Joins a PersistentDisplay to the scope's property changes: "PERSISTENCE_RESET"
 * clears the kept traces, "PERSISTENCE" (new value: the mode index) sets the
 * persistence mode; the mode is kept in the settings as "Display.persistence".
 */
public class PersistentPropertyChangeListener implements PropertyChangeListener {
	public static final String KEY = "Display.persistence";

	private PersistentDisplay pd;

	public PersistentPropertyChangeListener(ExtensionGroup_CM cm, PersistentDisplay pd) {
		this.pd = pd;
		ILoadPersist lp = new ILoadPersist() {
			public void load(Pref p) {
				PersistentPropertyChangeListener.this.pd.fadeThdOn_Off_UI(p.loadInt(KEY));
			}

			public void persist(Pref p) {
				p.persistInt(KEY, PersistentPropertyChangeListener.this.pd.getMode());
			}
		};
		cm.lpList.add(lp);
		if (cm.getConfig() != null && cm.getConfig().getSessionProperties() != null) {
			lp.load(cm.getConfig().getSessionProperties());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String pn = evt.getPropertyName();
		if ("PERSISTENCE_RESET".equals(pn)) {
			pd.resetPersistBufferImage();
		} else if ("PERSISTENCE".equals(pn) && evt.getNewValue() instanceof Integer) {
			pd.fadeThdOn_Off_UI((Integer) evt.getNewValue());
		}
	}
}
