/*
 * Math page body built in one pass from MathControl, the FFT control and, where supported, the XY
 * view. Each control gets its initial value before its listener, and every listener writes through
 * only while listening is true. Changing the FFT format rebuilds the scale list because its texts
 * depend on the format. Changing the FFT source, format or scale asks the FFT view to update its Y
 * scale rate.
 */
package owon.vds.mvp.page.math;

import instr.context.scope.IFFTControl;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;

import owon.vds.base.fft.WndType;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.math.MathControl;
import owon.vds.extension.xy.XYView;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;

/**
 * Math page body: the math trace (on, source A, operator, source B); FFT (on,
 * source, window, Vrms/dB and its scale, FFT timebase); XY mode (on, X and Y
 * channels) where the model has it.
 */
public class MathPane extends FunctionPanel {
	private final ExtensionGroup_CM cm;
	private final IFFTControl fc;
	private CComboBox ccb_scale;
	/**
	 * Stays false for the whole constructor and is set true at its end, so no setup step writes to
	 * the controls it reads from.
	 */
	private boolean listening;

	public MathPane(MathPage mp) {
		this.cm = mp.getControlManager();
		this.fc = cm.getFFTControl();
		MathControl mc = mp.getMathControl();
		Object[] chs = mp.getChannelNames().toArray();

		ncgp();
		nrip();
		CCheckBox cb_math = ncb(MathPage.Name);
		cb_math.setSelected(mc.isOn());
		// Item listeners also fire on programmatic setSelected, so the check boxes here test
		// listening.
		cb_math.addItemListener(e -> {
			if (listening)
				mc.setOn(cb_math.isSelected());
		});
		nrip();
		nlbl("M.Math.SourceA");
		CComboBox ccb_a = nccb(chs);
		ccb_a.setSelectedIndex(mc.getSourceA());
		ccb_a.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				mc.setSourceA(ccb_a.getSelectedIndex());
		});
		nrip();
		nlbl("M.Math.Operator");
		CComboBox ccb_op = nccb(MathControl.Operator.values());
		// The operator combo holds the enum constants themselves, so it is matched by item rather
		// than by index.
		ccb_op.setSelectedItem(mc.getOperator());
		ccb_op.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				mc.setOperator((MathControl.Operator) ccb_op.getSelectedItem());
		});
		nrip();
		nlbl("M.Math.SourceB");
		CComboBox ccb_b = nccb(chs);
		ccb_b.setSelectedIndex(mc.getSourceB());
		ccb_b.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				mc.setSourceB(ccb_b.getSelectedIndex());
		});

		ncgp();
		nrip();
		CCheckBox cb_fft = ncb("M.FFT.Name");
		cb_fft.setSelected(fc.isFFTon());
		cb_fft.addItemListener(e -> {
			if (listening) {
				fc.c_setFFTon(cb_fft.isSelected());
				// After FFT is switched, the main window is told so it can enable or disable
				// things to match.
				cm.fireFFTonoff2EnableMainWindow();
			}
		});
		nrip();
		nlbl("M.FFT.Source");
		CComboBox ccb_src = nccb(chs);
		ccb_src.setSelectedIndex(fc.getFFTchl());
		ccb_src.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED) {
				fc.c_setFFTchl(ccb_src.getSelectedIndex());
				// The FFT view's Y scale rate depends on the source channel, so it is updated
				// after the source changes.
				cm.getFFTView().updateYScaleRate();
			}
		});
		nrip();
		nlbl("M.FFT.Window");
		CComboBox ccb_wnd = nccb(WndType.values());
		ccb_wnd.setSelectedIndex(fc.getFFTwnd());
		ccb_wnd.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				fc.setFFTwnd(ccb_wnd.getSelectedIndex());
		});
		nrip();
		nlbl("M.FFT.Format");
		CComboBox ccb_type = nccb(IFFTControl.format);
		ccb_type.setSelectedIndex(fc.getFftvaluetype());
		ccb_type.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED) {
				fc.setFftvaluetype(ccb_type.getSelectedIndex());
				// Swapping the scale model fires item events that would write a scale index, so
				// listening is turned off around the swap.
				listening = false;
				ccb_scale.setModel(new DefaultComboBoxModel<>(scales()));
				ccb_scale.setSelectedIndex(fc.getFftscaleIdx());
				listening = true;
				cm.getFFTView().updateYScaleRate();
			}
		});
		nrip();
		nlbl("M.FFT.Scale");
		// The format listener above uses ccb_scale, but it runs only on later user changes, after
		// this assignment.
		ccb_scale = nccb(scales());
		ccb_scale.setSelectedIndex(fc.getFftscaleIdx());
		ccb_scale.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED) {
				fc.setFftscaleIdx(ccb_scale.getSelectedIndex());
				cm.getFFTView().updateYScaleRate();
			}
		});
		nrip();
		nlbl("M.FFT.Timebase");
		CComboBox ccb_tb = nccb(mp.getScope().getScopeOptions().getFFTFreqbases());
		ccb_tb.setSelectedIndex(fc.getFFTTimebaseIndex());
		ccb_tb.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				fc.setFFTTimebaseIndex(ccb_tb.getSelectedIndex());
		});

		if (cm.isXYModeSupport()) {
			XYView xy = cm.getXYView();
			ncgp();
			nrip();
			CCheckBox cb_xy = ncb("M.XY.Name");
			cb_xy.setSelected(xy.isOn());
			cb_xy.addItemListener(e -> {
				if (listening)
					xy.setOn(cb_xy.isSelected());
			});
			nrip();
			nlbl("M.XY.X");
			CComboBox ccb_x = nccb(chs);
			// XY starts from the scope's current X and Y waveforms.
			ccb_x.setSelectedIndex(mp.getScope().getWfx());
			nrip();
			nlbl("M.XY.Y");
			CComboBox ccb_y = nccb(chs);
			ccb_y.setSelectedIndex(mp.getScope().getWfy());
			// One listener for both combos sends the X and Y indexes together, whichever one
			// changed.
			ItemListener xyl = e -> {
				if (listening && e.getStateChange() == ItemEvent.SELECTED)
					xy.setXY(ccb_x.getSelectedIndex(), ccb_y.getSelectedIndex());
			};
			ccb_x.addItemListener(xyl);
			ccb_y.addItemListener(xyl);
		}
		listening = true;
	}

	/** the texts of the scale: Vrms zoom or dB per division. */
	private String[] scales() {
		// Format index 1 gives the dB-per-division texts; any other index gives the voltage texts.
		return fc.getFftvaluetype() == 1 ? fc.getdBPerDiv() : fc.getVOLTAGEs();
	}
}
