/*
 * Turns the frames held by a LINPackage into labelled boxes for drawing over the scope trace. The
 * constructor fixes the pixel scale factors from the current or zoomed timebase, the sample rate
 * and the baud rate. parse then walks the frames and appends one DecodeDataItem per present field
 * in wire order: break or wakeup, sync, PID, up to eight data bytes, then checksum. For each box
 * it picks the longest label that leaves a margin, centres it, and sets the frame shape and colour
 * from that margin and from the frame's validity flags.
 */
package vds.impl.scope.decode;

import instr.context.scope.IScopeOptions;
import instr.context.scope.data.DecodeData;
import instr.context.scope.data.DecodeDataItem;
import instr.context.scope.decode.DDefine;

import owon.vds.uibase.resource.FontUtil;

import vds.impl.scope.Scope_CC;

public class LINDraw {
    private LINPackage linPackage;
    private Scope_CC scope;
    /**
     * Pixels per sample, so a sample offset times this value is a horizontal distance in pixels.
     */
    private double offset2pixel;
    private int leftBlank;
    /**
     * Seconds per bit, the reciprocal of the baud rate.
     */
    private double baud_time;
    /**
     * Seconds covered by one pixel: the timebase value divided by 50.
     */
    private double pixelTime;
    /**
     * Sync, PID, data and checksum boxes each span a fixed 10 bit times, one LIN byte with its
     * start and stop bit, rather than a measured length.
     */
    private final int LIN_SYNC_BITS = 10;
    private final int LIN_PID_BITS = 10;
    private final int LIN_DATA_BITS = 10;
    private final int LIN_CHECKSUM_BITS = 10;

    /**
     * All scale factors are captured here and never recomputed, so build this after linPackage is
     * decoded and while the scope shows the view to annotate; a later timebase or zoom change
     * needs a new instance.
     */
    public LINDraw(LINPackage linPackage, Scope_CC scope) {
        this.linPackage = linPackage;
        this.scope = scope;

        /* get scope options */
        IScopeOptions scopeOptions = scope.getScopeOptions();
        IScopeOptions.TimebaseItem tb;
        /* get timebase */
        if (scope.isZoomOn()) {
            tb = scopeOptions.getTimebase(scope.getScopeAcquisition().getScaleIndexZoom());
        } else {
            tb = scopeOptions.getTimebase(scope.getScopeAcquisition().getScaleIndex());
        }
        // Scaling by 1e6 turns the package's rate into samples per second for the division below;
        // the product is formed in float before widening.
        double sampleRate = linPackage.sampleRate*1e6f;
        pixelTime = tb.value.doubleValue()/50.0;

        /* get pixels per offset */
        offset2pixel = (1.0/sampleRate)/pixelTime;
        leftBlank = linPackage.screenLeftBlank;

        /* get bit time */
        baud_time = 1.0/(linPackage.baud);
    }

    /**
     * Frames are fetched from linFrames by index, so the list must hold at least frame_numbers
     * entries, which decode supplies. Absent fields add no item, so the number of items per frame
     * varies.
     */
    public DecodeData parse() {
        DecodeData dd = new DecodeData();
        dd.fontHeight = getFontHeight();
        int frame_numbers = linPackage.frame_numbers;
        for (int idx = 0; idx < frame_numbers; ++idx) {
            LINFrame linFrame = linPackage.linFrames.get(idx);
            //parse  breakField
            parseBreak(linFrame, dd);
            //parse  syncField
            parseSync(linFrame, dd);
            //parse  pidField
            parsePID(linFrame, dd);
            // parse  dataField
            parseData(linFrame, dd);
            //parse  checksumField
            parseCheckSum(linFrame, dd);
        }

        return dd;
    }

    /**
     * Draws the break (type 1) or wakeup field. Unlike the byte fields, its width comes from the
     * measured breakStart to breakEnd span, converted from samples to pixels. A negative
     * breakStart means the field is absent and no item is added.
     */
    private void parseBreak(LINFrame linFrame, DecodeData dd) {
        int pos = 0;
        if (linFrame.breakStart < 0) {
            return;
        }
        // The item taken here is filled field by field and only committed by putDecodeDataItem at
        // the end; every parse method follows this order.
        DecodeDataItem ddi = dd.getDecodeDataItem();
        int len = linFrame.breakEnd - linFrame.breakStart;
        ddi.length = (int) (len * offset2pixel);
        ddi.start = getPixelPos(linFrame.breakStart);

        String str = "";
        // Tries labels from longest to shortest and keeps the first one getContentPos can centre
        // with a margin of at least one pixel, which needs at least two spare pixels. If none
        // fits, the last try, a single dot, stays with margin 0.
        for (int i = 0; i <= 4; i++) {
            if (linFrame.type == 1) {
                ddi.data = getBreakString(str, i);
            } else {
                ddi.data = getWakeupString(str, i);
            }
            pos = getContentPos(ddi.data, ddi.length);
            if (pos > 0) {
                break;
            }
        }
        ddi.frameShape = getFrameShape(pos);
        // dataStart is where the text begins: a start of 70 with a margin of 30 puts the text at x
        // = 100.
        ddi.dataStart = ddi.start + pos;

        ddi.bgColor = DDefine.bgColorBreak;
        ddi.fontColor = DDefine.fontColor;
        ddi.frameColor = DDefine.frameColor;
        dd .putDecodeDataItem();
    }

    /**
     * Uses the same fit loop as the break, over six label forms from "Sync:XX" down to ".".
     */
    private void parseSync(LINFrame linFrame, DecodeData dd) {
        int pos = 0;
        if (linFrame.syncOffset < 0) {
            return;
        }
        DecodeDataItem ddi = dd.getDecodeDataItem();

        ddi.length = getPixelLen(LIN_SYNC_BITS);
        // The byte cast keeps two hex digits. sync was read as a signed byte, so 0xAA arrives as
        // -86, which formats as FFFFFFAA as an int but as AA as a byte.
        String str = String.format("%02X", (byte)linFrame.sync);
        ddi.start = getPixelPos(linFrame.syncOffset);

        for (int i = 0; i <= 5; i++) {
            ddi.data = getSyncString(str, i);
            pos = getContentPos(ddi.data, ddi.length);
            if (pos > 0) {
                break;
            }
        }
        ddi.frameShape = getFrameShape(pos);
        ddi.dataStart = ddi.start + pos;

        // Any sync value other than 0x55 gets the error background; the label still shows the byte
        // received.
        if (linFrame.sync != 85) {
            ddi.bgColor = DDefine.bgColorSyncERR;
        } else {
            ddi.bgColor = DDefine.bgColorSync;
        }
        ddi.fontColor = DDefine.fontColor;
        ddi.frameColor = DDefine.frameColor;
        dd .putDecodeDataItem();
    }

    private void parsePID(LINFrame linFrame, DecodeData dd) {
        int pos = 0;
        if (linFrame.pidOffset < 0) {
            return;
        }
        DecodeDataItem ddi = dd.getDecodeDataItem();
        ddi.length = getPixelLen(LIN_PID_BITS);
        // Only the low six bits, the identifier, are shown; bits 6 and 7 are the parity bits
        // checked by calcParity. For example, a PID of 0x7D shows as 3D.
        String str = String.format("%02X", linFrame.pid & 0x3F);
        ddi.start = getPixelPos(linFrame.pidOffset);

        // Five label forms here: the "ID:" prefix, the bare value, then dots.
        for (int i = 0; i <= 4; i++) {
            ddi.data = getIDString(str, i);
            pos = getContentPos(ddi.data, ddi.length);
            if (pos > 0) {
                break;
            }
        }
        ddi.frameShape = getFrameShape(pos);
        ddi.dataStart = ddi.start + pos;
        if (linFrame.parityTrue) {
            ddi.bgColor = DDefine.bgColorPID;
        } else {
            ddi.bgColor = DDefine.bgColorPIDERR;
        }
        ddi.fontColor = DDefine.fontColor;
        ddi.frameColor = DDefine.frameColor;
        dd .putDecodeDataItem();
    }

    /**
     * Emits one box per data byte in order. The count comes from dataOffset, not dlc, and the
     * first negative offset ends the method, so bytes after it are not drawn even if their offsets
     * are set.
     */
    private void parseData(LINFrame linFrame, DecodeData dd) {
        int pos = 0;
        for (int i = 0; i < 8; ++i) {
            if (linFrame.dataOffset[i] < 0) {
                return;
            }
            DecodeDataItem ddi = dd.getDecodeDataItem();
            ddi.length = getPixelLen(LIN_DATA_BITS);
            ddi.start = getPixelPos(linFrame.dataOffset[i]);

            // data values are already 0 to 255, so the byte cast leaves the two printed hex digits
            // unchanged.
            String str = String.format("%02X", (byte)(linFrame.data[i]));
            for (int j = 0; j <= 5; j++) {
                ddi.data = getDataString(str, j);
                pos = getContentPos(ddi.data, ddi.length);
                if (pos > 0) {
                    break;
                }
            }
            ddi.frameShape = getFrameShape(pos);
            ddi.dataStart = ddi.start + pos;

            ddi.bgColor = DDefine.bgColorData;
            ddi.fontColor = DDefine.fontColor;
            ddi.frameColor = DDefine.frameColor;
            dd .putDecodeDataItem();
        }
    }

    private void parseCheckSum(LINFrame linFrame, DecodeData dd) {
        int pos = 0;
        if (linFrame.checksumOffset < 0) {
            return;
        }
        DecodeDataItem ddi = dd.getDecodeDataItem();
        ddi.length = getPixelLen(LIN_CHECKSUM_BITS);
        ddi.start = getPixelPos(linFrame.checksumOffset);

        // checksum is stored as 0 to 255, so %02X prints exactly two digits without a cast.
        String str = String.format("%02X", linFrame.checksum);
        for (int j = 0; j <= 5; j++) {
            ddi.data = getCheckSumString(str, j);
            pos = getContentPos(ddi.data, ddi.length);
            if (pos > 0) {
                break;
            }
        }
        ddi.frameShape = getFrameShape(pos);
        ddi.dataStart = ddi.start + pos;

        // checksumTrue is set in decode when either the classic or the enhanced sum matches.
        if (linFrame.checksumTrue) {
            ddi.bgColor = DDefine.bgColorChecksum;
        } else {
            ddi.bgColor = DDefine.bgColorChecksumERR;
        }
        ddi.fontColor = DDefine.fontColor;
        ddi.frameColor = DDefine.frameColor;
        dd .putDecodeDataItem();
    }

    /**
     * Returns the label for one step of the fit loop. These labels carry no value, and any step
     * past 4 returns a single dot.
     */
    private String getBreakString(String content, int format) {
        String str;
        switch (format) {
            case 0:
                str = "Break";

                break;
            case 1:
                str = "B";

                break;
            case 2:
                str = "...";
                break;
            case 3:
                str = "..";
                break;
            case 4:
                str = ".";
                break;
            default:
                str = ".";
                break;
        }
        return str;
    }

    /**
     * Same steps as the break labels, with the wakeup wording.
     */
    private String getWakeupString(String content, int format) {
        String str;
        switch (format) {
            case 0:
                str = "Wakeup";

                break;
            case 1:
                str = "W";

                break;
            case 2:
                str = "...";
                break;
            case 3:
                str = "..";
                break;
            case 4:
                str = ".";
                break;
            default:
                str = ".";
                break;
        }
        return str;
    }

    /**
     * Steps 0 to 5 run from "Sync:XX" down to "."; any other step returns the bare value.
     */
    private String getSyncString(String content, int format) {
        String str;
        switch (format) {
            case 0:
                str = "Sync:" + content;
                break;
            case 1:
                str = "S:" + content;
                break;
            case 2:
                str = content;
                break;
            case 3:
                str = "...";
                break;
            case 4:
                str = "..";
                break;
            case 5:
                str = ".";
                break;
            default:
                str = content;
                break;
        }
        return str;
    }

    /**
     * Steps 0 to 4 run from "ID:XX" down to "."; any other step returns the bare value.
     */
    private String getIDString(String content, int format) {
        String str;
        switch (format) {
            case 0:
                str = "ID:" + content;
                break;
            case 1:
                str = content;
                break;
            case 2:
                str = "...";
                break;
            case 3:
                str = "..";
                break;
            case 4:
                str = ".";
                break;
            default:
                str = content;
                break;
        }
        return str;
    }

    /**
     * Steps 0 to 5 run from "Data:XX" down to "."; any other step returns the bare value.
     */
    private String getDataString(String content, int format) {
        String str;
        switch (format) {
            case 0:
                str = "Data:" + content;
                break;
            case 1:
                str = "D:" + content;
                break;
            case 2:
                str = content;
                break;
            case 3:
                str = "...";
                break;
            case 4:
                str = "..";
                break;
            case 5:
                str = ".";
                break;
            default:
                str = content;
                break;
        }
        return str;
    }

    /**
     * Steps 0 to 5 run from "CheckSum:XX" down to "."; any other step returns the bare value.
     */
    private String getCheckSumString(String content, int format) {
        String str;
        switch (format) {
            case 0:
                str = "CheckSum:" + content;
                break;
            case 1:
                str = "C:" + content;
                break;
            case 2:
                str = content;
                break;
            case 3:
                str = "...";
                break;
            case 4:
                str = "..";
                break;
            case 5:
                str = ".";
                break;
            default:
                str = content;
                break;
        }
        return str;
    }

    /**
     * Converts a sample offset to an absolute x: it is scaled, truncated toward zero, then shifted
     * by the left blank. For example, 20000 samples at 5e-4 is 10, plus a left blank of 60 gives
     * 70.
     */
    private int getPixelPos(int offset) {
        return (int) (offset * offset2pixel) + leftBlank;
    }

    /**
     * Width of bitwidth bit times in whole pixels, truncated. For example, 10 bits at 19200 baud
     * is about 520.8 µs, which is 26 pixels at 2e-5 s per pixel.
     */
    private int getPixelLen(int bitwidth) {
        double btime = bitwidth * baud_time;
        return (int) (btime / pixelTime);
    }

    /**
     * Returns the left margin that centres the text in maxLen pixels, using FontUtil's measured
     * width: maxLen 100 and width 40 give 30. Text as wide as the box or wider gives 0, which
     * callers treat as not fitting. An empty string returns the middle of the box.
     */
    private int getContentPos(String content, int maxLen) {
        int pos = 0;
        if (content.isEmpty()) {
            return maxLen/2;
        }
        int charWidth = FontUtil.getStringLength(null,content);
        if (charWidth < maxLen) {
            pos = (maxLen - charWidth) / 2;
        }
        return pos;
    }

    private int getFontHeight() {
        return FontUtil.getStringHeight(null);
    }

    /**
     * Margins above 5 pixels select 2 (dotted frame). Margins of 5 or less, including a label that
     * did not fit, select 1 (rectangle).
     */
    private int getFrameShape(int pos) {
        final int DRAW_FRAME_RECT = 1;
        final int DRAW_FRAME_DOT = 2;

        int shape;
        if (pos > 5) {
            shape = DRAW_FRAME_DOT;
        } else {
            shape = DRAW_FRAME_RECT;
        }
        return shape;
    }
}
