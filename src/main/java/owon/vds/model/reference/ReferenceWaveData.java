/*
 * Holds one reference waveform as a little-endian byte buffer, reads its header fields, and turns
 * its 16-bit samples into screen points. The buffer is set by receive, by copyFromFile, or by
 * another instance's copy. parse must then run to load the header fields. getWaveformData calls
 * getDrawData, which picks the slice of samples that fits the 1000-pixel screen at the current
 * timebase and hlevel offset. getWaveformData then maps that slice to x/y points in the shared
 * path polygon and packs copies of them into a WaveformData.
 */
package owon.vds.model.reference;

import instr.context.scope.IScope;
import instr.context.scope.IScopeOptions;
import instr.context.scope.data.CPolygon;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

import owon.vds.engine.Engine_DH;
import owon.vds.uibase.bean.Range;
import owon.vds.uibase.draw.ScreenContext;

public class ReferenceWaveData {
    /**
     * Pixel span filled with data by the last getDrawData call; getWaveformData reads it back.
     */
    public Range screen_range;

    private int id;
    private boolean isValid = false;
    private boolean isDisplay = false;

    private int datalen;
    /**
     * Raw fields hold the values as parsed. The Cur fields start equal to them in parse and change
     * only through setters; the ratio between the two drives the scaling.
     */
    private float vPosRaw;// 绝对位
    private float vPosCur;// 绝对位
    private int vScaleRaw;// 刻度级别
    private int vScaleCur;// 刻度级别
    private float hPosRaw;
    private float hPosCur;

    /**
     * hlevel shifts the drawn window by that many pixels in getDrawData; vlevel is passed on
     * unchanged as the transform delta. parse resets both to zero.
     */
    private int hlevel = 0;
    private int vlevel = 0;

    private int hScaleRaw;//刻度级别
    private int hScaleCur;//刻度级别

    private int leftBlank;
    private int rightBlank;
    private int probeUnit;

    private int drawMode;
    private float probeRate;
    private float sample;

    /**
     * Header fields sit at the start of this buffer, and 16-bit samples start at byte 500.
     */
    public ByteBuffer databuf;
    /**
     * Result of the last getDrawData call; getDataBuffer hands out duplicates of it.
     */
    public ShortBuffer drawDatabuf;

    /**
     * Reusable point arrays with room for 50000 points, refilled by each getWaveformData call.
     */
    final CPolygon path;

    private String name;

    private IScope scope;
    private IScopeOptions scopeOptions;

    public Engine_DH dh;

    public ReferenceWaveData(Engine_DH engine) {
        screen_range = new Range();
        dh = engine;
        scope = dh.getScope();
        scopeOptions = scope.getScopeOptions();
        path = new CPolygon(new int[50000], new int[50000], 50000);
    }

    /**
     * index is zero-based while the name and getId are one-based, so index 0 gives "R1" and id 1.
     */
    public void init(int index) {
        id = index;
        name = "R" + (index + 1);
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id + 1;
    }

    public boolean isDisplay() {
        return isDisplay;
    }

    public void setDisplay(boolean isDisplay) {
        this.isDisplay = isDisplay;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * The array is wrapped, not copied. parse must be called before the fields are valid.
     */
    public void receive(byte[] buf) {
        databuf = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Reads the header from offset 0 in this fixed order. The first int is a byte count, halved to
     * get the sample count. Always returns true; a buffer that is too short throws
     * BufferUnderflowException.
     */
    public boolean parse() {
        databuf.position(0);
        datalen = databuf.getInt() / 2;
        hScaleCur = hScaleRaw = databuf.getInt();
        hPosCur = hPosRaw = databuf.getFloat();
        leftBlank = databuf.getInt();
        rightBlank = databuf.getInt();
        vScaleCur = vScaleRaw = databuf.getInt();
        probeRate = databuf.getFloat();
        vPosCur = vPosRaw = databuf.getFloat();
        drawMode = databuf.getInt();
        sample = databuf.getFloat();
        probeUnit = databuf.getInt();

        hlevel = 0;
        vlevel = 0;

        isValid = true;
        return true;
    }

    /**
     * Shares the backing array with rwd rather than copying it, and rwd's header fields stay stale
     * until rwd parses.
     */
    public void copy(ReferenceWaveData rwd) {
        rwd.databuf = ByteBuffer.wrap(databuf.array()).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void copyToFile(ReferenceWaveFile rwf) {
        rwf.databuf = ByteBuffer.wrap(databuf.array()).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void copyFromFile(ReferenceWaveFile rwf) {
        databuf = ByteBuffer.wrap(rwf.databuf.array()).order(ByteOrder.LITTLE_ENDIAN);
    }

    public float getvPosRaw() {
        return vPosRaw;
    }

    public int getvScaleCur() {
        return vScaleCur;
    }

    public void setvScaleCur(int vScaleCur) {
        this.vScaleCur = vScaleCur;
    }

    public float gethPosRaw() {
        return hPosRaw;
    }

    public int gethScaleCur() {
        return hScaleCur;
    }

    public void sethScaleCur(int hScaleCur) {
        this.hScaleCur = hScaleCur;
    }

    public int getHlevel() {
        return hlevel;
    }

    public void setHlevel(int hlevel) {
        this.hlevel = hlevel;
    }

    public int getVlevel() {
        return vlevel;
    }

    public void setVlevel(int vlevel) {
        this.vlevel = vlevel;
    }

    public float getProbeRate() {
        return probeRate;
    }

    public int getProbeUnit() {
        return probeUnit;
    }

    private int drawLen;

    /**
     * zipRateRaw is samples per pixel at the stored timebase, and zipRateCur scales it by the
     * timebase ratio. Example: 2000 samples over blanks 0..999 give zipRateRaw 2; a ratio of 2.5
     * gives zipRateCur 5.
     */
    public ShortBuffer getDrawData() {
        Range range = new Range(0, 999);
        int screen_start = range.left;
        int screen_end = range.right;
        int screen_len = screen_end - screen_start + 1;
        int screen_half = screen_len / 2;

        int timelevel = hlevel;

        double rate = scopeOptions.ratioOfTimebase(hScaleCur, hScaleRaw).doubleValue();
        double zipRateRaw = (double) (datalen) / (rightBlank - leftBlank + 1);
        double zipRateCur = zipRateRaw * rate;

        // This only sets the public mode field. The copy loop below switches on 4.0 instead.
        if (zipRateCur > 0.4) {
            mode_of_samples_draw = IWaveformPackage.SamplesDrawMode.Zip;
        } else {
            mode_of_samples_draw = IWaveformPackage.SamplesDrawMode.Gap;
        }

        // Fraction of the sample offset hlevel*zipRateCur, converted back to pixels. When
        // zipRateCur is 1 or more it truncates to 0. Example: hlevel 1 and zipRateCur 0.25 give
        // 0.25/0.25 = 1.
        inter_skip = (int) ((timelevel * zipRateCur - (int) (timelevel * zipRateCur)) / zipRateCur);

        int dataStartRaw = (int) (leftBlank * zipRateRaw);
        int dataEndRaw = (int) ((rightBlank + 1) * zipRateRaw);

        // Screen centre in raw samples, shifted by hlevel pixels of samples, with half a screen at
        // the current rate on each side. With the numbers above and hlevel 0: mid 1000, start
        // -1500, end 3500.
        int screenDataMid = (int) (zipRateRaw * screen_half);
        int screenDataStart = screenDataMid - (int) (screen_half * zipRateCur) + (int) (timelevel * zipRateCur);
        int screenDataEnd = screenDataMid + (int) (screen_half * zipRateCur) + (int) (timelevel * zipRateCur);

        int left, right;
        int dataStart, dataEnd;
        if (screenDataEnd < 0) {
            return null;
        }

        // When the window starts before the data, reading begins at sample 0 and the first pixel
        // moves right. In the example that is 1500/5 = 300.
        if (screenDataStart < dataStartRaw) {
            dataStart = 0;
            left = (int) (Math.abs(screenDataStart - dataStartRaw) / zipRateCur);
        } else {
            dataStart = screenDataStart - dataStartRaw;
            left = 0;
        }

        // When the window runs past the data, the last pixel is where the samples run out, capped
        // at 999. In the example that is 2000/5 + 300 - 1 = 699.
        if (screenDataEnd > datalen) {
            dataEnd = datalen;
            right = (int) ((dataEnd - dataStart) / zipRateCur) + left - 1;
            if (right > 999) {
                right = 999;
            }
        } else {
            dataEnd = screenDataEnd;
            right = 999;
        }

        screen_range.left = left;
        screen_range.right = right;

        int len = 0, idx = 0;

        int pixel_len = right - left + 1;

        if (pixel_len <= 0) {
            return null;
        }

        // Above four samples per pixel, each pixel stores its first, max, min and last sample.
        // Otherwise the samples are copied raw, with one extra when inter_skip is positive.
        if (zipRateCur > 4.0) {
            drawLen = pixel_len * 4;
            drawDatabuf = ShortBuffer.allocate(drawLen);
            // Skips the fixed 500-byte lead; each sample is two bytes.
            databuf.position(500 + dataStart * 2);
            drawDatabuf.position(0);
            while (len++ < pixel_len && databuf.hasRemaining()) {
                short tmp = databuf.getShort();
                short ss = tmp, ee = tmp, mi = tmp, ma = tmp;
                idx++;
                // Pixel n ends at sample n*zipRateCur, so rounding does not build up across
                // pixels.
                int bound = (int) (len * zipRateCur);
                while ((idx < bound) & databuf.hasRemaining()) {
                    if (!databuf.hasRemaining()) {
                        break;
                    }
                    tmp = databuf.getShort();
                    idx++;
                    if (tmp > ma) {
                        ma = tmp;
                    } else if (tmp < mi) {
                        mi = tmp;
                    }
                }
                ee = tmp;

                drawDatabuf.put(ss);
                drawDatabuf.put(ma);
                drawDatabuf.put(mi);
                drawDatabuf.put(ee);
            }
        } else {
            drawLen = (int) (pixel_len * zipRateCur);
            int inter_drawLen = drawLen;
            if (inter_skip > 0) {
                inter_drawLen++;
            }
            drawDatabuf = ShortBuffer.allocate(inter_drawLen);
            databuf.position(500 + dataStart * 2);
            drawDatabuf.position(0);
            while ((len++ < inter_drawLen) && databuf.hasRemaining()) {
                short tmp = databuf.getShort();
                drawDatabuf.put(tmp);
            }
        }
        return drawDatabuf;
    }

    /**
     * Rewinds drawDatabuf and returns a view with its own position and limit over the same
     * contents. getDrawData must have run first.
     */
    public ShortBuffer getDataBuffer() {
        drawDatabuf.position(0);
        return drawDatabuf.duplicate();
    }

    public IWaveformPackage.SamplesDrawMode mode_of_samples_draw;
    private int inter_skip;

    public WaveformData getWaveformData() {
        ShortBuffer dd = getDrawData();

        if (dd == null) {
            return null;
        }

        int screen_start = screen_range.left;
        int screen_end = screen_range.right;

        // gap is pixels per buffered value. It is 0.25 in the four-value mode and about
        // 1/zipRateCur otherwise.
        int count_of_samples = drawLen;

        double gap = (double) (1 + screen_end - screen_start) / (double) count_of_samples;

        // Both views read the same data. buf is consumed while scanning, and origin is then
        // narrowed to the same span to copy the unscaled samples.
        ShortBuffer origin = getDataBuffer();
        ShortBuffer buf = getDataBuffer();

        // Stored vertical position in counts. Each y subtracts this shifted left 8 bits, that is,
        // times 256.
        int before_stop_offset = (int) (vPosRaw * ScreenContext.VALUE_PER_DIV); //显示偏移
        int before_stop_scale_index = vScaleRaw;

        // x starts inter_skip pixels left of the first pixel. The skip loop runs only while x is
        // negative. Example: x -1 and gap 4 drop one value, leaving x at 3.
        double x = (double) screen_start - inter_skip;
        int x_scan_skip_pixel = (int) x;

        // skip samples that fall before the visible area
        while (buf.hasRemaining() && !(x >= x_scan_skip_pixel && x >= 0)) {

            buf.get();
            x += gap;
        }
        origin.position(buf.position());

        int j = 0;
        // path arrays are reused across calls, so only the first npoints entries belong to this
        // result.
        while (buf.hasRemaining()) {
            int y = buf.get();
            path.xpoints[j] = (int) x;
            path.ypoints[j] = y - (before_stop_offset << 8);
            j++;

            x += gap;

            if (x >= screen_end + 1) {
                break;
            }
        }

        path.npoints = j;

        // origin now covers exactly the values that became points.
        origin.limit(buf.position());

        int npoints = path.npoints;
        short[] origin_data = new short[npoints];

        System.arraycopy(origin.array(), origin.position(), origin_data, 0, npoints);

        // Coordinates stay at the raw vertical scale. The raw-to-current scale ratio and vlevel
        // travel in the transform instead.
        double rate = scopeOptions.ratioOfVoltagebase(vScaleRaw, vScaleCur).doubleValue();
        int delta = vlevel;

        return new WaveformData(true, 0,
                before_stop_offset,
                before_stop_scale_index,
                Arrays.copyOf(path.xpoints, npoints),
                Arrays.copyOf(path.ypoints, npoints),
                origin_data,
                new WaveformData.TransformDetail(
                        rate,
                        delta
                )
        );
    }

}
