/*
 * Holds one captured oscilloscope frame for recording and replay, and paints it. parse stores the
 * scope and the package and flattens the package's main waveforms into a list. hasData and the
 * screen-range getters read that list, while the per-channel getters read current settings from
 * the scope. A read pass runs in this order: readStart, then getChannelData once per channel (the
 * caller fills its header and bytes, and fills frameHeader), then readEnd. readEnd turns the bytes
 * into drawable polylines and refreshes channelInfoList. paintWaveforms then draws those polylines
 * in each channel's colour, scaled and clamped into a rectangle, using frameHeader.drawMode.
 */
package owon.vds.model.comm.wf2.data;

import instr.context.scope.IScope;
import instr.context.scope.data.CPolygon;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import owon.vds.base.util.bean.RGB;
import owon.vds.uibase.draw.PKDetectDrawUtil;
import owon.vds.uibase.draw.PeakDetect;
import owon.vds.uibase.record.PlayContext;

public class WaveFormRecord {
    /**
     * Trace colours are indexed by channel number, so getChannelRGB accepts only 0 to 3.
     */
    private static RGB[] rgbs = new RGB[4];
    /**
     * Byte capacity of every ChannelData buffer; readEnd reads the first header-length bytes from
     * each buffer, so that length must not exceed this capacity.
     */
    private static int dataMax = 4000;

    /**
     * Drawable traces built by readEnd; this stays null until then, and paintWaveforms draws
     * nothing while it is null.
     */
    private List<DrawThing> wp;
    /**
     * Main waveforms from parse, listed frame by frame with channels in package order inside each
     * frame.
     */
    private List<WaveformData> wd;
    private IScope scope;
    private IWaveformPackage.SamplesDrawMode mode_of_samples_draw;
    private IWaveformPackage.FrameUpdateMode mode_of_update_draw;
    private IWaveformPackage wfpack;

    static {
        int i = 0;
        rgbs[i++] = new RGB("FF0000");
        rgbs[i++] = new RGB("FFFF00");
        rgbs[i++] = new RGB("66CCFF");
        rgbs[i] = new RGB("CC00FF");
    }

    public FrameHeader frameHeader;

    public static class FrameHeader {
        public int timeScale; // 水平定标级数
        public int timeLevel;
        public int memoryIndex; // 存储级数序号
        public double sampleRate; // 采样频率
        public int drawMode; // 当前的绘制方式
        public int screenStart; // 屏幕左侧横坐标 0开始
        public int screenEnd;
        public int slow;
    }

    /**
     * Headers of the channels read in the last pass, in getChannelData order, rebuilt by readEnd.
     */
    public List<ChannelHeader> channelHeaderList;
    /**
     * Fixed list of channelMax headers numbered 0 to 3, made in the constructor; readEnd updates
     * entries by number and marks which channels the last read carried.
     */
    public List<ChannelHeader> channelInfoList;

    public static class ChannelHeader {
        public boolean onoff; //接收不到波形就关闭视图，就是显示数据是否有视图
        public int number;
        public int inverse;
        public int coupling;
        public int offset;
        public int scaleIndex;
        public int probeIndex;
        public int probeType;
        public int amperePerVolt;
        public int length;
    }

    private List<ChannelData> channelDataList = new ArrayList<>();

    public static class ChannelData {
        public ChannelHeader channelHeader = new ChannelHeader();
        public byte[] data = new byte[dataMax];
    }

    public WaveFormRecord() {
        frameHeader = new FrameHeader();
        channelInfoList = new ArrayList<>();
        // channelMax is static, so it already holds 4 here even though it is declared further
        // down.
        for (int i = 0; i < channelMax; i++) {
            ChannelHeader ch = new ChannelHeader();
            ch.number = i;
            channelInfoList.add(ch);
        }
    }

    public void parse(IWaveformPackage wfpack, IScope scope) {
        this.wfpack = wfpack;
        this.scope = scope;
        
        mode_of_samples_draw = wfpack.getModeOfSampleDraw();
        mode_of_update_draw = wfpack.getModeOfFrameUpdate();

        // Only the waveform list is rebuilt here; the drawable traces come from readEnd.
        wd = getWaveformDataList(wfpack);
    }

    private List<WaveformData> getWaveformDataList(IWaveformPackage wfpack) {
        List<WaveformData> list = new ArrayList<>();
        //for every frame
        int countOfFrames = wfpack.countOfFrames();
        int countOfChannels = wfpack.countOfChannels();

        // The list is in frame-major order: with 2 frames and 3 channels it runs f0c0, f0c1, f0c2,
        // f1c0 and so on.
        IntStream.range(0, countOfFrames).forEach(frame -> {
            IntStream.range(0, countOfChannels).forEach(channel_in_sequence -> {
                WaveformData wfd = wfpack.extractMain(frame, channel_in_sequence);
                list.add(wfd);
            });
        });

        return list;
    }

    public List<WaveformData> getWaveformDataList() {
        return wd;
    }

    private static int channelMax = 4;
    private String machineName;

    public void setMachineName(String name) {
        machineName = name;
    }

    /**
     * Reads the character at index 6 of the name given to setMachineName as a decimal digit; a
     * null name, a name under 7 characters or a non-digit there throws.
     */
    public int getChannelNumber() {
        return Integer.parseInt(machineName.substring(6, 7));
    }

    public boolean hasData() {
        // Requires parse to have run, and checks only the first waveform's points.
        if (wd.size() > 0 && wd.get(0).xpoints.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each call appends a fresh buffer that readEnd will consume, so call readStart first to drop
     * the previous pass.
     */
    public ChannelData getChannelData() {
        ChannelData cd = new ChannelData();
        channelDataList.add(cd);
        return cd;
    }

    public ChannelHeader getChannelInfo(int number) {
        return channelInfoList.get(number);
    }
    
    /**
     * These getters read live channel settings from the scope given to parse and encode flags as 0
     * or 1; num indexes the scope's channel list.
     */
    public int getInverse(int num) {
        if (scope.getScopeChannels().get(num).isInverse()) {
            return 1;
        } else {
            return 0;
        }
    }

    public int getCoupling(int num) {
        return scope.getScopeChannels().get(num).getCouplingIndex();
    }

    public int getOffset(int num) {
        return scope.getScopeChannels().get(num).getOffset();
    }

    public int getProbeIndex(int num) {
        return scope.getScopeChannels().get(num).getProbeIndex();
    }

    public int getProbeType(int num) {
        int type;
        if (scope.getScopeChannels().get(num).isMeasureCurrent()) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    public int getAmperePerVolt(int num) {
        return scope.getScopeChannels().get(num).getAmperePerVolt();
    }

    public int getScaleIndex(int num) {
        return scope.getScopeChannels().get(num).getScaleIndex();
    }

    public int getDrawMode() {
        return mode_of_samples_draw.ordinal();
    }

    public int getScreenStart() {
        // The first and last x of the first waveform bound the visible span; both getters need a
        // non-empty list from parse.
        return wd.get(0).xpoints[0];
    }

    public int getScreenEnd() {
        int len = wd.get(0).xpoints.length;
        return wd.get(0).xpoints[len - 1];
    }

    public static RGB getChannelRGB(int wfidx) {
        return rgbs[wfidx];
    }

    public void readStart() {
        channelDataList.clear();
    }

    public void readEnd() {
        // An empty pass leaves the previous traces and headers untouched.
        if (channelDataList.size() <= 0) {
            return;
        }
        // The first channel's length sets the sample count for every channel, and all channels
        // share this one x array.
        int len = channelDataList.get(0).channelHeader.length;
        int[] xpoints = new int[len];
        // Spreads len samples evenly over the screen span: screenStart 0, screenEnd 599 and len
        // 300 give delta 2.0 and x values 0, 2, 4 up to 598.
        double delta = (double) (frameHeader.screenEnd - frameHeader.screenStart + 1) / (double) len;
        for (int i = 0; i < len; i++) {
            xpoints[i] = frameHeader.screenStart + (int) ((double) i * delta);
        }

        wp = channelDataList.stream()
                .map(cd -> {
                    int[] ypoints = new int[len];
                    for (int i = 0; i < len; i++) {
                        // Bytes are signed, so samples range from -128 to 127 before getPolygon
                        // scales them.
                        ypoints[i] = (int) cd.data[i];
                    }

                    return createDrawThing(xpoints, ypoints, cd.channelHeader.number);
                })
                .collect(Collectors.toList());
        channelHeaderList = channelDataList.stream()
                .map(cd -> cd.channelHeader)
                .collect(Collectors.toList());

        for (int j = 0; j < channelMax; j++) {
            var chd = channelInfoList.get(j);

            // Every flag is cleared first so that a channel missing from this pass shows as off.
            chd.onoff = false;
        }

        for (int i = 0; i < channelHeaderList.size(); i++) {
            var ch = channelHeaderList.get(i);

            for (int j = 0; j < channelMax; j++) {
                var chd = channelInfoList.get(j);
                // Matching is by channel number, so a header numbered outside 0 to 3 is ignored;
                // length is not copied.
                if (chd.number == ch.number) {
                    chd.inverse = ch.inverse;
                    chd.coupling = ch.coupling;
                    chd.offset = ch.offset;
                    chd.scaleIndex = ch.scaleIndex;
                    chd.probeIndex = ch.probeIndex;
                    chd.probeType = ch.probeType;
                    chd.amperePerVolt = ch.amperePerVolt;

                    chd.onoff = true;
                    break;
                }
            }
        }
    }

    public void paintWaveforms(Graphics2D g2d, PlayContext pc, Rectangle r) {
        if (wp == null) {
            return;
        }

        wp.stream().forEach(next -> {
            int channel = next.channel();
            CPolygon polygon = next.polygon();

            draw(polygon, channel, g2d, pc, r);
        });
    }

    private void draw(CPolygon polygon, int channel, Graphics2D g2d, PlayContext pc, Rectangle r) {
        g2d.setColor(getChannelRGB(channel).getColor());

        int xoffset = r.x;
        int yoffset = r.y;
        int hcenter = pc.getHcenter();
        double vrate = pc.getVrate();
        boolean linelink = pc.linelink;

        // The mode is the enum constant at the ordinal in frameHeader.drawMode; a value outside
        // the enum's range throws.
        IWaveformPackage.SamplesDrawMode mode_of_samples_draw = IWaveformPackage.SamplesDrawMode.values()[frameHeader.drawMode];
        
        switch (mode_of_samples_draw) {
            case Real:
            case Zip:
                CPolygon path = getPolygon(polygon, xoffset, hcenter, vrate, yoffset, yoffset + r.height);
                // Connected mode joins the points; otherwise each point is drawn as a zero-length
                // line, which is a single pixel.
                if (linelink)
                {
                    g2d.drawPolyline(path.xpoints, path.ypoints, path.npoints);
                }
                else
                {
                    for (int i = 0; i < path.npoints; i++) {
                        g2d.drawLine(path.xpoints[i], path.ypoints[i], path.xpoints[i], path.ypoints[i]);
                    }
                }
                break;
            case Gap:
            case PK_Gap:
                CPolygon path1 = getPolygon(polygon, xoffset, hcenter, vrate, yoffset, yoffset + r.height);
                
                for (int i = 0; i < path1.npoints; i++) {
                    g2d.drawLine(path1.xpoints[i], path1.ypoints[i], path1.xpoints[i], path1.ypoints[i]);
                }
                
                break;
            case PK: 
                CPolygon path2 = getPolygon(polygon, xoffset, hcenter, vrate, yoffset, yoffset + r.height);

                int xb = xoffset;
                int yb = yoffset;
                int[] xpoints = path2.xpoints;
                int[] ypoints = path2.ypoints;
                int npoints = path2.npoints;

                // Fewer than two points draw nothing in peak-detect mode.
                if (npoints < 2) {
                    break;
                }
                
                // In roll mode the base x handed to the peak-detect painter becomes r.x + r.width
                // - npoints, so with r.width 600 and 300 points it starts 300 pixels in.
                if (mode_of_update_draw == IWaveformPackage.FrameUpdateMode.Roll) {
                    xb = xoffset + r.width - path2.npoints;
                }

                // Contiguous x values, one per pixel column, go to the peak-detect painter: x from
                // 10 to 309 with 300 points passes this test, while spaced points fall back to
                // plain drawing.
                if ((xpoints[npoints - 1] - xpoints[0] + 1) == npoints) {
                    PeakDetect pk_detect_type = PeakDetect.PK_DETECT_TYPE_1K_MINMAX_2PIX;
                    PKDetectDrawUtil.paint_pkdetect(g2d, xpoints, ypoints, npoints, xb, yb, r.height, pk_detect_type, linelink);
                }
                else
                {
                    if (linelink)
                    {
                        g2d.drawPolyline(path2.xpoints, path2.ypoints, path2.npoints);
                    }
                    else
                    {
                        for (int i = 0; i < path2.npoints; i++) {
                            g2d.drawLine(path2.xpoints[i], path2.ypoints[i], path2.xpoints[i], path2.ypoints[i]);
                        }
                    }
                }
                
                break;
            // Modes without a case draw nothing.
            default:

        }
    }

    private CPolygon getPolygon(CPolygon polygon, int xoffset, int hcenter, double vrate, int yoffset, int height) {
        int[] xp = polygon.xpoints;
        int[] yp = polygon.ypoints;

        // Works on copies because readEnd's traces share one x array across channels, so shifting
        // in place would move every trace again on each paint.
        int[] xpoints = Arrays.copyOf(xp, xp.length);
        int[] ypoints = Arrays.copyOf(yp, yp.length);
        int npoints = polygon.npoints;

        IntStream.range(0, npoints)
                .forEach(i -> {
                    xpoints[i] += xoffset;

                    int y = ypoints[i];
                    // Inverts and scales around hcenter, then clamps to the rectangle: with
                    // hcenter 200 and vrate 1.5, a sample of 40 maps to 140, while -200 maps to
                    // 500 and is clamped to the bottom edge passed as height.
                    y = hcenter - (int) (y * vrate);
                    if (y < yoffset) {
                        y = yoffset;
                    }
                    if (y > height) {
                        y = height;
                    }
                    ypoints[i] = y;
                });

        return new CPolygon(xpoints, ypoints, npoints);
    }
    
    /**
     * Each polygon call returns a new CPolygon over the arrays captured here, with the point count
     * fixed at the x length.
     */
    DrawThing createDrawThing(int[] xpoints, int[] ypoints, int channel) {
        return new DrawThing() {

            @Override
            public int channel() {
                return channel;
            }

            @Override
            public CPolygon polygon() {
                return new CPolygon(xpoints, ypoints, xpoints.length);
            }
        };
    }
}
