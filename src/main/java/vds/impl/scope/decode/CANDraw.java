/*
 * Turns a decoded CAN package into label boxes for the screen. For each frame of format 0 or 1 it
 * adds items for the ID, the DLC, up to eight data bytes, the CRC and the ACK; formats 2 to 4 add
 * nothing. The constructor fixes the scale from the active timebase (zoom or main), the package
 * sample rate and the baud, so sample offsets become pixel positions and bit counts become pixel
 * widths. Each label is shortened step by step until its text fits with a margin, and that margin
 * sets both where the text starts and the box shape.
 */
package vds.impl.scope.decode;

import instr.context.scope.IScopeOptions;
import instr.context.scope.data.DecodeData;
import instr.context.scope.data.DecodeDataItem;
import instr.context.scope.decode.DDefine;

import owon.vds.uibase.resource.FontUtil;

import vds.impl.scope.Scope_CC;

public class CANDraw {
  private CANPackage canPackage;
  private Scope_CC scope;
  private double offset2pixel; //unit: pixel per sample
  private int leftBlank;
  /**
   * Seconds per bit, the reciprocal of the package baud; getPixelLen multiplies it by a bit count.
   */
  private double baud_time;
  /**
   * Seconds per pixel; getPixelLen and the offset2pixel ratio both depend on it.
   */
  private double pixelTime;

  public CANDraw(CANPackage cp, Scope_CC s) {
    canPackage = cp;
    scope = s;
    IScopeOptions scopeOptions = scope.getScopeOptions();
    IScopeOptions.TimebaseItem tb;
    
    // With zoom on, the zoom scale index is used, so the boxes follow whichever time scale is
    // being drawn.
    if (scope.isZoomOn()) {
      tb = scopeOptions.getTimebase(scope.getScopeAcquisition().getScaleIndexZoom());
    } else {
      tb = scopeOptions.getTimebase(scope.getScopeAcquisition().getScaleIndex());
    }

    // The package rate is multiplied by 1e6 to get samples per second; a package rate of 100 gives
    // 1e8.
    double sampleRate = cp.sampleRate * 1e6f;

    pixelTime = tb.value.doubleValue()/50;  //unit: second per pixel
    
    // Worked numbers: 1e8 samples/s and a timebase value of 1e-6 give pixelTime 2e-8 s, so one
    // sample spans 1e-8 / 2e-8 = 0.5 pixel.
    offset2pixel = (1 / sampleRate) / pixelTime;

    leftBlank = cp.screenLeftBlank;
    
    baud_time = 1/((double)cp.baud);
    
  }

  /**
   * Builds a fresh DecodeData on each call. It reads canFrames by index up to frame_numbers, so
   * the list must hold at least that many frames, or get throws IndexOutOfBoundsException.
   */
  public DecodeData parse() {

    DecodeData dd = new DecodeData();

    dd.fontHeight = getFontHeight();
    
    int frame_numbers = canPackage.frame_numbers;
    for (int idx = 0; idx < frame_numbers; idx++) {
      CANFrame canFrame = canPackage.canFrames.get(idx);
      switch (canFrame.format) {
      case 0:
      case 1:
        // Items go into dd in field order: ID, DLC, data, CRC, ACK.
        parseID(canFrame, dd);
        parseDLC(canFrame, dd);
        parseData(canFrame, dd);
        parseCRC(canFrame, dd);
        parseACK(canFrame,dd);
        break;
      case 2:
      case 3:
      case 4:
        break;

      }
    }

    return dd;
  }

  /**
   * A negative idOffset means the frame has no ID field, and nothing is added. Type 1 prints three
   * hex digits and type 2 prints eight; any other type leaves an empty string, so only the "ID:"
   * prefix or dots can show.
   */
  private void parseID(CANFrame canFrame, DecodeData dd) {
    
    int pos = 0;
    if (canFrame.idOffset < 0) {
      return;
    }
    
    
    // The item is filled in place and is committed only by putDecodeDataItem at the end.
    DecodeDataItem ddi = dd.getDecodeDataItem();
    String str = "";
    if (canFrame.type == 1) {//std frame: "ID:FFF";
      str = String.format("%03X", canFrame.id);
    } else if (canFrame.type == 2) {//ext frame: "ID:FFFFFFFF";
      str = String.format("%08X", canFrame.id);
    }
    ddi.length = getPixelLen(canFrame.id_bits);
    ddi.start = getPixelPos(canFrame.idOffset);
    // Tries "ID:1A3", "1A3", "...", "..", "." in turn and stops at the first with a positive
    // centring margin. If none fits, pos stays 0 and "." is kept. For example, a 60 px box and a
    // 50 px label give pos 5, so the full label is used.
    for (int i = 0; i <= 4; i++) {
      ddi.data = getIDString(str, i);
      pos = getContentPos(ddi.data, ddi.length);
      if (pos > 0) {
        break;
      }
    }
    // A margin of 5 px or less, as in that example, selects the rectangle.
    ddi.frameShape = getFrameShape(pos);
    ddi.dataStart = ddi.start + pos;
    ddi.bgColor = DDefine.bgColorID;
    ddi.fontColor = DDefine.fontColor;
    ddi.frameColor = DDefine.frameColor;
    
    dd.putDecodeDataItem();

  }

  /**
   * Uses the same fitting scheme as parseID. Data frames (format 0) put "DLC:" before the two hex
   * digits, and remote frames put "R:".
   */
  private void parseDLC(CANFrame canFrame, DecodeData dd) {
    int pos = 0;
    if (canFrame.dlcOffset < 0) {
      return;
    }
    
    DecodeDataItem ddi = dd.getDecodeDataItem();
    ddi.length = getPixelLen(canFrame.dlc_bits);
    ddi.start = getPixelPos(canFrame.dlcOffset);
    String str = String.format("%02X",canFrame.dlc);
    for (int i = 0; i <= 4; i++) {
      if (canFrame.format == 0) {
        ddi.data = getDLCString(str, i);
      } else {
        ddi.data = getRemoteString(str, i);
      }
      pos = getContentPos(ddi.data, ddi.length);
      if (pos > 0) {
        break;
      }
    }
    ddi.frameShape = getFrameShape(pos);
    ddi.dataStart = ddi.start + pos;
    ddi.bgColor = DDefine.bgColorDLC;
    ddi.fontColor = DDefine.fontColor;
    ddi.frameColor = DDefine.frameColor;
    
    dd.putDecodeDataItem();
    
  }

  /**
   * Handles the bytes in order and returns at the first negative dataOffset, so bytes after a gap
   * are never drawn even if their offsets are set.
   */
  private void parseData(CANFrame canFrame, DecodeData dd) {
    int pos = 0;
    for(int i=0;i<8;i++){
      if(canFrame.dataOffset[i] < 0) {
        return;
      }
      
      DecodeDataItem ddi = dd.getDecodeDataItem();
      ddi.length = getPixelLen(canFrame.data_bits[i]);
      ddi.start = getPixelPos(canFrame.dataOffset[i]);
      // The byte cast makes %02X print two digits for sign-extended values; a data[i] of -1 prints
      // "FF".
      String str = String.format("%02X", (byte)(canFrame.data[i]));
      // Six variants: "Data:xx", "D:xx", "xx", then three, two and one dots. A label here is
      // accepted only when its margin exceeds 2 px, not 0.
      for (int j = 0; j <= 5; j++) {
          ddi.data = getDataString(str, j);
          pos = getContentPos(ddi.data, ddi.length);
          if (pos > 2) {
            break;
          }
      }
      ddi.frameShape = getFrameShape(pos);
      ddi.dataStart = ddi.start + pos;
      ddi.bgColor = DDefine.bgColorData;
      ddi.fontColor = DDefine.fontColor;
      ddi.frameColor = DDefine.frameColor;
      dd.putDecodeDataItem();
    } 
  }

  /**
   * The label walks through "CRC:", "C:", the bare hex, then dots. A non-zero crc_check swaps in
   * the error background.
   */
  private void parseCRC(CANFrame canFrame, DecodeData dd) {
    int pos = 0;
    if (canFrame.crcOffset < 0) {
      return;
    }
    DecodeDataItem ddi = dd.getDecodeDataItem();
    ddi.length = getPixelLen(canFrame.crc_bits);
    ddi.start = getPixelPos(canFrame.crcOffset);
    String str = String.format("%02X", canFrame.crc);
    for (int j = 0; j <= 5; j++) {
        ddi.data = getCRCString(str, j);
        pos = getContentPos(ddi.data, ddi.length);
        if (pos > 0) {
          break;
        }
    }
    ddi.frameShape = getFrameShape(pos);
    ddi.dataStart = ddi.start + pos;
    if (canFrame.crc_check == 0) {
      ddi.bgColor = DDefine.bgColorCRC;
    } else {
      ddi.bgColor = DDefine.bgColorCRCERR;
    }
    ddi.fontColor = DDefine.fontColor;
    ddi.frameColor = DDefine.frameColor;
    
    dd.putDecodeDataItem();
  }

  private void parseACK(CANFrame canFrame, DecodeData dd) {
    int pos = 0;

    if (canFrame.ackOffset < 0) {
      return;
    }

    DecodeDataItem ddi = dd.getDecodeDataItem();
    ddi.length = getPixelLen(canFrame.ack_bits);
    ddi.start = getPixelPos(canFrame.ackOffset);
    // Only "A" and then "." are tried. An ack of 0 picks bgColorACK, and any other value picks
    // bgColorNOACK.
    for (int j = 0; j <= 1; j++) {
      ddi.data = getACKString(j);
      pos = getContentPos(ddi.data, ddi.length);
      if (pos > 0) {
        break;
      }
    }
    ddi.frameShape = getFrameShape(pos);
    ddi.dataStart = ddi.start + pos;
    ddi.fontColor = DDefine.fontColor;
    ddi.frameColor = DDefine.frameColor;
    if (canFrame.ack == 0) {
      ddi.bgColor = DDefine.bgColorACK;
    } else {
      ddi.bgColor = DDefine.bgColorNOACK;
    }
    dd.putDecodeDataItem();
  }

  // format 0~4: "ID:FFF"->"FFF"->"..."->".."->"."
  private String getIDString(String str, int f) {
    switch (f) {
      case 2:
        str = "...";
        break;
      case 3:
        str = "..";
        break;
      case 4:
        str = ".";
        break;
      case 1:
        break;
      case 0:
        str = "ID:" + str;
        break;
      default:
        break;
    }
    return str;

  }

  /**
   * Index 0 adds "DLC:", 1 keeps the hex, and 2 to 4 give three, two and one dots; any other index
   * returns str unchanged.
   */
  private String getDLCString(String str, int f) {
    switch (f) {
      case 2:
        str = "...";
        break;

      case 3:
        str = "..";
        break;

      case 4:
        str = ".";
        break;

      case 1:
        break;

      case 0:
        str = "DLC:" + str;
        break;

      default:
        break;
    }
    return str;

  }

  /**
   * Same ladder as getDLCString but with the "R:" prefix at index 0.
   */
  private String getRemoteString(String str, int f) {
    switch (f) {
      case 2:
        str = "...";
        break;

      case 3:
        str = "..";
        break;

      case 4:
        str = ".";
        break;

      case 1:
        break;

      case 0:
        str = "R:" + str;
        break;

      default:
        break;
    }
    return str;

  }
  
  /**
   * Shifted one step against getIDString: 0 gives "Data:", 1 gives "D:", 2 the bare hex, and 3 to
   * 5 the dots.
   */
  private String getDataString(String str, int f) {
    switch (f) {
      case 3:
        str = "...";
        break;

      case 4:
        str = "..";
        break;

      case 5:
        str = ".";
        break;

      case 2:
        break;
      case 1:
        str = "D:" + str;
        break;
      case 0:
        str = "Data:" + str;
        break;
      default:
        break;
    }
    return str;

  }

  /**
   * Same six-step ladder as getDataString, with "CRC:" and "C:" as the two prefixed forms.
   */
  private String getCRCString(String str, int f) {
    switch (f) {
      case 3:
        str = "...";
        break;

      case 4:
        str = "..";
        break;

      case 5:
        str = ".";
        break;

      case 2:
        break;
      case 1:
        str = "C:" + str;
        break;
      case 0:
        str = "CRC:" + str;
        break;
      default:
        break;
    }
    return str;

  }

  /**
   * Index 0 gives "A"; every other index gives ".".
   */
  private String getACKString(int f) {
    String str;
    switch (f) {
      case 1:
        str = ".";
        break;

      case 0:
        str = "A";
        break;

      default:
        str = ".";
        break;
    }
    return str;

  }

  /**
   * Scales the sample offset to pixels, truncates toward zero, then shifts right by the left
   * blank. Offset 1000 at 0.5 px per sample with leftBlank 10 lands at 510.
   */
  private int getPixelPos(int dataOffset) {
    return (int) (dataOffset * offset2pixel) + leftBlank;
  }

  /**
   * Bit count times seconds per bit, divided by seconds per pixel, then truncated. 11 bits at
   * 500000 baud last 22e-6 s, which at 2e-8 s per pixel is 1100 px.
   */
  private int getPixelLen(int dataBits) {
    double btime = dataBits * baud_time;
    return (int)(btime / pixelTime);
  }

  /**
   * Returns half the spare width as a left margin for centring, measured with
   * FontUtil.getStringLength. It returns 0 when the text is as wide as maxLen or wider, and
   * callers read 0 as "does not fit".
   */
  private int getContentPos(String data, int maxLen) {
    int pos = 0;
    int charWidth = FontUtil.getStringLength(null, data);
    if (charWidth < maxLen) {
      pos = (maxLen - charWidth) / 2;
    }

    return pos;

  }

  private int getFontHeight() {
    return FontUtil.getStringHeight(null);
  }

  // pos <= 5: shape=1, Rectangle Shape
  // pos > 5: shape=2, RoundRectangle Shape
  private int getFrameShape(int pos) {
    int shape;
    // Margins above 5 px get DDefine.FRAME_SHAPE_HEXAGON; all others get the rectangle constant.
    if (pos > 5) {
      shape = DDefine.FRAME_SHAPE_HEXAGON;
    } else {
      shape = DDefine.FRAME_SHAPE_RECTANGE;
    }
    return shape;
  }

}
