/*
 * Supplies an ARGB image for the drawing area, the area's draw size, and a way to reset such an
 * image.
 */
package owon.vds.base.aspect;

import java.awt.image.BufferedImage;

import owon.vds.base.util.bean.PointLocation;

public interface AreaImageHelper {
	public BufferedImage createARGBScreenBufferedImage();//for image.

	public PointLocation getDrawSize();

	public void resetARGBBufferImage(BufferedImage img);
}
//end of file
