/*
 * Forwards value-pane actions to the extension group's channel set, dock control and measure
 * model. The channel set is read once in the constructor, while the measure model is looked up
 * again on every call.
 */
package owon.vds.mvp.view.tool;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeChannels;

import owon.vds.base.function.measure.MeasureModel;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.measure.MeasurePage;

public class ValuePresenter {
	ExtensionGroup_CM cm;
	private IScopeChannels wfic;
	ValuePane vp;

	public ValuePresenter(ExtensionGroup_CM cm) {
		this.cm = cm;
		// The channel set is read once here, so get and both delay checks keep using this same
		// object.
		wfic = cm.getWaveFormInfoControl();
	}

	public IScopeChannel get(int chl) {
		return wfic.get(chl);
	}

	public void setValuePane(ValuePane vp) {
		this.vp = vp;
	}

	public void openDockMeasure() {
		cm.getDockControl().dockDialogQuickOpenHide(MeasurePage.Name);
	}

	public void removeSelCol(int selCol) {
		getMeasureModel().removeSelCol(selCol);
		// Listeners are told to refresh only after the column has been removed from the model.
		cm.pcs.firePropertyChange("refresh_MeasurePane_Selected", null,
				null);
	}

	public void moveMtElem(int selCol, int tar) {
		// Unlike removeSelCol, this fires no refresh event.
		getMeasureModel().moveMtElem(selCol, tar);
	}

	public MeasureModel getMeasureModel() {
		// Fetched through the measure manager on every call rather than stored.
		return cm.getMeasureManager().getMeasureModel();
	}

	public boolean isSupportDelay1_2() {
		return wfic.isSupportDelay1_2();
	}

	public boolean isSupportDelay3_4() {
		return wfic.isSupportDelay3_4();
	}
}
