/*
 * Encodes one channel setting into a byte buffer in this order: the MCH tag, the channel as a
 * single byte, the mode code, then the value. The value takes four bytes for POS0 and one byte for
 * every other mode.
 */
package vds.impl.job;

import java.nio.ByteBuffer;

final class CHL_ESBP extends EqualableSBP {

  private final int v;
  private final P_Channel mode;
  private final int ch;

  public CHL_ESBP(int v, P_Channel mode, int ch) {
    this.v = v;
    this.mode = mode;
    this.ch = ch;
  }

  @Override
  public void selfPatch(ByteBuffer bbuf) {
    bbuf.put(CommunicateProtocol.mch).put((byte) ch);
    bbuf.put(mode.code);
    if (mode == P_Channel.POS0)
      bbuf.putInt(v);
    else
      bbuf.put((byte) v);
  }

  /**
   * Equality ignores v, so two settings for the same channel and mode count as equal even when
   * their values differ.
   */
  protected boolean isEquals(EqualableSBP obj) {
    if (!super.isEquals(obj))
      return false;
    if (obj instanceof CHL_ESBP) {
      CHL_ESBP that = (CHL_ESBP) obj;
      return this.mode.equals(that.mode) && this.ch == that.ch;
    }
    return false;
  }

  public String toString() {
    if (mode == P_Channel.POS0)
      return "c_chl_pos0: " + v;
    if (mode == P_Channel.VB)
      return "c_chl_vb: " + v;
    return "c_chl";
  }
}
