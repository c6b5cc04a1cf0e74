/*
 * A Swing panel that hosts a playback decorator and forwards layout and painting to it. On each
 * resize it sets the context's x and y scale to the panel size divided by the fixed design width
 * and height, then lays out again using the context's chart rectangle. paintComponent clears the
 * panel through super, then paints with the rectangle from the last layout.
 */
package owon.vds.mvp.view.record;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import owon.vds.base.style.Define;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.model.style.PeakCustom;
import owon.vds.uibase.GDefine;
import owon.vds.uibase.record.PlayContext;

/**
 * 回放波形面板：按面板尺寸缩放并绘制回放波形
 */
public class PlayWavePane extends JPanel implements PlayDecorate, Localizable {
    private PlayDecorate dc;
    private PlayContext pc;
    private Rectangle locInfo = new Rectangle();

    protected PlayWavePane(PlayDecorate dc, PlayContext pc) {
        this.dc = dc;
        this.pc = pc;
        setBackground(PeakCustom.getWaveChartBgColor());
        setDoubleBuffered(false);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int cw = getWidth();
                int ch = getHeight();
                double dfw = GDefine.AREA_WIDTH + Define.def.AREA_W_BOUNDREST;
                double dfh = Define.def.CHART_HEIGHT;
                // For example, a panel 1024 px wide over a design width of 800 gives xRate 1.28.
                pc.xRate = cw / dfw;
                pc.yRate = ch / dfh;
                resizelayout();
            }
        });
    }

    @Override
    public void localize(ResourceBundle rb) {
    }

    private void resizelayout() {
        Rectangle rm = pc.getChartRectangle();
        adjustView(pc, rm);
    }

    @Override
    public void adjustView(PlayContext pc, Rectangle bd) {
        // Copies the bounds into the one reused rectangle, which the decorator then receives and
        // paintComponent later draws with.
        locInfo.setBounds(bd);
        dc.adjustView(pc, locInfo);
    }

    @Override
    public void paintView(Graphics2D g2d, PlayContext pc, Rectangle r) {
        dc.paintView(g2d, pc, r);
    }

    public void re_paint() {
        repaint();
    }

    public void re_paint(int x, int y, int width, int height) {
        repaint(x, y, width, height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Until the first resize, locInfo is the empty rectangle it was created with.
        paintView((Graphics2D) g, pc, locInfo);
    }
}
