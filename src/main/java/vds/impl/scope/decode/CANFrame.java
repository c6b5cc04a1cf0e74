package vds.impl.scope.decode;

/**
 * One frame as read by CANPackage.decode; a negative offset marks a field CANDraw does not draw.
 */
public class CANFrame {
  // 1: standard frame, 2: extended frame
  public int type;
  
  // 0: data frame, 1: remote frame
  public int format;
  
  // id
  public int id;
  
  // dlc
  public int dlc;
  
  // data
  public int[] data = new int[8];
  
  public int crc;
  public int ack;
  
  // offset
  public int idOffset;
  public int dlcOffset;
  public int[] dataOffset = new int[8];
  public int crcOffset;
  public int ackOffset;

  // quantity of bits
  public int id_bits;
  public int dlc_bits;
  public int data_bits[] = new int[8];
  public int crc_bits;
  public int ack_bits;
  
  /**
   * Zero means a matching CRC.
   */
  public int crc_check;
  
  public CANFrame() {
    
  }
}
