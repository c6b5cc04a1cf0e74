/*
 * A control bar for a PlayerControl: its buttons and slider call the player directly, and
 * updateInfo reads the frame count, index, file and playing state back into the controls. The
 * updating flag keeps the slider's listener from stepping the player while updateInfo moves the
 * slider itself. createRecordEntry is separate: it builds the record toggle and the button that
 * opens the playback window, for the main window's bottom bar.
 */
package owon.vds.mvp.view.record;

import instr.context.scope.IScopeOptions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import owon.vds.base.util.format.UnitConversionUtil;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.out.ExportWaveControl;
import owon.vds.extension.record.PlayerControl;
import owon.vds.extension.record.RecordControl;
import owon.vds.model.comm.wf2.data.WaveFormRecord;
import owon.vds.mvp.MainWindowView;

/**
 * 回放窗口下方的控制条: 打开录制文件, 到开头/上一帧/播放或暂停/下一帧, 帧滑块, 当前帧号和这一帧的时基与各通道档位.
 */
@SuppressWarnings("serial")
public class PlayInfoPane extends JPanel {
	private final ExtensionGroup_CM cm;
	private final PlayerControl pc;

	private JButton openbtn, firstbtn, prevbtn, nextbtn;
	private JToggleButton playbtn;
	private JSlider slider;
	private JLabel framelbl, infolbl;
	/**
	 * True only while updateInfo sets the slider's range and value.
	 */
	private boolean updating;

	public PlayInfoPane(ExtensionGroup_CM cm) {
		this.cm = cm;
		this.pc = cm.playCtrl;
		setLayout(new FlowLayout(FlowLayout.LEFT, 6, 4));
		setBackground(Color.darkGray);
		ResourceBundle rb = I18nProvider.bundle();

		openbtn = new JButton(text(rb, "M.Record.Open", "Open"));
		openbtn.addActionListener(e -> openFile());
		firstbtn = new JButton("|<");
		// The same step call the slider uses, with index 0.
		firstbtn.addActionListener(e -> pc.step(0));
		prevbtn = new JButton("<");
		prevbtn.addActionListener(e -> pc.previous());
		playbtn = new JToggleButton(text(rb, "M.Record.Play", "Play"));
		playbtn.addActionListener(e -> {
			if (playbtn.isSelected())
				pc.play();
			else
				pc.pause();
			// The play toggle refreshes the bar right after playing or pausing.
			updateInfo();
		});
		nextbtn = new JButton(">");
		nextbtn.addActionListener(e -> pc.next());
		slider = new JSlider(0, 0, 0);
		slider.setOpaque(false);
		slider.setPreferredSize(new Dimension(260, slider.getPreferredSize().height));
		slider.addChangeListener(e -> {
			// Steps only on a move to a different frame; values set by updateInfo, or equal to the
			// current index, are ignored.
			if (!updating && slider.getValue() != pc.getFrameIndex())
				pc.step(slider.getValue());
		});
		framelbl = new JLabel();
		framelbl.setForeground(Color.lightGray);
		infolbl = new JLabel();
		infolbl.setForeground(Color.lightGray);

		add(openbtn);
		add(firstbtn);
		add(prevbtn);
		add(playbtn);
		add(nextbtn);
		add(slider);
		add(framelbl);
		add(infolbl);
		updateInfo();
	}

	private void openFile() {
		File f = ExportWaveControl.chooseFile(this, false, "M.Record.Open", new FileNameExtensionFilter(
				"Record (*." + RecordControl.EXTENSION + ")", RecordControl.EXTENSION));
		if (f == null)
			return;
		try {
			pc.open(f);
		} catch (IOException e) {
			// A file that fails to open shows its message in an error dialog, and the bar is still
			// refreshed below.
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "", JOptionPane.ERROR_MESSAGE);
		}
		updateInfo();
	}

	/** 按回放的当前帧更新控制条 */
	public void updateInfo() {
		int n = pc.getFrameCount(), idx = pc.getFrameIndex();
		updating = true;
		// max(0, n - 1) keeps the range valid with no frames. For example, 5 frames at index 4
		// give a range of 0..4, Next disabled, Previous enabled and the label "name  5/5".
		slider.setMaximum(Math.max(0, n - 1));
		slider.setValue(Math.max(0, idx));
		updating = false;
		boolean has = n > 0;
		slider.setEnabled(has);
		firstbtn.setEnabled(has);
		prevbtn.setEnabled(has && idx > 0);
		nextbtn.setEnabled(has && idx < n - 1);
		playbtn.setEnabled(has);
		playbtn.setSelected(pc.isPlaying());
		File f = pc.getFile();
		framelbl.setText((f == null ? "" : f.getName() + "  ") + (idx + 1) + "/" + n);
		// The frame details need at least one frame and an index of 0 or more.
		infolbl.setText(has && idx >= 0 ? frameInfo() : "");
	}

	/** 这一帧的时基和各通道的档位, 如 "1.0ms  CH1 1.00V  CH2 500mV" */
	private String frameInfo() {
		WaveFormRecord wfr = cm.getWaveFormModel().getWaveFormRecord();
		IScopeOptions so = cm.getScope().getScopeOptions();
		StringBuilder sb = new StringBuilder();
		List<IScopeOptions.TimebaseItem> tbs = so.getTimebases();
		int ts = wfr.frameHeader.timeScale;
		// A timeScale outside the timebase list leaves the timebase out.
		if (ts >= 0 && ts < tbs.size())
			sb.append(tbs.get(ts).label);
		if (wfr.channelHeaderList != null) {
			List<IScopeOptions.VoltagebaseItem> vbs = so.getVoltagebases();
			for (WaveFormRecord.ChannelHeader h : wfr.channelHeaderList) {
				sb.append("  CH").append(h.number + 1).append(' ');
				// A channel whose scale index is outside the voltage bases keeps only its "CHn "
				// label.
				if (h.scaleIndex < 0 || h.scaleIndex >= vbs.size())
					continue;
				int mv = so.getVoltageForProbe(h.probeIndex, h.scaleIndex);
				// Probe type 1 is shown as current: the millivolts taken as volts times
				// amperePerVolt, so 500 with 10 gives 5.0; other types are shown as a voltage
				// label.
				sb.append(h.probeType == 1 ? UnitConversionUtil.getAmpererLabel_mA(mv / 1000.0 * h.amperePerVolt)
						: UnitConversionUtil.getIntVoltageLabel_mV(mv));
			}
		}
		return sb.toString();
	}

	private static String text(ResourceBundle rb, String key, String def) {
		// A null bundle or a missing key gives the default text.
		return rb != null && rb.containsKey(key) ? rb.getString(key) : def;
	}

	/**
	 * 主窗口上录制和回放的入口: 录制开关(录制时为红色)和打开回放窗口的按钮.
	 */
	public static JComponent createRecordEntry(MainWindowView mw, ExtensionGroup_CM cm) {
		ResourceBundle rb = I18nProvider.bundle();
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		p.setOpaque(false);
		JToggleButton recbtn = new JToggleButton(text(rb, "M.Record.Record", "REC"));
		recbtn.setName("M.Record.Record");
		// The starting foreground, restored when recording stops.
		Color fg = recbtn.getForeground();
		recbtn.addActionListener(e -> cm.rc.setRecording(recbtn.isSelected()));
		// The toggle follows the record control's state whenever the property fires, including
		// changes made elsewhere, and is updated on the event thread through invokeLater.
		cm.pcs.addPropertyChangeListener(RecordControl.PROPERTY_RECORD, e -> SwingUtilities.invokeLater(() -> {
			recbtn.setSelected(cm.rc.isRecording());
			recbtn.setForeground(cm.rc.isRecording() ? Color.red : fg);
		}));
		JButton playbtn = new JButton(text(rb, "M.Record.Play", "Play"));
		playbtn.setName("M.Record.Play");
		playbtn.addActionListener(e -> cm.playCtrl.showPlayWindow(mw));
		p.add(recbtn);
		p.add(playbtn);
		return p;
	}
}
