/*
 * Stores one input channel's settings as a mutable bean: display flag, coupling, impedance,
 * voltage-scale index, vertical offset, probe index, bandwidth limit, inversion and
 * current-measurement options. The channel number drives both its default offset and its name
 * through setNumber, and copy moves settings between channels without touching their identity.
 * Name, current measurement and amperes-per-volt are transient, so serializers that honour that
 * modifier leave them out.
 */
package instr.context.scope.bean;

import instr.context.scope.IChannel;
import instr.context.scope.IScopeChannel;

public class Channel implements IChannel {
	/** 显示名称 name,表示通道的标识, 根据 number 设置 */
	private transient String name;
	/** 通道号，同时确定了 offset(by offset_array) 和 name。 */
	private int number;
	/** 显示/关闭 display */
	private boolean display = true;
	/** 耦合方式 Coupling */
	private Coupling coupling = Coupling.AC;
	/** 阻抗 Impedance */
	private Impedance impedance = Impedance.ONEMeg;
	/** 电压档 VoltageScales */
	private int scaleIndex = 5;
	/** 垂直移位 VerticalShift */
	private int offset = 50;
	/** 各通道默认偏移 */
	private int[] offset_array = { 50, -50, 25, -25 };
	/** 探头倍率 ProbeMulti */
	private int probeIndex = 1;
	/** 带宽限制 BandWidthLimit */
	private boolean bandWidthLimit = false;
	/** 是否反向 Inverse */
	private boolean inverse;
	/** 电流显示 Ampere-current */
	private transient boolean measureCurrent;
	/** 每电压电流数 Ampere/Voltage, default 100A/V. */
	private transient int amperePerVolt = 100;

	public Channel() {
		super();
	}

	/**
	 * Sets only the number: offset stays 50 and name stays null, because only setNumber derives
	 * them.
	 */
	public Channel(int number) {
		this.number = number;
	}

	/** Please use copy() instead */
	@Override
	protected IScopeChannel clone() throws CloneNotSupportedException {
		return (IScopeChannel) super.clone();
	}

	@Override
	public void copy(IChannel sc) {
		// Copies display, coupling, scale, offset, probe, bandwidth limit and inversion; number,
		// name, impedance and the current-measurement fields keep this channel's own values.
		setDisplay(sc.isDisplay());
		setCoupling(sc.getCoupling());
		setScaleIndex(sc.getScaleIndex());
		setOffset(sc.getOffset());
		setProbeIndex(sc.getProbeIndex());
		setBandWidthLimit(sc.isBandWidthLimit());

		setInverse(sc.isInverse());
	}

	@Override
	public boolean isDisplay() {
		return display;
	}

	@Override
	public void setDisplay(boolean on) {
		this.display = on;
	}

	@Override
	public int getProbeIndex() {
		return probeIndex;
	}

	@Override
	public void setProbeIndex(int probeIndex) {
		this.probeIndex = probeIndex;
	}

	@Override
	public Coupling getCoupling() {
		return coupling;
	}

	@Override
	public void setCoupling(Coupling coupling) {
		this.coupling = coupling;
	}

	@Override
	public Impedance getImpedance() {
		return impedance;
	}

	@Override
	public void setImpedance(Impedance im) {
		this.impedance = im;
	}

	/**
	 * 获取电压档索引
	 */
	@Override
	public int getScaleIndex() {
		return scaleIndex;
	}

	@Override
	public void setScaleIndex(int idx) {
		this.scaleIndex = idx;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void setOffset(int val) {
		this.offset = val;
	}

	@Override
	public int getNumber() {
		return number;
	}

	protected void setNumber(int number) {
		this.number = number;
		// Takes the default offset by number, so numbers 0 to 3 give 50, -50, 25 and -25, and any
		// other number throws ArrayIndexOutOfBoundsException; this overwrites any offset set
		// earlier.
		this.offset = offset_array[number];
		// Names are one-based: number 2 becomes "CH3".
		setName("CH" + (number + 1));
	}

	@Override
	public boolean isBandWidthLimit() {
		return bandWidthLimit;
	}

	@Override
	public void setBandWidthLimit(boolean bandWidthLimit) {
		this.bandWidthLimit = bandWidthLimit;
	}

	@Override
	public boolean isInverse() {
		return inverse;
	}

	@Override
	public void setInverse(boolean inverse) {
		this.inverse = inverse;
	}

	@Override
	public String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isMeasureCurrent() {
		return measureCurrent;
	}

	@Override
	public void setMeasureCurrent(boolean on) {
		measureCurrent = on;
	}

	@Override
	public int getAmperePerVolt() {
		return amperePerVolt;
	}

	@Override
	public void setAmperePerVolt(int value) {
		this.amperePerVolt = value;
	}

	@Override
	public String toString() {
		return String.format("Channel [name=%s, number=%s, on=%s, coupling=%s, vbIdx=%s, pos0=%s, probeMultiIdx=%s, bandlimit=%s, inverse=%s, measureCurrent=%s, amperePerVolt=%s]", name, number, display, coupling, scaleIndex, offset, probeIndex, bandWidthLimit, inverse, measureCurrent, amperePerVolt);
	}

}
