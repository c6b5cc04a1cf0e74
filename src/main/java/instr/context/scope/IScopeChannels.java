/*
 * Operations over the scope's ordered channel list: filtering displayed channels, copying settings
 * from another list, bulk on/off and coupling changes, protocol flag bits and header bytes for the
 * channels that are on, and a name string of closed channels for measurements. Every default reads
 * the list through getChannels. copy uses each channel's number as the index into the other list.
 */
package instr.context.scope;

import java.util.List;
import java.util.stream.Collectors;

public interface IScopeChannels {

	List<IScopeChannel> getChannels();

	// <<< common

	default List<IScopeChannel> displayChannels() {
		return getChannels().stream().filter(IChannel::isDisplay).collect(Collectors.toList());
	}

	default void copy(List<IChannel> otherChannels) {
		int size = otherChannels.size();
		// Channels whose number is not below the source size are skipped; with a two-element
		// source, channels 0 and 1 copy and 2 and 3 keep their settings.
		getChannels().stream().filter(c -> size > c.getNumber()).forEach(c -> {

			c.copy(otherChannels.get(c.getNumber()));

		});
	}

	default IScopeChannel get(int index) {
		return getChannels().get(index);
	}

	default int getLowMachineChannels() {
		return getChannels().size();
	}

	default List<String> getChannelNames() {
		return getChannels().stream().map(IChannel::getName).collect(Collectors.toList());
	}

	default boolean isSupportDelay1_2() {
		// Needs at least two channels, or four for isSupportDelay3_4, or the list access throws
		// IndexOutOfBoundsException.
		return get(0).isDisplay() && getChannels().get(1).isDisplay();
	}

	default boolean isSupportDelay3_4() {
		return get(2).isDisplay() && getChannels().get(3).isDisplay();
	}

	default void selectOneChannelOn(int chl) {
		// Turns on only channel chl; if no number matches, every channel turns off.
		// preSetChannelsForFFT does the same through setOnWithoutSync, which by its contract does
		// not sync to the device.
		getChannels().stream().forEach(ch -> ch.setDisplay(ch.getNumber() == chl));
	}

	default void preSetChannelsForFFT(int chl) {
		getChannels().stream().forEach(ch -> ch.setOnWithoutSync(ch.getNumber() == chl));
	}

	default void turnOnAllChannelsWitouSync() {
		getChannels().stream().forEach(ch -> {
			ch.setOnWithoutSync(true);
		});
	}

	default void turnOnAllChannelsACNotInverse() {
		turnOnAllChannelsNotInverse(IChannel.Coupling.AC);
	}

	default void turnOnAllChannelsNotInverse(IChannel.Coupling coupling) {
		getChannels().stream().forEach(ci -> {
			ci.setCoupling(coupling);
			ci.setInverse(false);
			ci.setDisplay(true);
		});
	}

	/**
	 * Unlike the two methods above, this leaves coupling unchanged.
	 */
	default void turnOnAllChannelsCouplingNotInverse() {
		getChannels().stream().forEach(ci -> {
			ci.setInverse(false);
			ci.setDisplay(true);
		});
	}
	// >>> common
	// <<< protocol api

	default boolean isWFOn(int idx) {
		// Out-of-range indexes return false instead of throwing.
		if (idx < 0 || idx >= getLowMachineChannels())
			return false;
		return get(idx).isDisplay();
	}

	// one bit per channel, channel 1 in bit0
	default byte getWaveFormFlag() {
		// The byte cast keeps only the low 8 bits.
		return (byte) getWaveFormFlagTailing(1);
	}

	default int getWaveFormFlagTailing(int bits) {
		int j = 0;
		// Walks from the last channel down, shifting left each time, so channel 0 lands in the
		// lowest bits. With four channels and only 0 and 2 on, bits=1 gives 0b0101 = 5.
		for (int len = getLowMachineChannels(), i = len - 1; i >= 0; i--) {
			j = j << bits | (get(i).isDisplay() ? 1 : 0);
		}
		return j;
	}

	/**
	 * Writes two bytes per channel, highest channel first: databeg with bit 7 set if the channel
	 * is displayed, then datalen with bit 7 set if needTrgAround. Values above 127 share bit 7
	 * with the flag. Returns the index after the last byte written, so four channels from begin 0
	 * return 8.
	 */
	default int getWaveFormFlagHeading16bitsL(byte[] arr, int begin, boolean needTrgAround, int databeg, int datalen) {
		int bits = 7;
		int p = begin;
		for (int len = getLowMachineChannels(), i = len - 1; i >= 0; i--) {
			int j = get(i).isDisplay() ? 1 << bits : 0;
			arr[p++] = (byte) (databeg | j);
			j = needTrgAround ? 1 << bits : 0;
			arr[p++] = (byte) (datalen | j);
		}
		return p;
	}

	default int getOnWaveFormNumber() {
		int channelCount = 0;
		for (int len = getLowMachineChannels(), i = 0; i < len; i++) {
			if (get(i).isDisplay()) {
				channelCount++;
			}
		}
		return channelCount;
	}

	// >>> protocol api
	// <<< measure api

	/**
	 * 不包含bus
	 * 
	 * @param c1
	 * @param c2
	 * @return
	 */
	default String getClosedChannelName(int c1, int c2) {
		// Collects the names of the given channels that are not displayed, separated by a comma
		// and padded with a space on each side. When c1 equals c2 it is checked once, and if both
		// are on the result is empty.
		String chName = "";
		IChannel wf1 = get(c1);
		IChannel wf2 = get(c2);
		if (!wf1.isDisplay())
			chName += wf1.getName();
		if (c1 != c2) {
			if (!wf2.isDisplay()) {
				if (chName.length() != 0)
					chName += ", ";
				chName += wf2.getName();
			}
		}

		if (chName.length() != 0) {
			chName = " " + chName + " ";
		}
		return chName;
	}

	// >>> measure api

}
