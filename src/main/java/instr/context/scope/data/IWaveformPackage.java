package instr.context.scope.data;

import java.util.List;

public interface IWaveformPackage
{

	SamplesDrawMode getModeOfSampleDraw();

	FrameUpdateMode getModeOfFrameUpdate();

	SamplesDrawMode getModeOfSampleDrawZoom();

	FrameUpdateMode getModeOfFrameUpdateZoom();

	int countOfFrames();

	int countOfChannels();

	int countOfChannelsZoom();

	int countOfChannelsFFT();

	int countOfSamples();

	/**
	 * when status is Ready, data required at DataMain's sector
	 */
	WaveformData extractMain(int frame, int channel_in_sequence);

	/**
	 * when status is Ready, data required at DataZoom's sector
	 */
	WaveformData extractZoom(int frame, int channel_in_sequence);

	/**
	 * when status is Ready, data required at DataFFT's sector
	 */
	WaveformData extractFFT(int frame, int channel_in_sequence);

	List<WaveformData> lastFrames();

	List<WaveformData> lastFramesZoom();

	enum RuntimeStatus
	{
		Auto, // was captured triggered auto
		Trigd, // was captured triggered
		Stop, // at stop status
		Ready, // read back data is ready
		Scan,
		Error
	}

	enum SamplesDrawMode
	{
		Real, Zip, Gap, PK, PK_Gap, Deep;
		/**
		 * 0xFF means Deep; any other value is used as an ordinal, so only 0 to 5 work and the
		 * constant order must stay fixed.
		 */
		public static SamplesDrawMode get(short value)
		{
			if(value == 0xFF)
			{
				return Deep;
			}
			return values()[value];
		}
	}

	enum FrameUpdateMode
	{
		Normal, Roll
	}

	enum FrameDataType
	{
		DataMain, DataZoom, DataFFT
	}

	

}
