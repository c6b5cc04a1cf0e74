/*
 * Keeps per-channel ChannelDataInfo objects in a linked list, in the order they were added.
 * Callers add, clear, iterate and fetch channels by list position or by channel number, and
 * skipBeforeFrames trims every channel's buffer when more than one frame is held.
 */
package owon.vds.scope.wf.rt;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import owon.vds.scope.wf.ChannelDataInfo;
import owon.vds.scope.wf.ChannelsTransportInfo;

public class ChannelsTransportInfoSmart extends ChannelsTransportInfo {

	private List<ChannelDataInfo> channels;
	
	public ChannelsTransportInfoSmart() {
		channels = new LinkedList<ChannelDataInfo>();
	}

	public static void main_(String[] args) {
		ChannelsTransportInfoSmart ci = new ChannelsTransportInfoSmart();
		ci.updateStatus(4);
		ci.updateStatus(4);
		ci.updateStatus(4);
		ci.updateStatus(4);
		ci.updateStatus(4);
		System.err.println(ci.getStatistics());
	}

	@Override
	protected ChannelDataInfo createChannelDataInfo() {
		return new ChannelDataInfo();
	}

	@Override
	public Iterator<ChannelDataInfo> iterator_ChannelDataInfo() {
		return channels.iterator();
	}

	@Override
	public ChannelDataInfo getUnUsedChannelDataInfo(int idx) {
		return channels.get(idx);
	}

	/**
	 * Acts only with at least one channel and a frame count above one; each channel's ADC buffer
	 * is reduced, then the count drops to 1.
	 */
	public void skipBeforeFrames() {
		int size = channels.size();
		if (size > 0 && getFrameCount() > 1 ) {// 2帧
			for (ChannelDataInfo cdi : channels) {
				cdi.reduceAdcbuf();
			}
			setFrameCount(1);
		}
	}

	@Override
	public void clearChannels() {
		channels.clear();
	}

	/**
	 * Linear scan returning the first channel added with a matching chl, or null when none
	 * matches.
	 */
	@Override
	public ChannelDataInfo getChannelDataInfo(int chl) {
		for (ChannelDataInfo cdi : channels) {
			if (cdi.chl == chl) {
				return cdi;
			}
		}
		return null;
	}

	@Override
	public void addChannelDataInfo(ChannelDataInfo cdi) {
		channels.add(cdi);
	}

	@Override
	public int getChannelCount() {
		return channels.size();
	}

}
