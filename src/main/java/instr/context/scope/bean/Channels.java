/*
 * Holds four channels made with the no-argument constructor, so each has number 0, offset 50 and
 * no name.
 */
package instr.context.scope.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

public class Channels {
	public List<Channel> channels = new ArrayList<>();

	public Channels() {
		IntStream.range(0, 4).forEach(i -> channels.add(new Channel()));
	}
}
