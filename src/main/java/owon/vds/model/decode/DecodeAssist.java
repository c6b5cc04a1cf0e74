/*
 * Draws one horizontal threshold line across a screen rectangle for the decode source chosen by
 * showThresholdLine, and draws nothing after hideThresholdLine. The line's height comes from that
 * source's bus threshold, scaled by the ScreenContext vertical rate and measured up from the
 * matching horizontal center.
 */
package owon.vds.model.decode;

import instr.context.scope.IScope;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import owon.vds.engine.Engine_DH;
import owon.vds.uibase.draw.LineDrawTool;
import owon.vds.uibase.draw.ScreenContext;

public class DecodeAssist {
    public Engine_DH dh;
    private IScope scope;
    
    /**
     * Index of the source whose line is shown; -1 means hidden, set by both the constructor and
     * hideThresholdLine.
     */
    private int lineSource;
    
    private static final int INVALID = 0xdeadbeef;

    public DecodeAssist(Engine_DH dh){
        lineSource = -1;
        this.dh = dh;
        this.scope = dh.getScope();
    }
    
    public void paintItem(Graphics2D g2d, ScreenContext pc, Rectangle r) {
        if (lineSource < 0) {
            return;
        }
        int yb = getPos(pc, lineSource);
        
        Color c = pc.colors.get(lineSource);
        g2d.setColor(c);
        LineDrawTool.drawNormalSashLine(g2d, false, r.x, r.width + r.x, yb);
    }
    
    private int getPos(ScreenContext pc, int source) {
        // 竖向定位
        int pos = scope.getDecodeBuses().getThreshold(source);
        int hcenter;
        if (pc.isScreenModeZoom()) {
            // Outside the zoom view the main scaling is used, so the line is still drawn in zoom
            // mode.
            if (pc.onZoomView) {
                pos = (int)(pos * pc.getVrateZoom());
                hcenter = pc.getHcenterZoom();
            }
            else {
                pos = (int)(pos * pc.getVrateMain());
                hcenter = pc.getHcenterMain();
            }
        } else {
            pos = (int)(pos * pc.getVrateMain());
            hcenter = pc.getHcenterMain();
        }
        // Screen y grows downward, so a larger threshold gives a smaller y; e.g. threshold 40,
        // rate 0.5, center 300 gives y 280.
        return hcenter - pos;
    }

    public void showThresholdLine(int source) {
        lineSource = source;
    }

    public void hideThresholdLine() {
        lineSource = -1;
    }

}
