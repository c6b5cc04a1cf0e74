/*
 * Adds display-side helpers to IChannel: static rules for the forced bandwidth limit and for
 * mirroring a level about a baseline. It also adds label, position and inversion defaults built on
 * the channel's offset and scale index.
 */
package instr.context.scope;

import owon.vds.base.util.Pref;

/**
 * 理解原则:<br>
 * 如:通道1,垂直档位为 100mV<br>
 * 缺省状态下,如通道1屏上y值接近通道基线零点偏上100mV,那么波形值是大的<br>
 * 如果在​工具菜单中关波形反相,那么反相后的显示高度应该在通道基线下<br>
 * 此时的波形值应该是一个小值,说明大小值与反相无关,大小值的语义也是唯一的<br>
 * 无论反相与否,通道位移在中心时,屏上value=V 与通道基线 的距离为V个格子<br>
 * 单纯的value变换,获取到的是固定方向,固定语义的值,但其屏上显示的位置会根据反相功能开关改变<br>
 * inverse语义:是否反相<br>
 * getLevelFromPos0语义:当是存反相图时,返回正向图,反之,返回像素原图<br>
 * getInverseValue语义:当是存反相图时,返回正向图中的对应点,反之,返回自身<br>
 * getLevelOnScreen语义:当是存反相图时,返回正向图中的对应点在像素上的值,反之返回原值<br>
 * 
 */
public interface IScopeChannel extends IChannel {

	/**
	 * 按垂直档位判断是否强制带宽限制
	 * 
	 * @param vbIdx
	 * @return
	 */
	static boolean shouldForcebandlimit(int vbIdx) {
		// Only scale index 0 forces the limit; isForcebandlimit applies this rule to the channel's
		// current scale index.
		return vbIdx == 0;
	}

	// 此函数只负责显示
	static int getLevelFromPos0(int v, int pos0) {
		// v-pos0 < 0
		return pos0 - (v - pos0);
	}

	/**
	 * 设置开关,不同步到下位机
	 * 
	 * @param b 
	 */
	void setOnWithoutSync(boolean b);

	int getHalfPosRange();

	int getVoltValue();

	String getVoltScaleString(int scaleIdx);

	String getUnitString();

	String getOffsetString();

	default String getBaseValueLabel() {
		return getValueLabelFor(getVoltValue());
	}

	/**
	 * Baseline from the half range: an hr of 200 with an offset of 50 gives 150.
	 */
	default int getPos0byRange(int hr) {
		// hr-off<0
		return hr - getOffset();
	}

	/**
	 * Identity by default; in these defaults, inversion is applied only in getLevelOnScreen.
	 */
	default int getInverseValue(int v) {
		return v;
	}

	/**
	 * When inverted, mirrors v about the offset through getLevelFromPos0; an offset of 10 with a v
	 * of 30 gives -10.
	 */
	default int getLevelOnScreen(int v) {
		if (isInverse()) {
			return getLevelFromPos0(v, getOffset());
		}
		return v;
	}

	default boolean isForcebandlimit() {
		return shouldForcebandlimit(getScaleIndex());
	}

	void persist(Pref pref);

	void load(Pref pref);
}
