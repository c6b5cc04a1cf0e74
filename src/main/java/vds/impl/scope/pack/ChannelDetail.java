/*
 * Per-channel record filled by GroupUtil.decode: channel number, frequency pair, sample
 * statistics, and the vertical scale index and offset both before stop and current.
 */
package vds.impl.scope.pack;

public class ChannelDetail {
	public int channel;

	public HardwareFrequency freq = new HardwareFrequency();
	public ValueStatistic statistic = new ValueStatistic();

	// use for calculate volatility sample values 应用到采样值的换算
	public int before_stop_scale_index;
	public float before_stop_offset;
	public int current_scale_index;
	public float current_offset;

	public ChannelDetail(int channel) {
		this.channel = channel;
	}

}
