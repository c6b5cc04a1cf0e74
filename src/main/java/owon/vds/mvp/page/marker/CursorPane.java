package owon.vds.mvp.page.marker;

import java.awt.event.ItemEvent;

import owon.vds.extension.marker.Axis;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;

/**
 * Cursor page body: X and Y cursors of the time domain with the channel the Y cursors measure,
 * and X and Y cursors of the FFT view. The lines are moved by dragging them on the chart.
 */
public class CursorPane extends FunctionPanel {

	public CursorPane(CursorPage cp) {
		MarkerPresenter mp = cp.getMarkerPresenter();
		ncgp();
		nrip();
		nlbl("M.Cursor.Time");
		ncheck(mp, MarkerDomain.TimeDomain, Axis.X, "M.Cursor.X");
		ncheck(mp, MarkerDomain.TimeDomain, Axis.Y, "M.Cursor.Y");
		nrip();
		nlbl("M.Cursor.Source");
		CComboBox ccb_channel = nccb(cp.getChannelNames());
		ccb_channel.setSelectedIndex(mp.getSelectedChannel());
		ccb_channel.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED)
				mp.setSelectedChannel(ccb_channel.getSelectedIndex());
		});

		ncgp();
		nrip();
		nlbl("M.FFT.Name");
		ncheck(mp, MarkerDomain.FrequencyDomain, Axis.X, "M.Cursor.X");
		ncheck(mp, MarkerDomain.FrequencyDomain, Axis.Y, "M.Cursor.Y");
	}

	private void ncheck(MarkerPresenter mp, MarkerDomain md, Axis axis, String key) {
		CCheckBox cb = ncb(key);
		cb.setSelected(mp.isOn(md, axis));
		cb.addActionListener(e -> mp.setOn(md, axis, cb.isSelected()));
	}
}
