/*
 * Parses a binary CAN result from a ByteBuffer in the buffer's current byte order. A header gives
 * the frame count, baud, sample rate, data start and left blank, followed by one fixed-layout
 * record per frame. Records sit at 100-byte steps from the starting position, the first at +100.
 */
package vds.impl.scope.decode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CANPackage {
  public int frame_numbers = 0;
  public int baud;
  public float sampleRate;
  public int dataStart;
  public int screenLeftBlank;

  public List<CANFrame> canFrames = new ArrayList<CANFrame>();

  /**
   * canFrames is never cleared, so a second call adds to the existing list.
   */
  public void decode(ByteBuffer bb) {
    int pos = bb.position();
    bb.position(pos);
    
    frame_numbers = bb.getShort();
    baud = bb.getInt();
    sampleRate = bb.getFloat();
    dataStart = bb.getInt();

    screenLeftBlank = bb.getShort();

    for (int idx = 0; idx < frame_numbers; idx++) {
      pos += 100;
      bb.position(pos);
      CANFrame frame = new CANFrame();

      // Single-byte fields come from bb.get(), so values above 127 arrive sign-extended as
      // negatives.
      frame.type = bb.get();
      frame.format = bb.get();

      frame.id = bb.getInt();
      frame.dlc = bb.get();

      for (int i = 0; i < 8; i++) {
        frame.data[i] = bb.get();
      }

      frame.crc = bb.getShort();

      frame.ack = bb.get();

      // offset
      frame.idOffset = bb.getInt();
      frame.dlcOffset = bb.getInt();
      for (int i = 0; i < 8; i++) {
        frame.dataOffset[i] = bb.getInt();
      }
      frame.crcOffset = bb.getInt();
      frame.ackOffset = bb.getInt();

      frame.id_bits = bb.get();
      frame.dlc_bits = bb.get();
      for (int i = 0; i < 8; i++) {
        frame.data_bits[i] = bb.get();
      }
      frame.crc_bits = bb.get();
      frame.ack_bits = bb.get();

      // Masked to 0..65535 so the check word never reads negative.
      frame.crc_check = bb.getShort() & 0xffff;

      canFrames.add(frame);

    }
  }
}
