/*
 * Supplies the Color that is used when drawing the grid.
 */
package owon.vds.uibase.draw;

import java.awt.Color;

public interface ColorProvider {
    Color getGridColor();
}
