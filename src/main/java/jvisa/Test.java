/*
 * Drives a VISA instrument from the command line. It opens the default resource manager and then
 * one instrument by resource string. It sends a query whose reply is read back as a binary buffer
 * and prints it with the elapsed time. It closes the instrument before the resource manager. The
 * helpers show listing resources, an identification query and a length-prefixed binary read.
 */
package jvisa;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class Test {

	public static void main(String[] args) {
		JVisaInstrument v = new JVisaInstrument();
		v.openDefaultResourceManager();
		String res_name = "TCPIP0::192.168.1.60::2000::SOCKET";
		// The second assignment replaces the first, so the USB resource is the one opened.
		res_name = "USB0::0x5345::0x1234::456789::INSTR";
		v.openInstrument(res_name);
		
		getdata(v,":GETDATA?\n");
		
		
		v.closeInstrument();
		v.closeResourceManager();
		

	}
	
	private static void getdata(JVisaInstrument v, String cmd)
	{
		long start = System.currentTimeMillis();
		try
		{
			// Timing starts before this call, so the printed milliseconds cover the whole query
			// round trip.
			ByteBuffer rs = v.queryLargeValues(cmd, 40000);		
			long stop = System.currentTimeMillis();
			System.out.println("[DATA]"+cmd+" "+rs+": "+(stop-start)+"ms");


		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private static void list(JVisaInstrument v)
	{
		List<String> resources = null;
		try {
			resources = v.listResources("?*");
			for(String res:resources)
			{
				System.out.println(res);
			}
		} catch (JVisaException e) {
			e.printStackTrace();
		
		}
	}
	
	private static void query_idn(JVisaInstrument v)
	{
		try {
			String rs = v.query("*IDN?\n");
			System.out.println("[IDN] "+rs);
		} catch (JVisaException e) {
			e.printStackTrace();
		}
	}
	
	private static void query_vds(JVisaInstrument v)
	{
		JVisaReturnString rs = new JVisaReturnString();
		ByteBuffer bb = ByteBuffer.wrap(new byte[4]);
		bb.order(ByteOrder.BIG_ENDIAN);
		try {
			v.sendAndReceive(":SDSLVER#", rs, 18);
			System.out.println(rs.returnString);
			// 4-byte big-endian length header, then the payload
			v.read(bb, 4);
			int len = bb.getInt();
			// The payload buffer is sized from the header value, and the next read requests that
			// many bytes.
			bb = ByteBuffer.allocate(len);
			v.read(bb, len);
			System.out.println(bb);

		} catch (JVisaException e) {
			e.printStackTrace();
		}
		
		
	}

}
