/*
 * Event naming a channel and what changed on it; the offset delta and before/after scale start at
 * zero and are set after construction.
 */
package instr.context.scope.event;

import instr.context.scope.IScopeChannel;

public final class ChannelChangeEvent {

	public enum ChannelChangeType{None, TurnONOFF, POS0, COUPLING, VB, REVERSE, BANDLIMIT, RESET_WAVEFORM_CHART_POINTS, VOLT_CURRENT_CHANGE, PROBE, IMPEDANCE;}


	public ChannelChangeType type = ChannelChangeType.None;

	public IScopeChannel channel;

	public int delta_offset_pos0=0;

	public int before_scale;
	public int after_scale;

	public ChannelChangeEvent(IScopeChannel channel, ChannelChangeType type){
		this.type=type;
		this.channel=channel;
	}

}
