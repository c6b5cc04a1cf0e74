/*
 * CAN bit rates picked by ordinal, each holding a rate in bits per second and a text form.
 */
package instr.context.scope.decode;

import owon.vds.base.util.format.SFormatter;

public enum CANBaudRate
{
	BR_50kbs(50000),
	BR_62D5kbs(62500),
	BR_83D3kbs(83300),
	BR_100kbs(100000),
	BR_125kbs(125000),
	BR_250kbs(250000),
	BR_500kbs(500000),
	BR_800kbs(800000),
	BR_1Mbs(1_000_000),
	BR_custom(10_000)
	;

	public static final CANBaudRate[] VALUES = CANBaudRate.values();

	public static CANBaudRate fromInt(int i)
	{
		return VALUES[i];
	}
	
	private final float baudrate;
	CANBaudRate(float br)
	{
		this.baudrate = br;
	}
	public float getBaudRate()
	{
		return baudrate;
	}
	public String getBaudRateStr()
	{
		// Divides by 1000 and shows kb/s below 1000, otherwise divides again and shows Mb/s. 62500
		// gives "62.5 kb/s" and 1,000,000 gives "1.0 Mb/s".
		float v = baudrate;
		v/=1000;
		if(v > -1000 && v < 1000)
		{
			return SFormatter.UIformat("%.1f kb/s", v);
		}
		v/=1000;
		return SFormatter.UIformat("%.1f Mb/s", v);
	}
	
}
