/*
 * Bus protocols, each with a message key built from the first letter of its name; CAN gives
 * "M.bus.C".
 */
package instr.context.scope.decode;

import java.util.stream.Stream;

public enum BusProtocol
{
	CAN, LIN;

	public static final BusProtocol[] VALUES = BusProtocol.values();

	public static final BusProtocol findIgnoreCase(String txt)
	{
		// Matches names without regard to case. Returns null when nothing matches and throws on a
		// null txt.
		return Stream.of(VALUES).filter(t -> t.name().toUpperCase().equals(txt.toUpperCase())).findFirst().orElse(null);
	}

	public static BusProtocol fromInt(int i)
	{
		return VALUES[i];
	}

    public final String key;

	BusProtocol()
	{
		String e = name();
		e = e.substring(0, 1).toUpperCase();
		this.key = "M.bus." + e;
	}
	
}
