/*
 * Wraps an SBPatchable as a JobUnit_M whose packed bytes are whatever the patchable writes into
 * the buffer.
 */
package vds.impl.job;

import java.nio.ByteBuffer;

import owon.vds.transmit.job.JobUnit;
import owon.vds.transmit.job.JobUnit_M;

class EqualableJUM extends JobUnit_M {

  private SBPatchable ip;

  public EqualableJUM(SBPatchable ip, String name) {
    super(name);
    this.ip = ip;
  }

  @Override
  protected void packMJob(ByteBuffer bbuf) {
    ip.selfPatch(bbuf);
  }

  /**
   * Merging succeeds for the same unit or for one wrapping an equal patchable; the other unit then
   * takes this unit's patchable, so it packs this unit's values.
   */
  @Override
  public boolean merge(JobUnit obj) {
    if (obj == this)
      return true;
    if (obj instanceof EqualableJUM) {
      EqualableJUM that = (EqualableJUM) obj;
      if (that.ip.equals(this.ip)) {
        that.ip = this.ip;
        return true;
      }
      return false;
    }
    return false;
  }

}
