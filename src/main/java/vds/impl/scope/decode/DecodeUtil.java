/*
 * Reads a little-endian bus package: a frame count, then two bus descriptors of mode, offset and
 * size. Each bus with a non-zero mode is then decoded from its offset into the package. Buffers
 * whose backing array is shorter than 100 bytes yield an empty package.
 */
package vds.impl.scope.decode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DecodeUtil {

  public static final BusPackage decode(ByteBuffer bb) throws Exception {

    BusPackage pkg = new BusPackage();

    // Sets the order on the caller's buffer, where it stays after return.
    bb.order(ByteOrder.LITTLE_ENDIAN);

    if (bb.array().length < 100) {
      return pkg;
    }

    bb.position(0);

    pkg.frame_numbers = bb.getShort();
    pkg.createFrames();

    for (int i = 0; i < 2; i++) {
      int bus_mode = bb.getShort();
      int bus_offset = bb.getInt();
      int bus_size = bb.getInt();
      pkg.bus_mode.add(bus_mode);
      pkg.bus_offset.add(bus_offset);
      pkg.bus_size.add(bus_size);
    }

    // frame counts only enabled buses, so if bus 0 is off, bus 1 is decoded as frame 0.
    int frame = 0;
    for (int i = 0; i < 2; i++) {
      int mode = pkg.bus_mode.get(i);
      int offset = pkg.bus_offset.get(i);
      if (mode != 0) {
        bb.position(offset);
        pkg.decode(bb,frame,i);
        frame ++ ;
     }
    }
    
    return pkg;

  }

}
