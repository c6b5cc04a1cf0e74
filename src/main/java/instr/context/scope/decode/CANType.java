/*
 * CAN signal types found by ordinal or by name regardless of case, each with an upper-cased
 * message key; Rx gives "M.bus.RX".
 */
package instr.context.scope.decode;

import java.util.stream.Stream;

public enum CANType
{
	CAN_H, CAN_L, H_L, L_H, 	Rx, Tx
	;

	public static final CANType[] VALUES = CANType.values();

	public static final CANType findIgnoreCase(String txt)
	{
		// Returns null when no name matches.
		return Stream.of(VALUES).filter(t -> t.name().toUpperCase().equals(txt.toUpperCase())).findFirst().orElse(null);
	}

	public static CANType fromInt(int i)
	{
		return VALUES[i];
	}

    public final String key;

    CANType()
	{
		String e = name();
		e = e.toUpperCase();
		this.key = "M.bus." + e;
	}
	
}
