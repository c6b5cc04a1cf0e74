/*
 * Receives progress values and a maximum, can be shut down, and exposes its Window.
 */
package owon.vds.uibase.dialog;

import java.awt.Window;

public interface ProgressObserver {

	void setValue(int value);

	void setMaximum(int max);

	void shutdown();

	Window getWindow();

}
