package owon.vds.mvp.page.measure;

import owon.vds.base.function.measure.MeasureModel;
import owon.vds.base.function.measure.MeasureT;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.uibase.widget.custom.LContainer;

/** The dock page to pick the measurements the value pane shows. */
public class MeasurePage extends AbstractContentPage {
	public static final String Name = "M.Measure.Name";

	public MeasurePage(ExtensionGroup_CM cm) {
		super(cm);
	}

	@Override
	public LContainer createPage(IContentPage beforeApply, ContentPane cp, int toward) {
		MeasurePane mp = new MeasurePane(this);
		return cp.createContainerWithBackWard(mp, this, beforeApply);
	}

	@Override
	public String getContentID() {
		return Name;
	}

	public MeasureModel getMeasureModel() {
		return cm.getMeasureManager().getMeasureModel();
	}

	/** a delay from this channel can be measured now (CH1→CH2 or CH3→CH4 both displayed). */
	public boolean isDelaySupported(int channel) {
		if (MeasureT.delayTarget(channel) >= getChannelNumbers()) {
			return false;
		}
		return channel == 0 ? cm.getWaveFormInfoControl().isSupportDelay1_2()
				: cm.getWaveFormInfoControl().isSupportDelay3_4();
	}

	/**
	 * adds or removes a measurement, then lets the value pane and this page show the selection.
	 * @return false when it could not be added
	 */
	public boolean onSelect(int channel, MeasureT t, boolean on) {
		boolean ok = getMeasureModel().setSelected(channel, t, on);
		firePropertyChange("refresh_MeasurePane_Selected", null, null);
		return ok;
	}

	public void onClear() {
		getMeasureModel().clear();
		firePropertyChange("refresh_MeasurePane_Selected", null, null);
	}
}
