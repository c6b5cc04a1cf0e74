/*
 * Holds one channel's vertical settings (scale index, offset, probe, coupling, impedance, current
 * mode), loads and saves them under keys prefixed with the channel name, and clamps scale and
 * offset against limits from IScopeOptions. Each public setter posts a ChannelChangeEvent through
 * EventBusUtil after updating the state. load and setOnWithoutSync instead change state without
 * posting anything.
 */
package vds.impl.scope;

import instr.context.scope.IChannel;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeOptions;
import instr.context.scope.bean.Channel;
import instr.context.scope.event.ChannelChangeEvent;

import java.util.List;

import owon.vds.base.aspect.IOrgan;
import owon.vds.base.util.Pref;
import owon.vds.base.util.format.UnitConversionUtil;

class ScopeChannel extends Channel implements IOrgan, IScopeChannel {

	/**
	 * Supplies the scale limits, the voltage per probe and scale, the probe factors and the offset
	 * half range; transient keeps it out of Java serialization.
	 */
	private transient IScopeOptions scopeOptions;

	ScopeChannel(int number, IScopeOptions scopeOptions) {
		setNumber(number);
		this.scopeOptions = scopeOptions;
	}

	/**
	 * Clamps idx into [min, max]: with min 2 and max 10, an idx of 0 becomes 2 and 12 becomes 10.
	 */
	private int getValidVotageChangeIndex(int idx) {
		final int scaleMin = scopeOptions.getVoltageScaleMin();
		final int scaleMax = scopeOptions.getVoltageScaleMax();

		if (idx < scaleMin) {
			idx = scaleMin;
		}
		if (idx >= scaleMax) {
			idx = scaleMax; 
		}
		return idx;
	}

	/**
	 * Calls the superclass setters directly, so no events are posted and only the scale index is
	 * clamped, while the offset is not. Coupling and impedance are array positions in values(), so
	 * a stored position outside that array throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void load(Pref p) {
		String name = getName();
		int vb = p.loadInt(name + ".vbIdx");

		final int vbmin = scopeOptions.getVoltageScaleMin();
		final int vbmax = scopeOptions.getVoltageScaleMax();

		if (vb < vbmin) {
			vb = vbmin;
		} else if (vb > vbmax) {
			vb = vbmax;
		}
		
		super.setOffset(p.loadInt(name + ".pos0")); 
		super.setScaleIndex(vb);
		super.setDisplay(p.loadBoolean(name + ".on"));
		super.setMeasureCurrent(p.loadBoolean(name + ".measureCurrentOn"));

		int idx = p.loadInt(name + ".probeMultiIdx");
		super.setProbeIndex(idx);
		super.setCoupling(IChannel.Coupling.values()[p.loadInt(name + ".couplingIdx")]);
		super.setImpedance(IChannel.Impedance.values()[p.loadInt(name + ".impedanceIdx")]);
		super.setBandWidthLimit(p.loadBoolean(name + ".bandlimit"));
		super.setInverse(p.loadBoolean(name + ".inverse"));

		int amperePerVolt = p.loadInt(name + ".amperePerVolt");
		// A stored 0 is treated as unset, so a factor of 0 is never applied.
		if (amperePerVolt == 0) {
			amperePerVolt = 10000;
		}
		super.setAmperePerVolt(amperePerVolt);
	}

	/**
	 * Uses the same keys that load reads, so the two methods must change together.
	 */
	@Override
	public void persist(Pref p) {
		String name = getName();
		p.persistInt(name + ".vbIdx", getScaleIndex());
		p.persistInt(name + ".pos0", getOffset());
		p.persistBoolean(name + ".on", isDisplay());
		p.persistBoolean(name + ".measureCurrentOn",isMeasureCurrent());
		p.persistInt(name + ".probeMultiIdx", getProbeIndex());
		p.persistInt(name + ".couplingIdx", getCouplingIndex());
		p.persistInt(name + ".impedanceIdx", getImpedanceIndex());
		p.persistBoolean(name + ".bandlimit", isBandWidthLimit());
		p.persistBoolean(name + ".inverse", isInverse());
		p.persistInt(name + ".amperePerVolt", getAmperePerVolt());
	}

	@Override
	public void setAmperePerVolt(int value) {
		super.setAmperePerVolt(value);  
		postEvent(ChannelChangeEvent.ChannelChangeType.VOLT_CURRENT_CHANGE);
	}

	@Override
	public int getVoltValue() {  
		return scopeOptions.getVoltageForProbe(getProbeIndex(), getScaleIndex());
	}

	/**
	 * Formats the scale entry at idx, not the current scale, times the current probe's factor. For
	 * example, value 100, probe 10 and amperePerVolt 10000 give 100*10/1000*10000 = 10000 mA in
	 * current mode, or 1000 mV otherwise.
	 */
	@Override
	public String getVoltScaleString(int idx) {
		int probe = getProbeIndex(); 
		int rate = scopeOptions.getProbe(probe).value.intValue(); 
		List<IScopeOptions.VoltagebaseItem> voltagebases = scopeOptions.getVoltagebases();
		IScopeOptions.VoltagebaseItem v = voltagebases.get(idx);
		String comStr; 
		if (isMeasureCurrent()) {
			double current = (double) v.value * rate / 1000.0 * getAmperePerVolt(); 
			comStr = UnitConversionUtil.getAmpererLabel_mA(current);
		} else {
			comStr = UnitConversionUtil.getIntVoltageLabel_mV(v.value * rate);
		}
		return comStr;
	}

	@Override
	public String getUnitString() { 
		String unit;
		if (isMeasureCurrent()) {
			unit = "(mA)";
		} else {
			unit = "(mV)";
		}
		return unit;
	}
	
	/**
	 * Converts the offset, which is in pixels, using the per-division value: offset 50 at 200 per
	 * division gives 50*200/25 = 400.
	 */
	@Override
	public String getOffsetString() { 
			final int voltbase = getVoltValue();
			double volt = getOffset();
			// 25 pixels per vertical division
			volt = volt * voltbase / 25.0;
			return getValueLabelFor(volt);
	}

	@Override
	public void setProbeIndex(int probeMultiIdx) { 
		super.setProbeIndex(probeMultiIdx);
		postEvent(ChannelChangeEvent.ChannelChangeType.PROBE);
	}

	@Override
	public void setBandWidthLimit(boolean bl) {
		super.setBandWidthLimit(bl);
		postEvent(ChannelChangeEvent.ChannelChangeType.BANDLIMIT);
	}

	@Override
	public void setInverse(boolean iv) {
		super.setInverse(iv);
		postEvent(ChannelChangeEvent.ChannelChangeType.REVERSE);
	}

	/**
	 * Posts TurnONOFF after the change; code that must stay silent calls setOnWithoutSync instead.
	 */
	@Override
	public void setDisplay(boolean on) {
		this.setOnWithoutSync(on);
		postEvent(ChannelChangeEvent.ChannelChangeType.TurnONOFF);
	}

	/**
	 * Re-posts TurnONOFF without changing state, so listeners resync to the current flag.
	 */
	public void selfSubmit() {
		postEvent(ChannelChangeEvent.ChannelChangeType.TurnONOFF);
	}

	@Override
	public void setOnWithoutSync(boolean on) {
		super.setDisplay(on);
	}

	@Override
	public void setCoupling(IChannel.Coupling coupling) {
		super.setCoupling(coupling);
		postEvent(ChannelChangeEvent.ChannelChangeType.COUPLING);
	}

	@Override
	public void setImpedance(IChannel.Impedance impedance) {
		super.setImpedance(impedance);
		postEvent(ChannelChangeEvent.ChannelChangeType.IMPEDANCE);
	}

	/**
	 * Returns early when the clamped index equals the current one, and then posts no VB event. The
	 * offset is then pushed back through setOffset because its half range depends on the scale
	 * index.
	 */
	@Override
	public void setScaleIndex(int idx) {
		final int vb0 = getScaleIndex();
		final int vbidx = getValidVotageChangeIndex(idx);
		if (vb0 == vbidx)
			return;
		super.setScaleIndex(vbidx);
		ChannelChangeEvent e = new ChannelChangeEvent(this,
				ChannelChangeEvent.ChannelChangeType.VB);
		e.before_scale = vb0;
		e.after_scale = vbidx;
		EventBusUtil.defaultPost(e);

		// re-clamp the offset to the new scale's range
		setOffset(getOffset());
	}

	/**
	 * Posts POS0 with the applied delta even when that delta is 0. With hpr 250, an old offset of
	 * 100 and a request of 300, the offset becomes 250 and the delta is 150.
	 */
	@Override
	public void setOffset(int zero) {
		int p0 = getOffset();
		int hpr = getHalfPosRange();
		if (zero < -hpr) {
			zero = -hpr;
		} else if (zero > hpr) {
			zero = hpr;
		}
		int dp = zero - p0;
		super.setOffset(zero);
		ChannelChangeEvent e = new ChannelChangeEvent(this,
				ChannelChangeEvent.ChannelChangeType.POS0);
		e.delta_offset_pos0 = dp;
		EventBusUtil.defaultPost(e);
	}
	
	@Override
	public int getHalfPosRange() {
		return scopeOptions.getPos0HalfRange(getScaleIndex());
	}
	
	@Override
	public void setMeasureCurrent(boolean on) {
		super.setMeasureCurrent(on);
		postEvent(ChannelChangeEvent.ChannelChangeType.VOLT_CURRENT_CHANGE);
	}

	private void postEvent(ChannelChangeEvent.ChannelChangeType type) {
		ChannelChangeEvent e = new ChannelChangeEvent(this, type);
		EventBusUtil.defaultPost(e);
	}
}
