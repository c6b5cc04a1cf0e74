/*
 * One channel's captured samples with their x positions and a scaling detail. The methods turn the
 * samples into drawing or computing values, in 8-bit or 16-bit units. An 8-bit value is the 16-bit
 * value shifted right by eight.
 */
package instr.context.scope.data;

import java.util.Arrays;

public class WaveformData
{

	public boolean on;
	public int before_stop_offset;
	public int before_stop_scale_index;
	public int channel;
	public int[] xpoints;
	public int[] data_without_offset_16bits;
	public short[] origin_data_16bits;
	public TransformDetail detail;

	public WaveformData(boolean on,	int channel, int before_stop_offset, int before_stop_scale_index, int[] xpoints, int[] data_without_offset_16bits, short[] origin_data_16bits, TransformDetail detail)
	{
		this.on = on;
		this.before_stop_offset = before_stop_offset;
		this.before_stop_scale_index = before_stop_scale_index;
		this.channel = channel;
		this.origin_data_16bits = origin_data_16bits;
		this.data_without_offset_16bits = data_without_offset_16bits;
		this.xpoints = xpoints;
		this.detail = detail;
	}

	/**
	 * Scales each sample, truncates it, drops the low eight bits, then adds offsetDelta and
	 * before_stop_offset. For example, 1024 with scaleRate 0.5 gives 512, then 2, then 15 with
	 * offsets 3 and 10. Needs detail to be non-null.
	 */
	public int[] getDataWithOffsetIn8bitForDraw()
	{
		
		int[] ypoints = Arrays.stream(data_without_offset_16bits).map(i -> (((int)(i * detail.scaleRate)) >> 8) + detail.offsetDelta + before_stop_offset).toArray();
		return ypoints;
	}
	
	public int[] getDataWithoutOffsetIn8bitForCompute()
	{
		int[] ypoints = Arrays.stream(data_without_offset_16bits).map(i -> (i) >> 8).toArray();
		return ypoints;
	}
	
	public short[] getOrigin_data_16bits()
	{
		return origin_data_16bits;
	}
	
	/**
	 * 在示波器屏幕界面绘图时,在下位机已经对源数据进行"降到"到8bit处理.
	 * 一般情况下,不可以从这里获得16bit数据.对于需要运算的地方,可能会出现错误结果.
	 * 因为有一部分数据已经丢失掉了.
	 */
	public int[] getDataWithOffsetIn16bitForDraw()
	{
		
		// Same steps as the 8-bit draw path, but the low bits are kept and both offsets are
		// multiplied by 256. The example above gives 512 + 768 + 2560 = 3840.
		int[] ypoints = Arrays.stream(data_without_offset_16bits).map(i -> ((int)(i * detail.scaleRate)) + detail.offsetDelta * 256 + before_stop_offset * 256).toArray();
		return ypoints;
	}
	
	/**
	 * 这个数据只能是 来源原始16bit数据的扰动.
	 */
	public int[] getDataWithoutOffsetIn16bitForCompute()
	{
		// Returns a new array with the same values, so callers can change it without touching this
		// object.
		int[] ypoints = Arrays.stream(data_without_offset_16bits).toArray();
		return ypoints;
	}


	/**
	 * Passes references only, so the copy shares its arrays and detail with this object.
	 */
	public WaveformData copy()
	{
		return new WaveformData(on,	channel, before_stop_offset, before_stop_scale_index, xpoints, data_without_offset_16bits
				, origin_data_16bits
				, detail);
	}


	public static class TransformDetail
	{

		public TransformDetail(double scaleRate, int offsetDelta)
		{
			super();
			this.scaleRate = scaleRate;
			this.offsetDelta = offsetDelta;
		}

		public double scaleRate;
		public int offsetDelta;

	}
}
