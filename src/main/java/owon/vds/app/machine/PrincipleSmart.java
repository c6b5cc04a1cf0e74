/*
 * Picks the oscilloscope model profile the application runs with, and translates between saved
 * model IDs, model names and series. The constructor first fills a table holding one profile per
 * model, keyed by ID. It then picks the active profile from a model-name prefix. Lookups by ID or
 * by name go through the table, while getMachineType and isSameSeries use the active profile.
 */
package owon.vds.app.machine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import owon.vds.app.global.WorkBenchSmart;
import owon.vds.transmit.job.JobQueueDispatcher;

import vds.impl.command.Submitable;
import vds.impl.device.MachineType;
import vds.impl.job.Submitor;
import vds.impl.scope.Principle;

public class PrincipleSmart implements Principle {
	private SmartMachine mt;
	/**
	 * Keys 0 to 8 equal the ordinal of each entry's Machine constant, which is also what saveID
	 * returns, so table keys and saved IDs match.
	 */
	private HashMap<Integer, MachineType> machTypIdMap = new HashMap<Integer, MachineType>();

	public PrincipleSmart(String machineName) {
		machTypIdMap.put(0, new VDS2062());
		machTypIdMap.put(1, new VDS3102());
		machTypIdMap.put(2, new VDS3104());
		machTypIdMap.put(3, new VDS2064());
		machTypIdMap.put(4, new VDS6202());
		machTypIdMap.put(5, new YZS6102());
		machTypIdMap.put(6, new YZS6104());
		machTypIdMap.put(7, new VDS6024());
		machTypIdMap.put(8, new VDS6022());
		machineChange(machineName);
	}

	@Override
	public MachineType getMachineType() {
		return mt;
	}

	@Override
	public String getConfigurationDirectory() {
		return WorkBenchSmart.CONFIGURATION_DIR;
	}

	/**
	 * Only IDs 0 to 8 are in the table; for any other ID, get returns null and the name() call
	 * throws NullPointerException.
	 */
	@Override
	public String getMachineTypeName(int id) {
		return machTypIdMap.get(id).name();
	}

	@Override
	public int getMachineID(String machName) {
		// Scans the table for an exact name match, so "VDS6202" gives 4, while "VDS6102" gives -1,
		// since only machineChange maps that alias.
		Iterator<Map.Entry<Integer, MachineType>> iter = machTypIdMap.entrySet().iterator();
		while (iter.hasNext()) {
			MachineType val = iter.next().getValue();
			if (val.name().equals(machName)) {
				return val.saveID();
			}
		}
		return -1;
	}

	private String getMachineSeries(int id) {
		return machTypIdMap.get(id).series();
	}

	@Override
	public boolean isSameSeries(int loadID) {
		// For example, with VDS3102 active and loadID 4 (VDS6202), both series are "VDS_S2", so
		// the result is true.
		String s = mt.series();
		String ls = getMachineSeries(loadID);
		return s.equals(ls) ? true : false;
	}

	/**
	 * Matches by prefix, so text after the model code is ignored. Aliases share a profile: VDS6102
	 * maps to VDS3102, and GD06202 maps to VDS6202. Any unmatched name falls back to VDS3102, and
	 * a null name throws NullPointerException.
	 */
	private void machineChange(String machineparam) {
		//@formatter:off
		if (machineparam.startsWith("VDS2062")) mt = new VDS2062();
		else if (machineparam.startsWith("VDS3102")) mt = new VDS3102(); 
		else if (machineparam.startsWith("VDS6102"))	mt = new VDS3102();
		else if (machineparam.startsWith("VDS2064")) mt = new VDS2064();
		else if (machineparam.startsWith("VDS3104")) mt = new VDS3104();
		else if (machineparam.startsWith("VDS6104")) mt = new VDS3104();
		else if (machineparam.startsWith("VDS6202")) mt = new VDS6202();
		else if (machineparam.startsWith("GD06202")) mt = new VDS6202();
		else if (machineparam.startsWith("YZ06104") || machineparam.startsWith("YZ16104") || machineparam.startsWith("YZS6104")) mt = new YZS6104();
		else if (machineparam.startsWith("YZS6102")) mt = new YZS6102();
		else if (machineparam.startsWith("VDS2254")) mt = new VDS6024();
		else if (machineparam.startsWith("VDS2252")) mt = new VDS6022();
		else mt = new VDS3102();
		//@formatter:on
	}

	public Submitable createSubmitor(JobQueueDispatcher df) {
		return new Submitor(df);
	}

}
