/*
 * Keeps one decode bus's CAN and LIN settings in preferences, under keys prefixed with the bus
 * name, and shows the active protocol's settings through shared accessors. load and persist use
 * the same key layout, name + "." + "CAN"/"LIN" + "." + field. persist writes the ".CAN" and
 * ".LIN" marker properties that load checks before it trusts stored values. Each getter and setter
 * resolves the current protocol through getBusType, so changing protocol moves them to the other
 * settings object.
 */
package vds.impl.scope.decode;

import instr.context.scope.decode.Bus;
import instr.context.scope.decode.BusProtocol;
import instr.context.scope.decode.CANBaudRate;
import instr.context.scope.decode.IBus;
import instr.context.scope.decode.IBusType;
import instr.context.scope.decode.IDecodeBus;
import instr.context.scope.decode.IDecodeOptions;
import instr.context.scope.decode.LINBaudRate;
import instr.context.scope.event.DecodeChangeEvent;

import owon.vds.base.util.Pref;

import vds.impl.scope.EventBusUtil;

class DecodeBus extends Bus implements IDecodeBus {

  private transient IDecodeOptions decodeOptions;

  private String canName;
  private String linName;

  DecodeBus(int number, IDecodeOptions decodeOptions) {
    setNumber(number);
    this.decodeOptions = decodeOptions;
  }

  @Override
  public void load(Pref p, boolean factory) {
    String name = getName();

    display = p.loadBoolean(name + ".display");
    protocol = p.loadInt(name + ".protocol");

    canName = p.getProperty(name + ".CAN");
    // Stored CAN values are used only when the marker reads exactly "CAN" and this is not a
    // factory load. Otherwise the defaults apply: CAN_H signal, BR_125kbs type, the BR_custom
    // rate, source 0 and sample point 50.0.
    if (canName != null && canName.equals("CAN") && !factory) {
      can.signal = p.loadInt(name + "." + canName + ".signal");
      can.brtype = p.loadInt(name + "." + canName + ".brtype");
      can.baudrate = p.loadFloat(name + "." + canName + ".baudrate");
      can.source = p.loadInt(name + "." + canName + ".source");
      can.samplePoint = p.loadFloat(name + "." + canName + ".samplePoint");
    } else {
      canName = "CAN";
      can.signal = IBus.CAN_SIGNAL.CAN_H.ordinal();
      can.brtype = CANBaudRate.BR_125kbs.ordinal();
      can.baudrate = CANBaudRate.BR_custom.getBaudRate();
      can.source = 0;
      can.samplePoint = 50.0f;
    }

    linName = p.getProperty(name + ".LIN");
    
    // Same rule for LIN, whose defaults are LIN_H, BR_19D2kbs, the LIN BR_custom rate, source 0
    // and sample point 50.0.
    if (linName != null && linName.equals("LIN") && !factory) {
      lin.signal = p.loadInt(name + "." + linName + ".signal");
      lin.brtype = p.loadInt(name + "." + linName + ".brtype");
      lin.baudrate = p.loadFloat(name + "." + linName + ".baudrate");
      lin.source = p.loadInt(name + "." + linName + ".source");
      lin.samplePoint = p.loadFloat(name + "." + linName + ".samplePoint");
    } else {
      linName = "LIN";
      lin.signal = IBus.LIN_SIGNAL.LIN_H.ordinal();
      lin.brtype = LINBaudRate.BR_19D2kbs.ordinal();
      lin.baudrate = LINBaudRate.BR_custom.getBaudRate();
      lin.source = 0;
      lin.samplePoint = 50.0f;
    }
  }

  @Override
  public void persist(Pref p) {
    String name = getName();

    p.persistBoolean(name + ".display", display);
    p.persistInt(name + ".protocol", protocol);
    
    // Writing the marker names here is what lets the next non-factory load accept the values that
    // follow.
    p.setProperty(name + ".CAN", canName);
    p.persistInt(name + "." + canName + ".signal", can.signal);
    p.persistInt(name + "." + canName + ".brtype", can.brtype);
    p.persistFloat(name + "." + canName + ".baudrate", can.baudrate);
    p.persistInt(name + "." + canName + ".source", can.source);
    p.persistFloat(name + "." + canName + ".samplePoint", can.samplePoint);

    p.setProperty(name + ".LIN", linName);
    p.persistInt(name + "." + linName + ".signal", lin.signal);
    p.persistInt(name + "." + linName + ".brtype", lin.brtype);
    p.persistFloat(name + "." + linName + ".baudrate", lin.baudrate);
    p.persistInt(name + "." + linName + ".source", lin.source);
    p.persistFloat(name + "." + linName + ".samplePoint", lin.samplePoint);
  }

  @Override
  public int getPosition() {
    return position;
  }

  @Override
  public void setPosition(int position) {
    this.position = position;
  }
  
  @Override
  public int getSource() {
    return this.getBusType().getSource();
  }

  @Override
  public void setSource(int source) {
    this.getBusType().setSource(source);
  }

  @Override
  public int getBaudRateType() {
    return this.getBusType().getBRtype();
  }

  @Override
  public void setBaudRateType(int br) {
    this.getBusType().setBRtype(br);
  }

  @Override
  public float getBaudRateCustom() {
    return this.getBusType().getBaudRate();
  }

  @Override
  public void setBaudRateCustom(float br) {
    this.getBusType().setBaudRate(br);
  }

  @Override
  public float getSamplePoint() {
    return this.getBusType().getSamplePoint();
  }

  @Override
  public void setSamplePoint(float sp) {
    this.getBusType().setSamplePoint(sp);
  }

  @Override
  public int getStype() {
    return this.getBusType().getSignal();
  }

  @Override
  public void setStype(int stype) {
    this.getBusType().setSignal(stype);
  }

  /**
   * Maps the protocol to the CAN or LIN settings. Any other protocol yields null, and the
   * delegating accessors then throw NullPointerException.
   */
  private IBusType getBusType() {
    BusProtocol bp = BusProtocol.fromInt(protocol);
    IBusType bt = null;
    switch (bp) {
      case CAN:
        bt = this.can;
        break;
      case LIN:
        bt = this.lin;
        break;

      default:
        break;
    }
    return bt;
  }
  
  public void selfSubmit() {
    // The event carries this bus as its source and the DECODE_ALL change type.
    DecodeChangeEvent e = new DecodeChangeEvent(this,DecodeChangeEvent.DecodeChangeType.DECODE_ALL);
    EventBusUtil.defaultPost(e);
  }
}
