/*
 * Adds scope-specific horizontal operations to IAcquisition: setting timebase and trigger position
 * together, pixel times, the trigger range, deep data length, and BigDecimal timebases for the
 * normal and zoom views.
 */
package instr.context.scope;

import java.math.BigDecimal;

import owon.vds.uibase.bean.Range;

public interface IScopeAcquisition extends IAcquisition{

	void setTimebase_HorTrgPos(int timebase, int ppos);

	double getPixelTime_mS();

	double getPixelTimeZoom_mS();

	Range getHorTrgRange();

	/**
	 * Returns an int, unlike the void IScope.restrictHorTrgPos.
	 */
	int restrictHorTrgPos();

	void sendHorTrgPosChange();

	int getDeepDataLen();

	BigDecimal getBDTimebase();

	BigDecimal getBDTimebaseZoom();

	int getRTfullScreenNumber();

	int getHorTrgIdx();

	/**
	 * 1.设置常规时基 2.自动调整放大时基<br>
	 * 切换通道等情况下可以调用<br>
	 * 耗时最长,留意用法
	 * 
	 * @param timebase
	 * @param b
	 *            b=true 同时自动调整放大时基
	 */
	void setTimebaseIdx(int timebase, boolean b);
	
	//更新时基与放大时基关系,应用barrel形变,更新滚动条范围,滑动块大小位置,更新滚动条
	void setTimebaseIdxZoom(int timebase);
}
