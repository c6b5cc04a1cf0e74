/*
 * Keeps the latest decoded bus packets and paints them. parse turns a DecodePackageEvent's bus
 * package into one DecodeData per bus. paintView draws a labelled marker line for each displayed
 * bus, then draws that bus's items as rectangles or hexagons with their text. Both drawing steps
 * place a bus at its configured position scaled by the ScreenContext vertical rate, and skip the
 * bus in zoom mode when not on the zoom view. fontHeight is copied from the current DecodeData so
 * that item text drawing can use it.
 */
package owon.vds.model.decode;

import instr.context.scope.IScope;
import instr.context.scope.data.DecodeData;
import instr.context.scope.data.DecodeDataItem;
import instr.context.scope.data.IBusPackage;
import instr.context.scope.decode.BusProtocol;
import instr.context.scope.decode.DDefine;
import instr.context.scope.decode.IDecodeBus;
import instr.context.scope.event.DecodePackageEvent;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import owon.vds.engine.Engine_DH;
import owon.vds.uibase.draw.ScreenContext;
import owon.vds.uibase.resource.FontUtil;

public class DecodeModel {
    public Engine_DH dh;
    private IScope scope;

    private List<DecodeData> decodeDataList;
    private int fontHeight;
    /**
     * Sentinel from getPos meaning the bus is not drawn in the current view; callers compare
     * against it before using the y value.
     */
    private static final int INVALID = 0xdeadbeef;


    public DecodeModel(Engine_DH dh){
        this.dh = dh;
        this.scope = dh.getScope();
        dh.addDecodeModel(this);
    }


    public void parse(DecodePackageEvent event) {
        // Replaces the whole list on each event, so the previous packet's items are dropped rather
        // than merged.
        decodeDataList = getDecodeDataList(event.bp);
    }

    public List<DecodeData> getDecodeDataList(IBusPackage buspack) {
        List<DecodeData> list = new ArrayList<>();

        int countOfBuses = buspack.countOfBuses();
        // Bus indices 0..countOfBuses-1 are extracted in order; a zero count yields an empty list,
        // and null entries are skipped in paintView.
        IntStream.range(0, countOfBuses).forEach(
                bus -> {
                    DecodeData dd = buspack.extract(bus);
                    list.add(dd);
                }
        );

        return list;
    }

    public void paintView(Graphics2D g2d, ScreenContext pc, Rectangle r) {

        // 绘制总线标识杆
        List<IDecodeBus> buses = scope.getDecodeBuses().getBuses();
        for (int i = 0; i < buses.size(); i++) {
            IDecodeBus bus = buses.get(i);
            if (!bus.isDisplay()) {
                continue;
            }

            int yb = getPos(pc, i);
            if (yb == INVALID) {
                // zoom模式下不在zoom视图中，不绘制
                continue;
            }
            g2d.setColor(DDefine.frameColor);
            g2d.drawLine(r.x + 1, yb, r.x + r.width - 1, yb);
            String  label = getBusLabel(i);
            int width = FontUtil.getStringLength(null, label);
            // The label box is 6px wider than the text and sits 20px above the marker line, with
            // the text baseline 8px above it.
            g2d.drawRect(r.x + 3, yb - 20, width + 6, 16);
            g2d.setColor(DDefine.fontColor);
            g2d.drawString (label, r.x + 6, yb - 8);
        }

        // 绘制总线Item
        if (null == decodeDataList || decodeDataList.size() < 1) {
            return;
        }
        for (int id = 0; id < decodeDataList.size(); id++) {
            DecodeData dd = decodeDataList.get(id);
            if (dd == null) {
                continue;
            }

            // The bus is looked up by the packet's bus number, not the list index, so that number
            // must be a valid index into the configured bus list.
            IDecodeBus bus = buses.get(dd.getBusNum());
            if (!bus.isDisplay()) {
                continue;
            }

            // Stored in a field because drawDecodeDataItem reads it to place item text vertically.
            fontHeight = dd.fontHeight;

            drawDecodeData(g2d, pc, r, dd);
        }
    }

    private String getBusLabel(int busNum){
        IDecodeBus bus = scope.getDecodeBuses().getBuses().get(busNum);
        String lable = bus.getLabel();
        int protocol = bus.getProtocol();
        String busmode = BusProtocol.fromInt(protocol).name();
        return lable + ":" + busmode;
    }
    private int getPos(ScreenContext pc, int busNum) {
        // 竖向定位
        int pos = scope.getDecodeBuses().get(busNum).getPosition();
        int hcenter;
        if (pc.isScreenModeZoom()) {
            if (pc.onZoomView) {
                pos = (int) (pos * pc.getVrateZoom());
                hcenter = pc.getHcenterZoom();
            } else {
                // In zoom mode but off the zoom view, the bus is hidden rather than drawn at main
                // scale.
                return INVALID;
            }
        } else {
            pos = (int) (pos * pc.getVrateMain());
            hcenter = pc.getHcenterMain();
        }
        return hcenter - pos;
    }


    private void  drawDecodeData(Graphics2D g2d, ScreenContext pc, Rectangle r, DecodeData dd) {
        int busNum = dd.getBusNum();

        int yb = getPos(pc, busNum);
        if (yb == INVALID) {
            return;
        }

        // 绘制该总线对应DecodeItem
        for (int i = 0; i < dd.dataItems.size(); i++) {
            DecodeDataItem ddi = dd.dataItems.get(i);
            drawDecodeDataItem(g2d, pc, r, ddi, yb);
        }
    }

    private void drawDecodeDataItem(Graphics2D g2d, ScreenContext pc, Rectangle r, DecodeDataItem ddi, int yb) {

        // start and dataStart are offsets from the rectangle's left edge; the frame is
        // FRAME_HEIGHT tall and centered on the bus line.
        int x = r.x + ddi.start;
        int w = ddi.length;
        int h = DDefine.FRAME_HEIGHT;
        int y = yb - h /2;
        int dx = DDefine.HEXAGON_ANGLE_WIDTH;

        // 1.绘制背景
        // 1.1.定位，绘制背景框
        Polygon p = new Polygon();
        if (ddi.frameShape == DDefine.FRAME_SHAPE_RECTANGE) {
            p.addPoint(x, y);
            p.addPoint(x + w, y);
            p.addPoint(x + w, y + h);
            p.addPoint(x, y + h);
        }
        else {
            // Points run left tip, top edge, right tip, bottom edge; each tip is dx wide, so x 10,
            // w 60 and dx 5 give a top edge from 15 to 65.
            p.addPoint(x, yb);
            p.addPoint(x + dx, y);
            p.addPoint(x + w - dx, y);
            p.addPoint(x + w, yb);
            p.addPoint(x + w - dx, y + h);
            p.addPoint(x + dx, y + h);
        }
        g2d.setColor(ddi.bgColor);
        g2d.fillPolygon(p);
        g2d.setColor(ddi.frameColor);
        g2d.drawPolygon(p);


        // 1.2.定位，绘制数据文字
        g2d.setColor(ddi.fontColor);
        // Putting the baseline a quarter of the font height below the bus line roughly centers the
        // text in the frame.
        g2d.drawString (ddi.data, r.x + ddi.dataStart, yb + fontHeight/4);

    }

}
