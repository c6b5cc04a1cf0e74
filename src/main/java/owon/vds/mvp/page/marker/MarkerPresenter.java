/*
 * Contract for marker control: on/off state keyed by domain and axis, plus one selected channel
 * number.
 */
package owon.vds.mvp.page.marker;

import owon.vds.extension.marker.Axis;

public interface MarkerPresenter {
	public void setOn(MarkerDomain md,Axis axis,boolean on);
	public boolean isOn(MarkerDomain md,Axis axis);
	public int getSelectedChannel();
	public void setSelectedChannel(int channel);
}
