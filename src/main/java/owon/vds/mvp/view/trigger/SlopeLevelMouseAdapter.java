package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.SlopeTrigger;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;

import owon.vds.base.util.bean.PointLocation;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.model.comm.wf2.data.WaveFormMain;
import owon.vds.mvp.MainWindowView;
import owon.vds.uibase.slider.SliderAdapter;
import owon.vds.uibase.slider.SliderBarLocation;
import owon.vds.uibase.slider.SymmetrySliderBar;

/**
 * 点击斜率触发的上限或下限值时弹出滑块调节该门限(电平 = halfRange - 滑块值),
 * 每次改变都提交两个门限并发出 "UpdateUppLow"(新值为通道号)。
 */
public class SlopeLevelMouseAdapter extends MouseAdapter implements SliderBarLocation {
	private final TriggerLoaderPane lp;
	private final IScopeTrigger tc;
	private final boolean upper;
	private final int halfRange;

	public SlopeLevelMouseAdapter(TriggerLoaderPane lp, IScopeTrigger tc, boolean upper, int halfRange) {
		this.lp = lp;
		this.tc = tc;
		this.upper = upper;
		this.halfRange = halfRange;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		final SlopeTrigger st = tc.getSingleTriggerSet().getSlope();
		final int chl = tc.getSingleTrgChannel();
		if (tc.isExtTrg(chl))
			return;
		final IScopeChannel ci = lp.getTriggerPane().getChannel(chl);
		final PropertyChangeSupport pcs = lp.getTriggerPane().getScope().getPropertyChangeSupport();
		final MainWindowView mw = Platform.getMainWindow();
		final int hr = halfRange;
		int cur = upper ? st.c_getUppest() : st.c_getLowest();

		PointLocation p = getSliderBarLocation(e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(),
				e.getComponent());
		SymmetrySliderBar.createSymmetrySliderFrame(mw == null ? null : mw.getFrame(), p.x, p.y, hr,
				ci.getPos0byRange(hr), hr - cur, true, WaveFormMain.getChannelRGB(chl).getColor(), 1, new SliderAdapter() {
					@Override
					public void actionOff() {
						if (mw != null)
							mw.update_DoneVoltsense();
					}

					@Override
					public void onDispose() {
						if (mw != null)
							mw.update_DoneVoltsense();
					}

					@Override
					public void valueChanged(int oldV, int newV) {
						if (upper)
							st.c_setUppest(hr - newV);
						else
							st.c_setLowest(hr - newV);
						tc.doSubmitUpper_Lower(ci, st);
						pcs.firePropertyChange("UpdateUppLow", -1, chl);
					}
				}, I18nProvider.bundle());
	}

	@Override
	public PointLocation getSliderBarLocation(int x, int y, int xs, int ys, Component cp) {
		int w = cp.getWidth();
		return new PointLocation(w + xs - x + 5, ys - y - 178 + 20);
	}
}
