/*
 * Runs self-calibration behind a modal progress dialog. askAutoCalibration checks the connection
 * and asks for confirmation; execute then blocks user operations, stops acquisition and hands
 * control to the subclass's autoCal with a completion job. That job closes the dialog, unblocks
 * and resumes reading, so autoCal has to run it when it ends, cancelled or not. Cancelling only
 * sets calCancel for subclasses to read; it does not stop autoCal itself.
 */
package owon.vds.model.comm;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.model.global.ControlApps;
import owon.vds.model.global.OperateBlocker;
import owon.vds.uibase.dialog.ProgressExecutor;
import owon.vds.uibase.dialog.ProgressObserver;

/**
 * 自校正：确认后在进度对话框中执行(由机型实现 autoCal)，期间停止采集并阻止其他操作，结束后恢复。
 */
public abstract class AutoCalDelegate implements ProgressExecutor {
	protected final Window wnd;
	protected final ControlApps ca;
	/** 用户取消了校正 */
	protected boolean calCancel;

	public AutoCalDelegate(Window wnd, ControlApps ca) {
		this.wnd = wnd;
		this.ca = ca;
	}

	/** 执行校正：进度交给 po，结束后执行 doneJob */
	public abstract void autoCal(ProgressObserver po, Runnable doneJob);

	@Override
	public void execute(ProgressObserver po) {
		// Reset on each run so a cancel from an earlier run does not carry over.
		calCancel = false;
		OperateBlocker ob = ca.getOperateBlocker();
		ob.block();
		ca.getIRuntime().stopkeepNForbidDM();
		autoCal(po, () -> {
			po.shutdown();
			ob.unblock();
			ca.resumeKeep();
		});
	}

	@Override
	public void cancel(Runnable afterCancel) {
		calCancel = true;
		if (afterCancel != null) {
			afterCancel.run();
		}
	}

	/** 询问用户后开始自校正(需已连接设备) */
	public void askAutoCalibration() {
		String title = text("M.Utility.SelfCal");
		if (!ca.sourceManager.isConnected()) {
			JOptionPane.showMessageDialog(wnd, text("M.Utility.SelfCal.Offline"), title, JOptionPane.WARNING_MESSAGE);
			return;
		}
		int r = JOptionPane.showConfirmDialog(wnd, text("M.Utility.SelfCal.Confirm"), title,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (r != JOptionPane.YES_OPTION) {
			return;
		}
		ProgressDialog pd = new ProgressDialog(title);
		// execute has to come first: setVisible on an application-modal dialog does not return
		// until the dialog is disposed.
		execute(pd);
		pd.setVisible(true);
	}

	private static String text(String key) {
		return I18nProvider.bundle().getString(key);
	}

	/** 模态进度对话框，可取消 */
	private class ProgressDialog extends JDialog implements ProgressObserver {
		private static final long serialVersionUID = 1L;
		private final JProgressBar bar = new JProgressBar(0, 100);

		ProgressDialog(String title) {
			super(wnd, title, ModalityType.APPLICATION_MODAL);
			bar.setStringPainted(true);
			JButton cancel = new JButton(text("Action.Cancel"));
			// Passes null, so cancelling from the button runs no follow-up action.
			cancel.addActionListener(e -> AutoCalDelegate.this.cancel(null));
			JPanel p = new JPanel(new BorderLayout(8, 8));
			p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			p.add(bar, BorderLayout.CENTER);
			p.add(cancel, BorderLayout.EAST);
			setContentPane(p);
			// The close button is routed to cancel instead of closing, so the dialog goes away
			// only through shutdown.
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					AutoCalDelegate.this.cancel(null);
				}
			});
			setSize(360, 90);
			setLocationRelativeTo(wnd);
		}

		@Override
		public void setValue(int value) {
			// Calls can come from outside the Swing event thread, so bar updates are posted to it.
			SwingUtilities.invokeLater(() -> bar.setValue(value));
		}

		@Override
		public void setMaximum(int max) {
			SwingUtilities.invokeLater(() -> bar.setMaximum(max));
		}

		@Override
		public void shutdown() {
			// Disposal is also queued to the event thread, after any pending progress updates.
			SwingUtilities.invokeLater(this::dispose);
		}

		@Override
		public Window getWindow() {
			return this;
		}
	}
}
