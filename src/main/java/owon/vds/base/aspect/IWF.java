package owon.vds.base.aspect;

import java.nio.ByteBuffer;

/*
 * 
 * 抽象波形接口。
 * */

public interface IWF {

	/*
	 * 基本状态判断
	 * */
	public int getChannelNumber();

	public boolean isOn();// on or off

	public int getProbeMultiIdx();

	public int getVoltbaseIndex();

	public int getPos0ForADC();

	/**
	 * Raw ADC samples; the two checks below report whether samples went past the ADC minimum or
	 * maximum.
	 */
	public ByteBuffer getADC_Buffer();

	public boolean isADCBeyondMin();

	public boolean isADCBeyondMax();

	public int getFirstLoadPos0();

	// pure label of volt_setting;(20V etc).
	public String getVoltToChlDelegateLabel(double sample);
}
//end of file
