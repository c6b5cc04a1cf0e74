/*
 * On a mouse press, opens a symmetric slider frame beside the clicked component to set the
 * vertical position of the decode bus that is current at that moment. The slider starts from the
 * bus position mapped into ±halfRange. Each change updates the bus, fires a property change on the
 * scope's support and repaints the main window when one exists.
 */
package owon.vds.mvp.page.decode;

import instr.context.scope.decode.IDecodeBus;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;

import owon.vds.base.util.bean.PointLocation;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.extension.decode.DecodeControl;
import owon.vds.mvp.MainWindowView;
import owon.vds.uibase.slider.SliderAdapter;
import owon.vds.uibase.slider.SliderBarLocation;
import owon.vds.uibase.slider.SymmetrySliderBar;

/**
 * 点击解码总线的位置值时弹出滑块调节总线在屏幕上的垂直位置。
 * 位置 = halfRange - 滑块值(像素, 0为屏幕中线), "缺省"回到中线;
 * 每次改变发出 "UPDATE_BUS_POSITION" 并重画。
 */
public class PositionMouseAdapter extends MouseAdapter implements SliderBarLocation {
	private DecodePane dp;
	private DecodeControl dc;
	private int halfRange;

	public PositionMouseAdapter(DecodePane dp, DecodeControl dc, int halfRange) {
		this.dp = dp;
		this.dc = dc;
		this.halfRange = halfRange;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		final IDecodeBus bus = dc.getCurrentBus();
		// Copied to finals for the anonymous listener; the bus is fixed at press time, so choosing
		// another bus later does not retarget an open slider.
		final int hr = halfRange;
		final PropertyChangeSupport pcs = dp.getScope().getPropertyChangeSupport();
		final MainWindowView mw = Platform.getMainWindow();
		PointLocation p = getSliderBarLocation(e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(),
				e.getComponent());
		SymmetrySliderBar.createSymmetrySliderFrame(mw == null ? null : mw.getFrame(), p.x, p.y, hr, hr,
				bus.getPos0byRange(hr), true, Color.LIGHT_GRAY, 1, new SliderAdapter() {
					@Override
					public void valueChanged(int oldV, int newV) {
						// Slider value to position: halfRange 200 and value 50 give position 150;
						// value 0 gives 200.
						bus.setPosition(hr - newV);
						pcs.firePropertyChange("UPDATE_BUS_POSITION", null, bus.getNumber());
						if (mw != null)
							mw.updateShow();
					}
				}, I18nProvider.bundle());
	}

	@Override
	public PointLocation getSliderBarLocation(int x, int y, int xs, int ys, Component cp) {
		int w = cp.getWidth();
		// x = screen left of the component (xs - x) plus its width plus 5, so the frame sits just
		// right of it; y = component's screen top minus 158.
		return new PointLocation(w + xs - x + 5, ys - y - 178 + 20);
	}
}
