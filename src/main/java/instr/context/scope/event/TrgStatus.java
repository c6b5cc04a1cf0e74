/*
 * Acquisition and trigger states shown to the user; VALUES keeps one shared copy of values().
 */
package instr.context.scope.event;

public enum TrgStatus{Auto, Trg_d, Stop, Ready, Scan, Error, ReCfg, AutoSetting, Offline, UpdateTrg;

	public final static TrgStatus VALUES[] = values();
	public static void main(String[] args) {
		
	}
	/**
	 * Three states get display labels that differ from their constant names, e.g. Trg_d prints
	 * "Trig'd"; all others print their names.
	 */
	@Override
    public String toString() {
		if(this == Trg_d){
			return "Trig'd";
		}else if(this == ReCfg){
			return "ReSyncing";
		}else if(this == AutoSetting){
			return "AutoSet...";
		}else {
			return super.toString();
		}
	}
}
