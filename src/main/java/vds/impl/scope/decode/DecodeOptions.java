/*
 * Holds the MachineInfo passed at construction and returns it through getMachineInfo.
 */
package vds.impl.scope.decode;

import instr.context.scope.decode.IDecodeOptions;

import vds.impl.device.MachineInfo;

public class DecodeOptions implements IDecodeOptions {
  private MachineInfo mi;

  public DecodeOptions(MachineInfo mi) {
    this.mi = mi;
  }

  public MachineInfo getMachineInfo() {
    return mi;
  }
}
