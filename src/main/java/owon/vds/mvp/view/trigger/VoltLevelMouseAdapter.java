/*
 * Opens a symmetric slider beside the clicked level label. Each slider move sets a new level on
 * the trigger, submits it through the trigger control and fires UpdateVoltsense. The slider value
 * and the level are tied through halfRange, which is also passed to the slider as its range.
 * Pressing on a trigger type without a level, or on the external source, opens nothing.
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.AbsTrigger;
import instr.context.scope.trg.VoltsensableTrigger;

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
import owon.vds.uibase.slider.SliderDelegate;
import owon.vds.uibase.slider.SymmetrySliderBar;

/**
 * 点击触发电平值时弹出滑块调节触发电平。
 * <p>
 * 滑块值 v 与电平的关系: 电平 = halfRange - v (电平以屏幕像素计, 0 为屏幕中线);
 * "缺省"回到信源通道的零电平, "50%"让设备把电平设在信号中间。
 * 每次改变都提交电平并发出 "UpdateVoltsense"(新值为通道号)。信源为外触发时不弹出。
 */
public class VoltLevelMouseAdapter extends MouseAdapter implements SliderBarLocation {
	protected final TriggerLoaderPane lp;
	protected final IScopeTrigger tc;
	protected final int halfRange;

	public VoltLevelMouseAdapter(TriggerLoaderPane lp, IScopeTrigger tc, int halfRange) {
		this.lp = lp;
		this.tc = tc;
		this.halfRange = halfRange;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		AbsTrigger at = lp.getTrigger();
		// The source is read from the control when the mouse is pressed, and that channel is used
		// in every later callback from the slider.
		int chl = tc.getSingleTrgChannel();
		if (!(at instanceof VoltsensableTrigger) || tc.isExtTrg(chl))
			return;
		final VoltsensableTrigger vt = (VoltsensableTrigger) at;
		final IScopeChannel ci = lp.getTriggerPane().getChannel(chl);
		final PropertyChangeSupport pcs = lp.getTriggerPane().getScope().getPropertyChangeSupport();
		openSlider(e, ci, chl, vt.c_getVoltsense(), new LevelSlider() {
			@Override
			public void on50percent() {
				tc.halfLevel();
			}

			@Override
			public void valueChanged(int oldV, int newV) {
				// With halfRange 200, a slider value of 150 sets level 50 and a value of 250 sets
				// level -50.
				vt.c_setVoltsense(halfRange - newV);
				tc.doSubmitVoltsense(ci, vt);
				pcs.firePropertyChange("UpdateVoltsense", -1, chl);
			}
		});
	}

	/** 在鼠标处弹出信源通道 chl (ci) 的电平滑块, 当前电平为 level, 滑块值 = halfRange - 电平 */
	protected void openSlider(MouseEvent e, IScopeChannel ci, int chl, int level, SliderDelegate d) {
		MainWindowView mw = Platform.getMainWindow();
		PointLocation p = getSliderBarLocation(e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(),
				e.getComponent());
		SymmetrySliderBar.createSymmetrySliderFrame(mw == null ? null : mw.getFrame(), p.x, p.y, halfRange,
				ci.getPos0byRange(halfRange), halfRange - level, true, WaveFormMain.getChannelRGB(chl).getColor(), 1,
				d, I18nProvider.bundle());
	}

	/** 电平滑块的回调: 一次调节结束或滑块关闭时通知主窗口电平调节完成 */
	protected abstract static class LevelSlider extends SliderAdapter {
		/**
		 * The main window is captured when the callback is created. If there is no main window,
		 * both notifications are skipped.
		 */
		private final MainWindowView mw = Platform.getMainWindow();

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
	}

	@Override
	public PointLocation getSliderBarLocation(int x, int y, int xs, int ys, Component cp) {
		// 滑块窗口放在组件右侧, 纵向中点对准鼠标
		int w = cp.getWidth();
		// xs - x is the component's left edge on screen, so adding its width plus 5 puts the
		// window just to its right. For example, a component at screen (300,400) that is 80 wide
		// gives (385,242).
		return new PointLocation(w + xs - x + 5, ys - y - 178 + 20);
	}
}
