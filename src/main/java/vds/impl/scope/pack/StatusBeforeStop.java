/*
 * Acquisition settings in force before stop; channels_onoff holds one on-bit per channel at every
 * fourth bit.
 */
package vds.impl.scope.pack;

public class StatusBeforeStop {
	public int clock;
	public short channels_onoff;
	public short time_scale_index;
	public double hori_trig_time;
	public int deepmemory;
	public double sample_rate; // M sample/second

	public double getSampleRate() {
		return sample_rate;
	}

	public double getChannelOffsetDiv() {
		return 128 / 64.0;
	}

	public boolean isChannelOn(int channel) {
		// Tests bit channel*4, so 0b00010001 reports channels 0 and 1 as on.
		return ((channels_onoff >> (channel * 4)) & 0b01) > 0;
	}

	public int getChannelOnNumber() {
		// Counts every set bit, so it equals the number of channels on only while no other bits
		// are set.
		return Integer.bitCount(channels_onoff);
	}

	public static void main(String[] args) {
		StatusBeforeStop s = new StatusBeforeStop();
		s.channels_onoff = (short) (0b00010001);
		System.out.println(s.isChannelOn(1) + ", " + s.isChannelOn(0) + ", " + s.getChannelOnNumber());
		s.channels_onoff = (short) (0b00000001);
		System.out.println(s.isChannelOn(1) + ", " + s.isChannelOn(0) + ", " + s.getChannelOnNumber());
		s.channels_onoff = (short) (0b00010000);
		System.out.println(s.isChannelOn(1) + ", " + s.isChannelOn(0) + ", " + s.getChannelOnNumber());
	}
}
