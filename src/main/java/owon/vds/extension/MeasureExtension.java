/*
 * Describes a package-private measurement function model: choosing a measure selection, which may
 * throw UnsupportedOperationException, reading the latest result, and registering result
 * listeners.
 */
package owon.vds.extension;

import java.util.List;
import java.util.function.Consumer;

import owon.vds.base.function.measure.MeasureT;
import owon.vds.extension.measure.MeasureResult;

/** Hold the functions about measure.
 */
interface MeasureExtension extends VDSFramework.FunctionModel{
	/** setting */
	void setMeasureSelection(MeasureSelection selection) throws UnsupportedOperationException;
	
	//model holding
	MeasureResult getLastMeasureResult();
	
	void listenMeasureResult(Consumer<MeasureResult> o);
	
	/**
	 * Holds per-channel measurement lists plus time measurements.
	 */
	class MeasureSelection{
		/** two-dimensional */
		List<List<MeasureT>> channelMeasurements;
		
		/** one-dimensional */
		List<MeasureT> timeMeasuremnets;
	}
}
