package instr.context.scope.decode;

import static org.junit.Assert.assertEquals;

import java.util.stream.Stream;

import org.junit.Test;

/** Each CAN signal type has a text key of its own. */
public class CANTypeTest {

	@Test
	public void eachTypeHasItsOwnKey() {
		// The count of distinct keys equals the number of types only when no two types share a
		// key.
		assertEquals(CANType.VALUES.length, Stream.of(CANType.VALUES).map(t -> t.key).distinct().count());
	}
}
