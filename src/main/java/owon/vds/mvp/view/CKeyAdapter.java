package owon.vds.mvp.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.MainWindowView;

/**
 * Keys of the main window: every key goes to the administrator password check (the numeric keypad 1-3-5-2-4
 * opens and closes the hidden functions), Escape closes the prompt shown over the chart.
 */
public class CKeyAdapter extends KeyAdapter {
	private MainWindowView mw;
	private ExtensionGroup_CM cm;

	public CKeyAdapter(MainWindowView mw, ExtensionGroup_CM cm) {
		this.mw = mw;
		this.cm = cm;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			mw.promptUp();
			return;
		}
		cm.validatPWDInput(e.getKeyCode());
	}
}
