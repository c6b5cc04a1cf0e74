/*
 * Turns scope state into display labels such as memory depth, timebase, horizontal trigger
 * position, sample rate, and voltage or current readings. The options object is fetched once in
 * the constructor, while the acquisition settings are read again on each call.
 */
package vds.impl.scope;

import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeOptions;
import instr.context.scope.IScopeRepresenter;

import java.util.List;

import owon.vds.base.util.format.UnitConversionUtil;

public class ScopeRepresenter implements IScopeRepresenter {
	private IScope scope;
	private IScopeOptions scopeOptions;

	public ScopeRepresenter(IScope scope) {
		this.scope = scope;
		scopeOptions = scope.getScopeOptions();
	}

	@Override
	public String getDeepLabel() {
		return scopeOptions.getDeepMemorys().get(getTimeControl().getMemoryIndex()).label;
	}

	@Override
	public String getHorizontalTriggerLabel() {
		int htp = getTimeControl().getOffset();
		return scopeOptions.getHTPLabel(getTimeControl().getScaleIndex(), htp);
	}

	@Override
	public String getZoomHorizontalTriggerLabel() {
		int htp = getTimeControl().getOffsetZoom(); 
		return scopeOptions.getHTPLabel(getTimeControl().getScaleIndexZoom(), htp);
	}

	@Override
	public String getTimebaseLabel() {
		int timebaseIdx = getTimeControl().getScaleIndex();
		List<IScopeOptions.TimebaseItem> timebases = scopeOptions.getTimebases();
		return timebases.get(timebaseIdx).label;
	}

	/**
	 * Converts the rate from kHz to Hz before formatting.
	 */
	@Override
	public String getCurrentSampleRate_Text() {
		return UnitConversionUtil
				.getSimplifiedFrequencyLabel_sample(scope.getCurrentSampleRateBD_kHz().doubleValue() * 1000.0);
	}

	private IScopeAcquisition getTimeControl() {
		return scope.getScopeAcquisition();
	}

	@Override
	public String getValueLabelFor(int channel, double miliVolt) {
		IScopeChannel iScopeChannel = scope.getScopeChannels().get(channel);
		return getValueLabelFor(iScopeChannel, miliVolt);
	}

	/**
	 * In current mode, millivolts are converted to milliamps: 50 mV at amperePerVolt 10000 gives
	 * 50/1000*10000 = 500 mA.
	 */
	@Override
	public String getValueLabelFor(IScopeChannel channel, double miliVolt) { 
		if (channel.isMeasureCurrent()) {
			double current = miliVolt / 1000.0 * channel.getAmperePerVolt();
			return UnitConversionUtil.getAmpererLabel_mA(current);
		} else {
			return UnitConversionUtil.getSimplifiedVoltLabel_mV(miliVolt);
		}
	}

	/**
	 * Uses 25 pixels per division and truncates, so 1.5 divisions give 37 pixels.
	 */
	@Override
	public int getPixelForVerticalDiv(double div) {
		return (int)(div * 25.0);
	}

 
}
