/*
 * Paints one waveform from an IntBuffer of pixel data into a viewW by viewH area. The drawing is
 * shaped by DrawMode, PeakDetect, the reverse and antialias flags, and a WFTimeScopeContext.
 */
package owon.vds.uibase.draw;

import java.awt.Graphics2D;
import java.nio.IntBuffer;

import owon.vds.uibase.aspect.WFTimeScopeContext;

public interface IPaintOne {

	void paintONE(Graphics2D gp, DrawMode drawmode, boolean reverse, int viewW,
			int viewH, IntBuffer pixelBuf, int pkIndex, boolean antialiase,
			WFTimeScopeContext timeScopeContext, PeakDetect pk);

	/**
	 * Reference waveforms take a drawing mode index, a filter flag, an int foreground color and a
	 * background delta instead of a time scope context.
	 */
	void paintRef(Graphics2D gp, final DrawMode drawMode,final   int drawModeIndex,
			final boolean filter, final int viewW,final  int viewH,
			final IntBuffer pixelBuffer,final  boolean reverse,
			final PeakDetect pk, final int forgroundColor,
			final double backGroundDlt);

}
