/*
 * One decoded segment of a bus frame: its position and length, decoded text, frame shape and
 * colors. toString prints the first four.
 */
package instr.context.scope.data;

import java.awt.Color;

public class DecodeDataItem
{

	public int start;
	public int length;
	public String data;
	public int frameShape;
	
	
	public int dataStart;
	
	public Color bgColor;
	public Color fontColor;
	public Color frameColor;

	@Override
	public String toString()
	{
		return "S:" + start + ", L:" + length + ", D:" + data + ", SP:" + frameShape;
	}
}
