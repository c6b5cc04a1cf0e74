/*
 * Creates channelsNumber ScopeChannel instances numbered 0 to n-1 and hands load, persist and
 * selfSubmit on to each of them. A snapshot of the display flags taken before FFT can later be
 * restored without posting events.
 */
package vds.impl.scope;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeChannels;
import instr.context.scope.IScopeOptions;

import java.util.ArrayList;
import java.util.List;

import owon.vds.base.aspect.IOrgan;
import owon.vds.base.util.Pref;

public class ScopeChannels implements IOrgan, IScopeChannels {

	private List<IScopeChannel> channels = new ArrayList<>();
	/**
	 * Indexed by channel number, which matches list position because the constructor numbers
	 * channels 0 to n-1.
	 */
	private transient boolean[] wfDisplay;

	public ScopeChannels(IScopeOptions scopeOptions, int channelsNumber) { 
		wfDisplay = new boolean[channelsNumber];

		for (int i = 0; i < channelsNumber; i++) { 
			channels.add(new ScopeChannel(i, scopeOptions));
		}
	}
	
	@Override
	public List<IScopeChannel> getChannels() {
		return channels;
	}

	public void storeChannelsDisplaybeforeFFT() {
		getChannels().stream().forEach(ch -> wfDisplay[ch.getNumber()] = ch.isDisplay());
	}

	/**
	 * Uses setOnWithoutSync, so restoring the flags posts no TurnONOFF events.
	 */
	public void recoverChannelsDisplayfromNonFFT() {
		getChannels().stream().forEach(ch -> ch.setOnWithoutSync(wfDisplay[ch.getNumber()]));
	}

	public boolean isDisplayBeforeFFT(int ch) {
		return wfDisplay[ch];
	}

	public void load(Pref p) {
		getChannels().stream().forEach(ci -> ci.load(p));
	}

	public void persist(Pref p) {
		getChannels().stream().forEach(ci -> ci.persist(p));
	}

	public void selfSubmit() {
		// The cast holds for the channels the constructor adds, all of which are ScopeChannel.
		getChannels().stream().forEach(ci -> ((ScopeChannel) ci).selfSubmit());
	}
}
