/*
 * Declares the single method that callers use to place a slider window from a mouse position.
 */
package owon.vds.uibase.slider;

import java.awt.Component;

import owon.vds.base.util.bean.PointLocation;

/**
 * 根据鼠标在组件内的位置(x,y)和屏幕位置(xs,ys)算出滑块窗口的屏幕位置。
 */
public interface SliderBarLocation {
	PointLocation getSliderBarLocation(int x, int y, int xs, int ys, Component cp);
}
