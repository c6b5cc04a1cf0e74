/*
 * Opens a slider popup when the user presses on a component, to move the shared reference waveform
 * up or down. On each press it places the popup beside the component and starts the slider at the
 * position the waveform reports for a half range of 12500. Each slider move writes a new position
 * to that waveform and fires a scope property change so listeners can refresh.
 */
package owon.vds.mvp.page.save;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;

import owon.vds.base.util.bean.PointLocation;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.extension.ref.ReferenceWaveControl;
import owon.vds.model.reference.ReferenceWaveForm;
import owon.vds.model.reference.ReferenceWaveModel;
import owon.vds.uibase.slider.SliderBarLocation;
import owon.vds.uibase.slider.SliderDelegate;
import owon.vds.uibase.slider.SymmetrySliderBar;

public class RefPositionMouseAdapter extends MouseAdapter implements SliderBarLocation {	
	private SavePane savePane;
	private ReferenceWaveControl referenceWaveControl;	
	private ReferenceWaveModel referenceWaveModel;
	private ReferenceWaveForm referenceWaveForm;
	/**
	 * Used both as the slider's range and in the slider-to-position conversion, so the two stay in
	 * step.
	 */
	private final int HALFRANGE=12500;

	public RefPositionMouseAdapter(SavePane savePane,ReferenceWaveControl rwc) {
		this.savePane=savePane;
		this.referenceWaveControl=rwc;
		this.referenceWaveModel = savePane.getControlManager().getReferenceWaveModel();
		this.referenceWaveForm = referenceWaveModel.getReferenceWaveForm();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		PointLocation p = getSliderBarLocation(x,y,e.getXOnScreen(),e.getYOnScreen(),e.getComponent());
		int halfRange=HALFRANGE;
		int value=referenceWaveForm.getPos0byRange(halfRange);
		SymmetrySliderBar.createSymmetrySliderFrame(Platform.getMainWindow().getFrame(), p.x, p.y,
		halfRange, halfRange, value,true, Color.LIGHT_GRAY, 1,
		new SliderDelegate() {				
			@Override
			public void actionOff() {
			}

			@Override
			public void onDispose() {		
			}

			@Override
			public void on50percent() {
			
			}

			@Override
			public void valueChanged(int oldValue, int newValue) {	
				//滑块值换算为参考波形位置
				int v=HALFRANGE-newValue;
				// The slider runs opposite to the position; for example, slider value 12000 gives
				// position 500, and 0 gives 12500.
				referenceWaveForm.setPosition(v);				
				PropertyChangeSupport pcs= savePane.getScope().getPropertyChangeSupport();
				// Null old and new values make PropertyChangeSupport notify listeners on every
				// change instead of skipping equal values.
				pcs.firePropertyChange("UPDATE_REFERENCE_POS", null, null);	
			}
		}, I18nProvider.bundle());		
		
	}

	@Override
	public PointLocation getSliderBarLocation(int x, int y, int xs, int ys, Component cp) {		
		int w=cp.getWidth();
		//滑块框放在组件右侧，纵向按屏幕坐标向上偏移
		x=w+xs-x+5;
		// ys - y is the component's top on screen, so a top at 400 puts the popup at 242.
		y=ys-y-178+20;
		return new PointLocation(x,y);
	}
}
