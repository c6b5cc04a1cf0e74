/*
 * Callback run when a toggle is switched, given the event and chosen state.
 */
package owon.vds.uibase.widget.help;

import java.awt.event.ActionEvent;

public interface ToggleListener {
	/**
	 * @return 返回true 可以继续设置
	 */
	boolean toggle(ActionEvent e,boolean isChoose);
}
