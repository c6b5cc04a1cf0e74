/*
 * Builds the acquisition rows and ties each control to the scope's IScopeAcquisition. A user
 * change to the mode, average count or depth is written straight to the scope. reload copies the
 * scope's values back into the controls. attach subscribes to acquisition changes, and release
 * ends that subscription.
 */
package owon.vds.mvp.page.acquire;

import instr.context.Subscription;
import instr.context.scope.IAcquisition;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeOptions;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeSupport;

import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import owon.vds.base.util.bean.MinMax;
import owon.vds.model.util.LObject;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.widget.CNumberSpinner;
import owon.vds.uibase.widget.custom.CComboBox;

/**
 * 采样设置面板: 采样方式(普通采样/峰值检测/平均值)、平均次数(平均值方式时可设)、存储深度。
 * 采样设置被别处改变(如自动设置)时重新显示。
 */
public class AcquirePane extends FunctionPanel {
	/** 按 {@link IAcquisition.SampleMode} 的顺序 */
	public static final LObject[] SampleModes = { new LObject("M.Acquire.Sampling"),
			new LObject("M.Acquire.PeakDetect"), new LObject("M.Acquire.Average") };

	private final AcquirePage ap;
	private final IScopeAcquisition acq;

	private CComboBox cbbMode;
	private SpinnerNumberModel avgModel;
	private CNumberSpinner avgSpinner;
	private CComboBox cbbDepth;
	/**
	 * False while reload pushes scope values into the controls, so their listeners do not write
	 * the same values back; it stays false until the constructor's final reload.
	 */
	private boolean listening;
	private Subscription acqSub;

	public AcquirePane(AcquirePage ap) {
		this.ap = ap;
		this.acq = ap.getScope().getScopeAcquisition();
		IScopeOptions so = ap.getScope().getScopeOptions();

		ncgp();
		nrip();
		nlbl("M.Acquire.Mode");
		cbbMode = nccb(SampleModes);
		cbbMode.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED) {
				// The combo index is used as the SampleMode ordinal, so SampleModes must keep the
				// enum's order; the spinner is then enabled only if the new mode turns averaging
				// on.
				acq.setSampleMode(IAcquisition.SampleMode.values()[cbbMode.getSelectedIndex()]);
				avgSpinner.setEnabled(acq.isAverageOn());
			}
		});

		nrip();
		nlbl("M.Acquire.AverageTimes");
		MinMax range = so.getAvgTimesRange();
		// Starts at the range minimum with step 1; the constructor's reload then sets the scope's
		// current count.
		avgModel = new SpinnerNumberModel(range.getMin(), range.getMin(), range.getMax(), 1);
		avgSpinner = new CNumberSpinner(avgModel);
		avgSpinner.setPreferredSize(new Dimension(80, 28));
		avgModel.addChangeListener(e -> {
			if (listening)
				acq.setAverageTimes(avgModel.getNumber().intValue());
		});
		ip.add(avgSpinner);

		nrip();
		nlbl("M.Acquire.Depth");
		// subList's end is exclusive, hence the +1: with getDeepMemoryMax 3, entries 0..3 are
		// listed, and the combo index equals the memory index sent to setMemoryIndex.
		cbbDepth = nccb(so.getDeepMemorys().subList(0, so.getDeepMemoryMax() + 1));
		cbbDepth.addItemListener(e -> {
			if (listening && e.getStateChange() == ItemEvent.SELECTED)
				acq.setMemoryIndex(cbbDepth.getSelectedIndex());
		});

		reload();
	}

	/** 显示当前的采样设置 */
	public void reload() {
		listening = false;
		cbbMode.setSelectedIndex(acq.getSampleMode().ordinal());
		avgModel.setValue(acq.getAverageTimes());
		avgSpinner.setEnabled(acq.isAverageOn());
		cbbDepth.setSelectedIndex(acq.getMemoryIndex());
		listening = true;
	}

	@Override
	public void attach(PropertyChangeSupport pcs) {
		super.attach(pcs);
		// reload touches Swing controls, so it is queued on the event dispatch thread instead of
		// running in the notifier's thread.
		acqSub = ap.getScope().subscribeAcquisitionChanged(e -> SwingUtilities.invokeLater(this::reload));
	}

	@Override
	public void release() {
		super.release();
		// Null if attach never ran or release already ran; clearing it stops a second release from
		// unsubscribing again.
		if (acqSub != null) {
			acqSub.unsubscribe();
			acqSub = null;
		}
	}
}
