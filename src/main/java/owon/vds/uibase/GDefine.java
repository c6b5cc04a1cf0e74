/*
 * Holds shared integer constants for screen drawing: display area and division pixel sizes, a
 * seconds-to-milliseconds factor, and division ranges.
 */
package owon.vds.uibase;

public class GDefine {

	public static final int AREA_WIDTH = 1000;
	public static final int PIXELS_PER_DIV = 25;
	public static final int BlockNum = 20;
	public static final int HalfAREA_PIXEL_HEIGHT = 125;
	
	/**
	 * Evaluates to 50 pixels, twice PIXELS_PER_DIV.
	 */
	public static final int AREA_WIDTH_BLOCK_PIXES = (PIXELS_PER_DIV)*2;
	public static final int S2mS = 1000;
	public static final int TriggerLevelDivRange = 5;
	public static final int DecodeBusPositionDivRange  = 5;

}
