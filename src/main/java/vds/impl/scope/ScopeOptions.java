/*
 * Exposes MachineInfo's tables and limits through IScopeOptions without keeping state of its own.
 * Each call reads through to mi, so any change made there shows up at once.
 */
package vds.impl.scope;

import instr.context.scope.IScopeOptions;

import java.math.BigDecimal;
import java.util.List;

import vds.impl.device.MachineInfo;

public class ScopeOptions implements IScopeOptions {

	private MachineInfo mi;

	public ScopeOptions(MachineInfo mi) {
		this.mi = mi;
	}

	@Override
	public List<DeepMemoryItem> getDeepMemorys() {
		return mi.DEEP;
	}

	@Override
	public int getDeepMemoryMax() {
		return mi.getDeepMemoryMax();
	}

	@Override
	public int getDeepMemoryMin() {
		return mi.getDeepMemoryMin();
	}

	/**
	 * Writes through to MachineInfo, so every later getDeepMemoryMax call sees the new limit.
	 */
	@Override
	public void setDeepMemoryMax(int max) {
		mi.setDeepMemoryMax(max);
	}

	@Override
	public List<ProbeItem> getProbes() {
		return mi.ProbeMulties;
	}

	@Override
	public List<VoltagebaseItem> getVoltagebases() {
		return mi.intVOLTAGE;
	}

	@Override
	public int getVoltageScaleMin() {
		return mi.voltageMin;
	}

	@Override
	public int getVoltageScaleMax() {
		return mi.voltageMax;
	}

	@Override
	public List<TimebaseItem> getTimebases() {
		return mi.TIMEBASE;
	}

	@Override
	public int getTimeBaseMin() {
		return mi.getTimebaseMin();
	}

	@Override
	public int getTimeBaseMax() {
		return mi.getTimebaseMax();
	}

	@Override
	public boolean isOnSlowMoveTimebase(int tbidx) {
		return mi.isSlowMove(tbidx);
	}

	@Override
	public List<FFTFreqbaseItem> getFFTFreqbases() {
		return mi.FFTTimeBases;
	}

	@Override
	public BigDecimal ratioOfTimebase(int a, int b) {
		return mi.ratio(a, b);
	}
	
	@Override
	public BigDecimal ratioOfVoltagebase(int a, int b) {
		return mi.getVoltagesBDRatioBetween(a, b);
	} 

	/**
	 * Looks up the voltage value at vbIndex and passes it, along with the channel count, to
	 * MachineInfo; an index outside intVOLTAGE throws.
	 */
	@Override
	public int getPos0HalfRange(int vbIndex) {
		return mi.getPos0HalfRange(mi.getChannelNumbers(), mi.intVOLTAGE.get(vbIndex).value);
	}

}
