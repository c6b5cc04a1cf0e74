/*
 * Opens a symmetric slider popup beside the pressed threshold label to edit the bus threshold for
 * the pane's current source channel. The slider works in inverted units against halfRange. Each
 * move stores the converted threshold and fires UPDATE_BUS_THRESHOLD on the scope's
 * PropertyChangeSupport, which panes such as LINPane handle in fireProperty to redraw the label.
 * Delegate callbacks and the final call notify the main window that a threshold edit started,
 * stopped or ended.
 */
package owon.vds.mvp.page.decode;

import instr.context.scope.IScopeChannel;
import instr.context.scope.decode.BusThreshold;
import instr.context.scope.decode.IBusControl;
import instr.context.scope.decode.IDecodeControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;

import owon.vds.base.util.bean.PointLocation;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.uibase.slider.SliderBarLocation;
import owon.vds.uibase.slider.SliderDelegate;
import owon.vds.uibase.slider.SymmetrySliderBar;

public class ThresholdMouseAdapter extends MouseAdapter implements SliderBarLocation {
	private ProtocolLoaderPane pp;
	private IDecodeControl dc;
	private int halfRange;
	PropertyChangeSupport pcs;
	
	public ThresholdMouseAdapter(ProtocolLoaderPane pp, 
			IDecodeControl dc, int halfRange) {
		this.pp = pp;
		this.dc = dc;
		this.halfRange = halfRange;
		pcs = dc.getScope().getPropertyChangeSupport();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
		IBusControl bc = pp.getBusControl();
		// Captured as finals so the anonymous delegate below can use them after this method
		// returns.
		final int hr = halfRange;
		final BusThreshold bt = bc.getBusThreshold(hr);
		
		int x = e.getX();
		int y = e.getY();
		PointLocation p = getSliderBarLocation(x, y, 
				e.getXOnScreen(), e.getYOnScreen(),
				e.getComponent());
		
		int source = bc.getSource();
		IScopeChannel ci = pp.getDecodePane().dp.getChannel(source);
		// The slider's default position is the channel's zero position at this half range.
		int defV = ci.getPos0byRange(hr);
		int vs = bt.getThreshold(source);
		
		SymmetrySliderBar.createSymmetrySliderFrame(
				Platform.getMainWindow().getFrame(), 
				p.x, p.y, 
				hr,
				defV, 
				hr - vs,
				true, 
				Color.LIGHT_GRAY,
				1, 
				new SliderDelegate() {
					@Override
					public void actionOff() {
						Platform.getMainWindow().update_DoneVoltsense();
					}
					@Override
					public void onDispose() {
						Platform.getMainWindow().update_DoneDecodeThreshold();
					}
					@Override
					public void on50percent() {}
					@Override
					public void valueChanged(int oldV, int newV) {
						// Undoes the inversion used to open the slider: with half range 100,
						// slider value 70 stores threshold 30, matching the start value 100 − 30.
						newV = halfRange-newV;
						bt.setThreshold(source, newV);
						pcs.firePropertyChange(
								"UPDATE_BUS_THRESHOLD", null, null);
					}
				},
				I18nProvider.bundle());
		
		Platform.getMainWindow().update_ChangeDecodeThreshold(source);
		
	}
	@Override
	public PointLocation getSliderBarLocation(int x, int y, int xs, int ys,
			Component cp) {
		int w = cp.getWidth();
		// xs − x is the component's left edge on screen, so the popup starts 5 px past its right
		// edge. Vertically it sits 158 px above the component's top.
		x = w + xs - x + 5;
		y = ys - y - 178 + 20;
		return new PointLocation(x,y);
		
	}

}
