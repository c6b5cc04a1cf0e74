/*
 * Callback that gets a transparent image and an ARGB background image.
 */
package owon.vds.base.aspect;

import java.awt.image.BufferedImage;

public interface ImageHandler {
	public void handle(BufferedImage transparent,BufferedImage backgroundImageARGB);
}
//end of file
