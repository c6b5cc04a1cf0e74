/*
 * Shared drawing constants for decoded frames: shape codes, hexagon angle width, frame height, and
 * a color for each field, with red for the error fields.
 */
package instr.context.scope.decode;

import java.awt.Color;

public class DDefine
{

	public final static int FRAME_SHAPE_RECTANGE = 1;
	public final static int FRAME_SHAPE_HEXAGON = 2;

	public final static int HEXAGON_ANGLE_WIDTH = 5;
	
	
	public static final int FRAME_HEIGHT = 25;

	/**
	 * These colors are public and not final, so assigning one changes it for every user.
	 */
	public static Color fontColor = Color.white;
	public static Color frameColor = Color.green;
	
	/**
	 * ID, CRC and Sync use the same RGB value, and ACK and Checksum share another.
	 */
	public static Color bgColorID = new Color(203,182,55);
	public static Color bgColorDLC = new Color(108,180,200);
	public static Color bgColorData = new Color(50,50,50);
	public static Color bgColorCRC = new Color(203,182,55);
	public static Color bgColorCRCERR = Color.red;
	public static Color bgColorACK = new Color(78,200,38);
	public static Color bgColorNOACK = Color.red;
	public static Color bgColorBreak = new Color(200,154,200);
	public static Color bgColorSync = new Color(203,182,55);
	public static Color bgColorSyncERR = Color.red;
	public static Color bgColorPID = new Color(131,200,193);
	public static Color bgColorPIDERR = Color.red;
	public static Color bgColorChecksum = new Color(78,200,38);
	public static Color bgColorChecksumERR = Color.red;
	
	
}
