/*
 * Supplies a ScreenContext and rectangles for normal, FFT and mouse location info.
 */
package owon.vds.model.function;

import java.awt.Rectangle;

import owon.vds.uibase.draw.ScreenContext;

public interface LocInfoProvider {
	ScreenContext getScreenContext();

	Rectangle getLocInfo();

	Rectangle getLocInfoFFT();

	Rectangle getMouseLocInfo();
}
