/*
 * LIN signal levels found by ordinal or by name regardless of case. Keys keep the name's case, as
 * in "M.bus.LIN.Level_H".
 */
package instr.context.scope.decode;

import java.util.stream.Stream;

public enum LINType
{

	Level_H, Level_L;

	public static final LINType[] VALUES = LINType.values();

	public static final LINType findIgnoreCase(String txt)
	{
		// Returns null when nothing matches.
		return Stream.of(VALUES).filter(t -> t.name().toUpperCase().equals(txt.toUpperCase())).findFirst().orElse(null);
	}

	public static LINType fromInt(int i)
	{
		return VALUES[i];
	}

	public final String key;

	LINType()
	{
		this.key = "M.bus.LIN." + name();
	}
	
}
