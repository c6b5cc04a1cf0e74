/*
 * Declares view decoration in two steps: adjusting a Rectangle against a ScreenContext, then
 * painting into it with Graphics2D.
 */
package owon.vds.uibase.aspect;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import owon.vds.uibase.draw.ScreenContext;

public interface Decorate {

	void adjustView(final ScreenContext context, Rectangle r);

	void paintView(Graphics2D g2d, final ScreenContext context, Rectangle r);
}
