/*
 * Vertical settings of one scope channel: display, probe, coupling, impedance, scale, offset,
 * bandwidth limit, inversion and current-measurement mode. The nested enums cycle through their
 * values with next. The index defaults map enum ordinals to and from list positions. The label
 * defaults turn a millivolt value into a volt or ampere string, depending on the measurement mode.
 */
package instr.context.scope;

import owon.vds.base.util.format.UnitConversionUtil;

public interface IChannel {

	void copy(IChannel ch);

	public enum Coupling {
		AC, DC, GND;
		public boolean isGround() {
			return this == GND;
		}

		public Coupling next() {
			Coupling[] values = Coupling.values();
			// Wraps after the last constant: GND.next() gives AC, since (2+1)%3 is 0.
			int ord = (ordinal() + 1) % (values.length);
			return values[ord];
		}

		public String fullName() {
			return isGround() ? "Ground" : name();
		}
	}

	public enum Impedance {
		ONEMeg, FIFTy;

		public Impedance next() {
			Impedance[] values = Impedance.values();
			// With two constants this toggles, so FIFTy.next() is ONEMeg.
			int ord = (ordinal() + 1) % (values.length);
			return values[ord];
		}
	}

	String getName();

	int getNumber();

	boolean isDisplay();

	void setDisplay(boolean b);

	int getProbeIndex();

	void setProbeIndex(int probeIndex);

	Coupling getCoupling();

	void setCoupling(Coupling coupling);

	Impedance getImpedance();

	void setImpedance(Impedance impedance);

	int getScaleIndex();

	void setScaleIndex(int scaleIndex);

	int getOffset();

	void setOffset(int offset);

	boolean isBandWidthLimit();

	void setBandWidthLimit(boolean bandWidthLimit);

	boolean isInverse();

	void setInverse(boolean inverse);

	boolean isMeasureCurrent();

	void setMeasureCurrent(boolean measureCurrent);

	int getAmperePerVolt();

	void setAmperePerVolt(int amperePerVolt);

	default int getCouplingIndex() {
		return getCoupling().ordinal();
	}

	/**
	 * selectedIndex must lie in 0..values().length-1, or the array access throws. Indices follow
	 * declaration order, so reordering the constants changes what a stored index means.
	 */
	default void setCouplingIndex(int selectedIndex) {
		setCoupling(Coupling.values()[selectedIndex]);
	}

	default int getImpedanceIndex() {
		return getImpedance().ordinal();
	}

	default void setImpedanceIndex(int selectedIndex) {
		setImpedance(Impedance.values()[selectedIndex]);
	}

	//
	// 以mv为单位的值和当前菜单模式(测电流/测电压)相关
	// 本来ui应该只提供mv为单位的栅格值,再根据当前状态将其更新为 A/div V/div label
	// 接口没有工程师视角,没有提供ui描述将当前的测量模式
	// 这里考虑为工程师节约开发成本,将此视图实现为接口的default
	//
	default String getValueLabelFor(double miliVolt) {
		if (isMeasureCurrent()) {
			// Converts mV to V, then multiplies by the mA-per-V factor: 500 mV with a factor of
			// 100 gives 50, passed to the mA label formatter.
			double current = miliVolt / 1000 * getAmperePerVolt();
			return UnitConversionUtil.getAmpererLabel_mA(current);

		}
		return UnitConversionUtil.getSimplifiedVoltLabel_mV(miliVolt);
	}

	default String getAmperePerVoltLabel() {
		int amperePerVolt = getAmperePerVolt();
		// Factors below 1000 print as mA/V, for example 100mA/V. Larger factors are divided as
		// float, so 2500 prints 2.5A/V and 1000 prints 1.0A/V.
		if (amperePerVolt < 1000)
			return amperePerVolt + "mA/V";
		return amperePerVolt / 1000F + "A/V";
	}
}
