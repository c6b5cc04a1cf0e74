/*
 * Edits the video trigger held by the current trigger set. The format combo, sync combo and line
 * spinner each write directly into that trigger and then send the whole setup. Lines is indexed
 * like Modules, so the chosen format sets the spinner's upper bound. The spinner is enabled only
 * when sync index SYNC_LINE_NUMBER is chosen.
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.trg.VideoTrigger;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

import javax.swing.SpinnerNumberModel;

import owon.vds.model.util.LObject;
import owon.vds.uibase.widget.CNumberSpinner;
import owon.vds.uibase.widget.custom.CComboBox;

/**
 * 视频触发的参数: 制式(NTSC/PAL/SECAM)、同步(所有行/所有场/奇数场/偶数场/指定行)和行号。
 * 行号只在"指定行"时可用, 范围按制式为 1~525 或 1~625。
 */
public class VideoPane extends TriggerLoaderPane implements ItemListener {
	public static final String[] Modules = { "NTSC", "PAL", "SECAM" };
	public static final int[] Lines = { 525, 625, 625 };
	public static final LObject[] Syncs = { new LObject("M.Trg.Video.Line"), new LObject("M.Trg.Video.Field"),
			new LObject("M.Trg.Video.Odd"), new LObject("M.Trg.Video.Even"), new LObject("M.Trg.Video.LineNumber") };
	/** "指定行"的同步序号 */
	public static final int SYNC_LINE_NUMBER = 4;

	private final CComboBox cbbModule;
	private final CComboBox cbbSync;
	private final SpinnerNumberModel lineModel;
	private final CNumberSpinner lineSpinner;

	public VideoPane(TriggerPane trp) {
		super(trp);

		cbbModule = new CComboBox(Modules);
		addRow("M.Trg.Video.Module", cbbModule);

		cbbSync = new CComboBox(Syncs);
		addRow("M.Trg.Video.Sync", cbbSync);

		lineModel = new SpinnerNumberModel(1, 1, Lines[0], 1);
		lineSpinner = new CNumberSpinner(lineModel);
		lineSpinner.setPreferredSize(new Dimension(80, 28));
		addRow("M.Trg.Video.LineNo", lineSpinner);

		addListeners();
		// Listening is turned on only after all rows and listeners exist, so building the pane
		// sends nothing.
		listening = true;
	}

	@Override
	protected void addListeners() {
		cbbModule.addItemListener(this);
		cbbSync.addItemListener(this);
		lineModel.addChangeListener(e -> {
			if (!listening)
				return;
			getTrigger().setLineNumber(lineModel.getNumber().intValue());
			bodySend();
		});
	}

	@Override
	public void loadTrigger(int chl) {
		setChannel(chl);
		listening = false;
		VideoTrigger vt = getTrigger();
		// Stored indices are clamped into the arrays for display only; for example, a module of 7
		// shows as SECAM (index 2) and is not written back.
		int mod = Math.max(0, Math.min(Modules.length - 1, vt.getModule()));
		cbbModule.setSelectedIndex(mod);
		cbbSync.setSelectedIndex(Math.max(0, Math.min(Syncs.length - 1, vt.getSync())));
		updateLineRange(mod);
		// The line number is clamped to 1..Lines[mod], so a stored 600 under NTSC shows as 525.
		lineModel.setValue(Math.max(1, Math.min(Lines[mod], vt.getLineNumber())));
		lineSpinner.setEnabled(vt.getSync() == SYNC_LINE_NUMBER);
		listening = true;
	}

	private void updateLineRange(int mod) {
		lineModel.setMaximum(Lines[mod]);
		if (lineModel.getNumber().intValue() > Lines[mod])
			lineModel.setValue(Lines[mod]);
	}

	@Override
	public VideoTrigger getTrigger() {
		return getTriggerSet().getVideo();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!listening || e.getStateChange() != ItemEvent.SELECTED)
			return;
		VideoTrigger vt = getTrigger();
		if (e.getSource() == cbbModule) {
			int mod = cbbModule.getSelectedIndex();
			vt.setModule(mod);
			listening = false;
			updateLineRange(mod);
			listening = true;
			vt.setLineNumber(lineModel.getNumber().intValue());
			bodySend();
		} else if (e.getSource() == cbbSync) {
			vt.setSync(cbbSync.getSelectedIndex());
			lineSpinner.setEnabled(vt.getSync() == SYNC_LINE_NUMBER);
			bodySend();
		}
	}

	@Override
	public void fireProperty(PropertyChangeEvent evt) {
		// 视频触发没有随电平或档位变化的显示, 只跟随信源的切换
		if (evt.getPropertyName().equals("NextSingleChannel"))
			setChannel(getTriggerControl().getSingleTrgChannel());
	}

	@Override
	public void localize(ResourceBundle rb) {
		super.localize(rb);
		cbbSync.repaint();
	}
}
