/*
 * LIN bit rates picked by ordinal; BR_custom starts at 2400, the same as BR_2D4kbs.
 */
package instr.context.scope.decode;

import owon.vds.base.util.format.SFormatter;

public  enum LINBaudRate
{
	BR_2D4kbs(2400),
	BR_9D6kbs(9600),
	BR_19D2kbs(19200),
	BR_custom(2400),
	;

	public static final LINBaudRate[] VALUES = LINBaudRate.values();

	public static LINBaudRate fromInt(int i)
	{
		return VALUES[i];
	}
	
	private final float baudrate;
	LINBaudRate(float br)
	{
		this.baudrate = br;
	}
	public float getBaudRate()
	{
		return baudrate;
	}
	public String getBaudRateStr()
	{
		// Every constant is below one million, so each prints in kb/s; 19200 gives "19.2 kb/s".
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
