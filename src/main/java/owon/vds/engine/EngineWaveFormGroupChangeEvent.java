/*
 * A waveform-group change is either a LOAD, which carries a load kind and its measurement source,
 * or another change type that carries an x delta.
 */
package owon.vds.engine;

import owon.vds.model.MeasureWFSupport;

/**
 * 波形变化
 * 
 */
public final class EngineWaveFormGroupChangeEvent {

	public enum ChangeType {
		LOAD, X_LOCATION
	}

	public enum LoadType {
		ONLINE, OFFLINE, DM
	}

	/**
	 * loadType and wfm stay null on this path.
	 */
	public EngineWaveFormGroupChangeEvent(ChangeType type, int x_delta) {
		this.x_delta = x_delta;
		this.type = type;
	}
	/**
	 * The type is always LOAD here, and x_delta stays 0.
	 */
	public EngineWaveFormGroupChangeEvent(LoadType loadType, MeasureWFSupport wfm) {
		this.loadType = loadType;
		this.type = ChangeType.LOAD;
		this.wfm = wfm;
	}


	public ChangeType type;
	public int x_delta;

	public LoadType loadType;
	public MeasureWFSupport wfm;
}
