/*
 * Turns change events for a scope's acquisition, channels, trigger, FFT math and bus decoding into
 * formatted text commands, and maps query replies back onto the same model objects. Each
 * subscribed handler returns early while shouldHandle is false, obtains a Submitable from
 * SubmitorFactory.reInit(), and picks by event type which command builders to run; every builder
 * formats a pattern with dataformat and passes the string to sbm.command. Trigger commands are
 * delegated to SmartTrgSubmitHandler, which also adds its own reply parsers to the shared
 * CommandHandleGroup. queryAll switches handling off while the group applies a querier, so change
 * events raised while replies are applied are ignored here.
 */
package vds.impl.command;

import instr.context.scope.IChannel;
import instr.context.scope.IFFTControl;
import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeChannels;
import instr.context.scope.IScopeOptions;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.decode.BusProtocol;
import instr.context.scope.decode.CANBaudRate;
import instr.context.scope.decode.CANType;
import instr.context.scope.decode.IDecodeBus;
import instr.context.scope.decode.LINBaudRate;
import instr.context.scope.decode.LINType;
import instr.context.scope.event.AcquisitionChangeEvent;
import instr.context.scope.event.ChannelChangeEvent;
import instr.context.scope.event.DecodeChangeEvent;
import instr.context.scope.event.MathChangeEvent;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.AbsTrigger;
import instr.context.scope.trg.SlopeTrigger;
import instr.context.scope.trg.VoltsensableTrigger;
import instr.context.scope.trg.bus.BusTrigger;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vds.impl.SubmitorFactory;
import vds.impl.scope.EventBusUtil;
import vds.impl.scope.Precision;
import vds.impl.scope.SmartTrgSubmitHandler;

public class ScopeCommandHandler {

    /**
     * Channel patterns take the channel name for %s; the outgoing builders append a value, while
     * addCommands formats them without a value to use as reply keys.
     */
    private static final String CH_OFFSET = ":%s:OFFSet";
    private static final String CH_BANDWIDTH = ":%s:BANDWIDTH";
    private static final String CH_INVERSE = ":%s:INVErse";
    private static final String CH_PROBE = ":%s:PROBe";
    private static final String CH_UNIT = ":%s:UNIT";
    private static final String CH_DISPLAY = ":%s:DISPlay";
    private static final String CH_COUPLING = ":%s:COUPling";
    private static final String CH_SCALE = ":%s:SCALe";
    private static final String CH_IMPEDANCE = ":%s:IMPedance";

    private static final String ACQUIRE_MODE = ":ACQuire:MODE";
    private static final String ACQUIRE_DEPMEM = ":ACQuire:DEPMEM";

    private static final String HORIZONTAL_OFFSET = ":HORIzontal:OFFSet";
    private static final String HORIZONTAL_SCALE = ":HORIzontal:SCALe";

    private static final String HORIZONTAL_ZOOM = ":HORIzontal:ZOOM";
    private static final String HORIZONTAL_ZOOM_OFFSET = ":HORIzontal:ZOOM:OFFSet";
    private static final String HORIZONTAL_ZOOM_SCALE = ":HORIzontal:ZOOM:SCALe";

    private static final String ACQ_PREC = ":ACQ:PREC";

    private static final String MATH_FFT_ONOFF = ":MATH:FFT";
    private static final String MATH_FFT_SOURCE = ":MATH:FFT:SOURce";

    /**
     * Bus patterns take the bus name first and, where there is a second %s, the protocol name from
     * BusProtocol, such as CAN or LIN.
     */
    private static final String BUS_DISPLAY = ":%s:DISPlay";
    private static final String BUS_MODE = ":%s:MODe";
    private static final String BUS_SOURCE = ":%s:%s:SOURce";
    private static final String BUS_BAUD = ":%s:%s:BAUD";
    private static final String BUS_SPOINT = ":%s:%s:SPOint";
    private static final String BUS_LEVEL = ":%s:%s:LEVel";
    private static final String BUS_STYPE = ":%s:%s:STYPe";

    /**
     * Horizontal offsets are stored in dots and sent in grid units: an offset of 125 dots is sent
     * as 125 / 50 = 2.50, and a reply of 2.50 is read back as 125.
     */
    private static final double DOTS_PER_HORIZONTAL_GRID = 50;
    /**
     * Vertical offsets and bus levels use 25 dots per grid, so 60 dots are sent as 2.40.
     */
    private static final double DOTS_PER_VERTICAL_GRID = 25;

    private IScopeOptions scopeOptions;
    private IScope cc;
    /**
     * Maps reply paths to parsers; it is filled once by addCommands and by stsh.addCommands, and
     * is used by queryAll.
     */
    private CommandHandleGroup group = new CommandHandleGroup();

    /**
     * When false, every event handler returns before building any command.
     */
    private boolean shouldHandle = true;
    private Precision p = Precision.b8;
    private SmartTrgSubmitHandler stsh;

    /**
     * stsh must exist before addCommands runs, because addCommands ends by calling
     * stsh.addCommands on the same group.
     */
    public ScopeCommandHandler(IScope cc) {
        this.cc = cc;
        scopeOptions = cc.getScopeOptions();
        stsh = new SmartTrgSubmitHandler(cc);

        EventBusUtil.defaultRegister(this);

        addCommands(group);
    }

    public static String labelOf(boolean b) {
        return b ? "ON" : "OFF";
    }

    /**
     * Only the text ON, in any letter case, gives true; any other text, including null, gives
     * false.
     */
    public static boolean valueOf(String booleanText) {
        return "ON".equalsIgnoreCase(booleanText);
    }

    /**
     * Set to false, if you want to switch off.
     */
    public void setShouldHandle(boolean shouldHandle) {
        // queryAll sets this to false while replies are applied and back to true afterwards.
        this.shouldHandle = shouldHandle;
    }

    /**
     * ThreadMode.POSTING runs this handler synchronously on the thread that posts the event, so
     * the commands are built before post returns.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAcquisitionChange(AcquisitionChangeEvent event) {
        if (!shouldHandle) return;
        Submitable sbm = SubmitorFactory.reInit();
        IScopeAcquisition acq = event.tc;
        switch (event.type) {
            case ACQ_MODE:
                commandAcqMode(sbm, acq);
                break;
            case DEEPMEMORY:
                commandDeepmemory(sbm, acq);
                break;
            // A horizontal position change sends both the main offset and the zoom offset.
            case HTP:
                commandOffset(sbm, acq);
                commandOffsetZoom(sbm, acq);
                break;
            case TB:
                commandTimebase(sbm, acq);
                break;
            // Only a precision change calls cc.updateTune after its command.
            case PRECISON:
                commandPrecision(sbm, acq);
                cc.updateTune();
                break;
            // ALL sends mode, memory, offset, timebase and precision, but sends no zoom settings
            // and does not call updateTune.
            case ALL:
                commandAcqMode(sbm, acq);
                commandDeepmemory(sbm, acq);
                commandOffset(sbm, acq);
                commandTimebase(sbm, acq);
                commandPrecision(sbm, acq);
                break;
            // Turning zoom on or off also resends the zoom scale and zoom offset, so the
            // instrument gets the full zoom state together with the switch.
            case ZOOM_ONOFF:
                commandZoomOnOff(sbm, acq);
                commandTimebaseZoom(sbm, acq);
                commandOffsetZoom(sbm, acq);
                break;
            case ZOOM_SCALE:
                commandTimebaseZoom(sbm, acq);
                break;
        }
    }
    private void commandAcqMode(Submitable sbm, IScopeAcquisition acq) {
        // Ordinals 0, 1 and 2 select SAMPle, PEAK and AVERage; any higher ordinal throws
        // ArrayIndexOutOfBoundsException.
        String[] acqmode = new String[]{"SAMPle", "PEAK", "AVERage"};
        // FIXME: should not use hard-coded index
        int index = acq.getSampleMode().ordinal();
        sbm.command(dataformat(ACQUIRE_MODE + " %s", acqmode[index]));
    }
    private void commandPrecision(Submitable sbm, IScopeAcquisition acq) {
        // Ordinals 0, 1 and 2 map to 8, 12 and 14 bits.
        String[] precmode = new String[]{"8", "12", "14"};
        // FIXME: should not use hard-coded index
        int index = acq.getPrecisionMode().ordinal();
        sbm.command(dataformat(ACQ_PREC + " %s", precmode[index]));
    }
    private void commandTimebase(Submitable sbm, IScopeAcquisition acq) {
        // The scale index selects an entry in the options' timebase list, and that entry's label
        // is sent as the value.
        sbm.command(dataformat(HORIZONTAL_SCALE + " %s", scopeOptions.getTimebases().get(acq.getScaleIndex()).label));
    }
    private void commandOffset(Submitable sbm, IScopeAcquisition acq) {
        // With %.2f and the English locale, an offset of -75 dots becomes -1.50.
        sbm.command(dataformat(HORIZONTAL_OFFSET + " %.2f", acq.getOffset() / DOTS_PER_HORIZONTAL_GRID));
    }
    private void commandDeepmemory(Submitable sbm, IScopeAcquisition acq) {
        // The memory index selects an entry from the options' deep-memory list, whose label
        // becomes the value.
        sbm.command(dataformat(ACQUIRE_DEPMEM + " %s", scopeOptions.getDeepMemorys().get(acq.getMemoryIndex()).label));
    }
    private void commandZoomOnOff(Submitable sbm, IScopeAcquisition acq) {
        if (acq.getZoomOnOff() == true) {
            sbm.command(dataformat(HORIZONTAL_ZOOM + " ON"));
        } else {
            sbm.command(dataformat(HORIZONTAL_ZOOM + " OFF"));
        }
    }
    private void commandTimebaseZoom(Submitable sbm, IScopeAcquisition acq) {
        sbm.command(dataformat(HORIZONTAL_ZOOM_SCALE + " %s", scopeOptions.getTimebases().get(acq.getScaleIndexZoom()).label));
    }
    private void commandOffsetZoom(Submitable sbm, IScopeAcquisition acq) {
        // Zoom offset uses the same 50-dots-per-grid scale as the main offset.
        sbm.command(dataformat(HORIZONTAL_ZOOM_OFFSET + " %.2f", acq.getOffsetZoom() / DOTS_PER_HORIZONTAL_GRID));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onChannelChange(ChannelChangeEvent event) {
        if (!shouldHandle) return;
        Submitable sbm = SubmitorFactory.reInit();
        IScopeChannel channel = event.channel;
        ChannelChangeEvent.ChannelChangeType type = event.type;
        switch (type) {
            // When a channel is switched on, all of its settings are sent after the display
            // command so the instrument matches the model; switching off sends only the display
            // command. Both paths then call cc.updateTune.
            case TurnONOFF:
                if (channel.isDisplay()) {
                    commandDisplay(sbm, channel);
                    commandOffset(sbm, channel);
                    commandVoltbase(sbm, channel);
                    commandInverse(sbm, channel);
                    commandCoupling(sbm, channel);
                    commandBandWidthLimit(sbm, channel);
                    commandUnit(sbm, channel);
                    commandProbe(sbm, channel);
                    commandImpedance(sbm, channel);
                } else {
                    commandDisplay(sbm, channel);
                }
                cc.updateTune();
                break;
            case POS0:
                commandOffset(sbm, channel);
                break;
            // A voltbase change also calls cc.updateTune after the scale command.
            case VB:
                commandVoltbase(sbm, channel);
                cc.updateTune();
                break;
            case COUPLING:
                commandCoupling(sbm, channel);
                break;
            case REVERSE:
                commandInverse(sbm, channel);
                break;
            case PROBE:
                commandProbe(sbm, channel);
                break;
            // Switching between voltage and current changes the unit and also the probe value,
            // because commandProbe scales the probe by the ampere-per-volt factor in current mode.
            case VOLT_CURRENT_CHANGE:
                commandUnit(sbm, channel);
                commandProbe(sbm, channel);
                break;
            case BANDLIMIT:
                commandBandWidthLimit(sbm, channel);
                break;
            case IMPEDANCE:
                commandImpedance(sbm, channel);
                break;
        }
    }
    private void commandOffset(Submitable sbm, IScopeChannel channel) {
        // The offset in dots is divided by 25; 50 dots are sent as 2.00 after the channel's name
        // in the path.
        sbm.command(dataformat(CH_OFFSET + " %.2f", channel.getName(), channel.getOffset() / DOTS_PER_VERTICAL_GRID));
    }
    private void commandVoltbase(Submitable sbm, IScopeChannel channel) {
        // The scale index is resolved through scopeOptions.getVoltagebase, and that entry's label
        // is the value sent.
        sbm.command(dataformat(CH_SCALE + " %s", channel.getName(), scopeOptions.getVoltagebase(channel.getScaleIndex()).label));
    }
    private void commandCoupling(Submitable sbm, IScopeChannel channel) {
        // The coupling value is formatted with %s, so its toString text is sent as is.
        sbm.command(dataformat(CH_COUPLING + " %s", channel.getName(), channel.getCoupling()));
    }
    private void commandDisplay(Submitable sbm, IScopeChannel channel) {
        sbm.command(dataformat(CH_DISPLAY + " %s", channel.getName(), labelOf(channel.isDisplay())));
    }
    private void commandInverse(Submitable sbm, IScopeChannel channel) {
        sbm.command(dataformat(CH_INVERSE + " %s", channel.getName(), labelOf(channel.isInverse())));
    }
    private void commandProbe(Submitable sbm, IScopeChannel channel) {
        // In current mode the sent value is probe times ampere-per-volt divided by 1000, so probe
        // 10 with 100 gives 1.0; in voltage mode probe 10 is sent as 10.0.
        boolean isCurrent = channel.isMeasureCurrent();
        int idx = channel.getProbeIndex();
        float probeValue = cc.getScopeOptions().getProbes().get(idx).value.floatValue();
        int apv = channel.getAmperePerVolt();
        String str;
        if (isCurrent) {
            str = dataformat("%.1f", probeValue * apv / 1000.0f);
        } else {
            str = dataformat("%.1f", probeValue);
        }
        sbm.command(dataformat(CH_PROBE + " %s", channel.getName(), str));
    }
    private void commandUnit(Submitable sbm, IScopeChannel channel) {
        sbm.command(dataformat(CH_UNIT + " %s", channel.getName(), channel.isMeasureCurrent() ? "AMPere" : "VOLTage"));
    }
    private void commandBandWidthLimit(Submitable sbm, IScopeChannel channel) {
        // An active bandwidth limit is sent as 20M, otherwise as OFF.
        sbm.command(dataformat(CH_BANDWIDTH + " %s", channel.getName(), channel.isBandWidthLimit() ? "20M" : "OFF"));
    }
    private void commandImpedance(Submitable sbm, IScopeChannel channel) {
        sbm.command(dataformat(CH_IMPEDANCE + " %s", channel.getName(), channel.getImpedance()));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onTriggerChange(TriggerChangeEvent event) {
        if (!shouldHandle) return;
        Submitable sbm = SubmitorFactory.reInit();
        IScopeTrigger trgControl = event.trgControl;
        AbsTrigger trigger = trgControl.getSingleTriggerSet().getTrigger(); // Get selected type
        // An out-of-range trigger channel index is clamped to the last channel: with 4 channels,
        // index 5 becomes 3.
        int chIdx = trgControl.getSingleTrgChannel();
        if (chIdx >= cc.getScopeChannels().getChannels().size()) {
            chIdx = cc.getScopeChannels().getChannels().size() - 1;
        }
        IScopeChannel channel = cc.getScopeChannels().get(chIdx);
        switch (event.type) {
            case THREDSHOLD_BOTH:
                // The casts here and below expect the selected trigger to match the event type;
                // any other trigger type throws ClassCastException.
                SlopeTrigger st = (SlopeTrigger) trigger;
                stsh.commandThredshold(channel, sbm, st);
                break;
            case LEVEL:
                VoltsensableTrigger vt = (VoltsensableTrigger) trigger;
                stsh.commandLevel(channel, sbm, vt);
                break;
            case HOLDOFF:
                stsh.commandHoldoff(sbm, trgControl); // Time holdoff
                break;
            // ALL sends the full trigger through selfSubmit_Smart, then holdoff, sweep, the EXT5
            // switch and the external level.
            case ALL:
                stsh.selfSubmit_Smart(channel, sbm);
                stsh.commandHoldoff(sbm, trgControl);
                stsh.commandSweep(sbm, trgControl);
                stsh.commandExt5(sbm, trgControl.getSingleTriggerSet().isExt5_on());
                stsh.commandExtLevel(sbm, trgControl.getSingleTriggerSet().getExtLevel(), trgControl.getSingleTriggerSet().isExt5_on());
                break;
            case SWEEP:
                stsh.commandSweep(sbm, trgControl);
                break;
            case FORCE:
                stsh.commandForce(sbm);
                break;
            case HALF_LEVEL:
                stsh.commandHalfLevel(sbm);
                break;
            case EXT_LEVEL:
                stsh.commandExtLevel(sbm, trgControl.getSingleTriggerSet().getExtLevel(), trgControl.getSingleTriggerSet().isExt5_on());
                break;
            // The EXT5 switch also resends the external level, which is passed the same EXT5 flag.
            case EXT5:
                stsh.commandExt5(sbm, trgControl.getSingleTriggerSet().isExt5_on());
                stsh.commandExtLevel(sbm, trgControl.getSingleTriggerSet().getExtLevel(), trgControl.getSingleTriggerSet().isExt5_on());
                break;
            // All CAN event types share one call; the event type is passed on so commandCAN can
            // pick the field to send. The LIN group below works the same way.
            case CAN_BAUD:
            case CAN_SPOINT:
            case CAN_STYPE:
            case CAN_WHEN:
            case CAN_ID:
            case CAN_DATA:
            case CAN_DLC:
                BusTrigger bt = (BusTrigger) trigger;
                stsh.commandCAN(bt.busTriggerCAN, sbm, event.type);
                break;
            case LIN_BAUD:
            case LIN_SPOINT:
            case LIN_STYPE:
            case LIN_WHEN:
            case LIN_ID:
            case LIN_DATA:
            case LIN_DLC:
                bt = (BusTrigger) trigger;
                stsh.commandLIN(bt.busTriggerLIN, sbm, event.type);
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMathChange(MathChangeEvent event) {
        if (!shouldHandle) return;
        Submitable sbm = SubmitorFactory.reInit();
        MathChangeEvent.ChangeType type = event.type;
        IFFTControl fftControl = event.fftControl;
        // FFT_ALL sends the on/off state before the source.
        switch (type) {
            case FFT_ON_OFF:
                commandFFTOnoff(sbm, fftControl);
                break;
            case FFT_SOURCE:
                commandFFTSource(sbm, fftControl);
                break;
            case FFT_ALL:
                commandFFTOnoff(sbm, fftControl);
                commandFFTSource(sbm, fftControl);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDecodeChange(DecodeChangeEvent event) {
        if (!shouldHandle) return;
        Submitable sbm = SubmitorFactory.reInit();
        IDecodeBus decodeBus = event.decodeBus;
        // The protocol number is mapped to a BusProtocol name, which is both the MODe value and
        // the second path segment; the baud and stype builders compare it with CAN and LIN.
        int protocol = decodeBus.getProtocol();
        String busmode = BusProtocol.fromInt(protocol).name();
        switch (event.type) {
            case DECODE_DISPLAY:
                commandBusDisplay(sbm, decodeBus);
                break;
            // A mode change resends every protocol-specific setting, because all of their paths
            // contain the new protocol name.
            case DECODE_MODE:
                commandBusMode(sbm, decodeBus, busmode);
                commandBusSource(sbm, decodeBus, busmode);
                commandBusLevel(sbm, decodeBus, busmode);
                commandBusBaud(sbm, decodeBus, busmode);
                commandBusSpoint(sbm, decodeBus, busmode);
                commandBusStype(sbm, decodeBus, busmode);
                break;
            // A source change also resends the level, which commandBusLevel measures from the new
            // source channel's offset.
            case DECODE_SOURCE:
                commandBusSource(sbm, decodeBus, busmode);
                commandBusLevel(sbm, decodeBus, busmode);
                break;
            case DECODE_LEVEL:
                commandBusLevel(sbm, decodeBus, busmode);
                break;
            case DECODE_BAUD:
                commandBusBaud(sbm, decodeBus, busmode);
                break;
            case DECODE_SPOINT:
                commandBusSpoint(sbm, decodeBus, busmode);
                break;
            case DECODE_STYPE:
                commandBusStype(sbm, decodeBus, busmode);
                break;
            case DECODE_ALL:
                commandBusDisplay(sbm, decodeBus);
                commandBusMode(sbm, decodeBus, busmode);
                commandBusSource(sbm, decodeBus, busmode);
                commandBusLevel(sbm, decodeBus, busmode);
                commandBusBaud(sbm, decodeBus, busmode);
                commandBusSpoint(sbm, decodeBus, busmode);
                commandBusStype(sbm, decodeBus, busmode);
                break;
        }
    }

    private void commandBusDisplay(Submitable sbm, IDecodeBus decodeBus) {
        sbm.command(dataformat(BUS_DISPLAY + " %s", decodeBus.getName(),
                labelOf(decodeBus.isDisplay())));
    }

    private void commandBusMode(Submitable sbm, IDecodeBus decodeBus, String busmode) {
        sbm.command(dataformat(BUS_MODE + " %s", decodeBus.getName(), busmode));
    }

    private void commandBusSource(Submitable sbm, IDecodeBus decodeBus, String busmode) {
        // The bus source index picks the channel name sent as the value.
        String chName = cc.getScopeChannels().getChannelNames().get(decodeBus.getSource());
        sbm.command(dataformat(BUS_SOURCE + " %s", decodeBus.getName(), busmode, chName));
    }

    private void commandBusBaud(Submitable sbm, IDecodeBus decodeBus, String busmode) {
        // For CAN and LIN, a custom rate type sends getBaudRateCustom and any other type sends the
        // rate of its enum entry, both truncated to int; for any other protocol the value stays 0
        // and is still sent.
        int bdtype = decodeBus.getBaudRateType();
        int baudrate = 0;
        if (busmode.equals("CAN")) {
            CANBaudRate br = CANBaudRate.fromInt(bdtype);
            if (br == CANBaudRate.BR_custom) {
                baudrate = (int) decodeBus.getBaudRateCustom();
            } else {
                baudrate = (int) br.getBaudRate();
            }
        } else if (busmode.equals("LIN")) {
            LINBaudRate br = LINBaudRate.fromInt(bdtype);
            if (br == LINBaudRate.BR_custom) {
                baudrate = (int) decodeBus.getBaudRateCustom();
            } else {
                baudrate = (int) br.getBaudRate();
            }
        }
        sbm.command(dataformat(BUS_BAUD + " %d", decodeBus.getName(), busmode, baudrate));
    }

    private void commandBusSpoint(Submitable sbm, IDecodeBus decodeBus, String busmode) {
        // The sample point is truncated to int before it is formatted with %d.
        int spoint = (int) decodeBus.getSamplePoint();
        sbm.command(dataformat(BUS_SPOINT + " %d", decodeBus.getName(), busmode, spoint));
    }

    private void commandBusLevel(Submitable sbm, IDecodeBus decodeBus, String busmode) {
        // The threshold for the source channel is made relative to that channel's offset and then
        // converted to grid units: threshold 100 and offset 50 give (100 - 50) / 25 = 2.00.
        int source = decodeBus.getSource();
        int level = cc.getDecodeBuses().getThreshold(source);
        int pos0 = cc.getScopeChannels().get(source).getOffset();
        level -= pos0;
        sbm.command(dataformat(BUS_LEVEL + " %.2f", decodeBus.getName(), busmode, level / DOTS_PER_VERTICAL_GRID));
    }

    private void commandBusStype(Submitable sbm, IDecodeBus decodeBus, String busmode) {
        int stype = decodeBus.getStype();
        // If the protocol is neither CAN nor LIN, or the type matches no case, the command is sent
        // with an empty value.
        String str = "";
        if (busmode.equals("CAN")) {
            CANType type = CANType.fromInt(stype);
            switch (type) {
                // CAN_H and H_L both send CANH, CAN_L and L_H both send CANL, and Rx and Tx both
                // send RXTX.
                case CAN_H:
                case H_L:
                    str = "CANH";
                    break;
                case CAN_L:
                case L_H:
                    str = "CANL";
                    break;
                case Rx:
                case Tx:
                    str = "RXTX";
                    break;
            }
        } else if (busmode.equals("LIN")) {
            LINType type = LINType.fromInt(stype);
            switch (type) {
                // LIN high-level signalling is sent as NORMal and low-level as INVerted.
                case Level_H:
                    str = "NORMal";
                    break;
                case Level_L:
                    str = "INVerted";
                    break;
            }
        }
        sbm.command(dataformat(BUS_STYPE + " %s", decodeBus.getName(), busmode, str));
    }

    private void commandFFTOnoff(Submitable sbm, IFFTControl fftControl) {
        if (fftControl.isFFTon()) {
            sbm.command(dataformat(MATH_FFT_ONOFF + " ON"));
        } else {
            sbm.command(dataformat(MATH_FFT_ONOFF + " OFF"));
        }
    }

    private void commandFFTSource(Submitable sbm, IFFTControl fftControl) {
        // The FFT channel index selects the channel name sent as the source.
        String chName = cc.getScopeChannels().getChannelNames().get(fftControl.getFFTchl());
        sbm.command(dataformat(MATH_FFT_SOURCE + " %s", chName));
    }

    /**
     * Registers one reply parser per queried path, keyed by the same patterns the builders send,
     * formatted without a value; only channels that exist when the constructor runs get parsers.
     */
    private void addCommands(CommandHandleGroup group) {
        IScopeAcquisition acquisition = cc.getScopeAcquisition();
        // The precision reply is only printed and is not applied to the acquisition.
        group.add(ACQ_PREC, r -> System.out.println(r));
        group.add(HORIZONTAL_SCALE, r -> acquisition.setScaleIndex(scopeOptions.getTimebase(r)));
        // Reverses the offset conversion: a reply of 1.50 becomes 75 dots; the cast truncates
        // toward zero, so 0.03 becomes 1; text that is not a number throws NumberFormatException.
        group.add(HORIZONTAL_OFFSET, r -> acquisition.setOffset((int) (DOTS_PER_HORIZONTAL_GRID * Double.parseDouble(r))));
        group.add(ACQUIRE_DEPMEM, r -> acquisition.setMemoryIndex(scopeOptions.getDeepMemory(r)));
        IScopeChannels scopeChannels = cc.getScopeChannels();
        for (IScopeChannel channel : scopeChannels.getChannels()) {
            String name = channel.getName();
            group.add(dataformat(CH_OFFSET, name),
                    r -> channel.setOffset((int) (DOTS_PER_VERTICAL_GRID * Double.parseDouble(r))));
            group.add(dataformat(CH_SCALE, name),
                    r -> channel.setScaleIndex(scopeOptions.getVoltagebase(r)));
            group.add(dataformat(CH_COUPLING, name),
                    r -> channel.setCoupling(IChannel.Coupling.valueOf(r)));
            group.add(dataformat(CH_DISPLAY, name),
                    r -> channel.setDisplay(valueOf(r)));
            group.add(dataformat(CH_INVERSE, name),
                    r -> channel.setInverse(valueOf(r)));
            group.add(dataformat(CH_BANDWIDTH, name),
                    r -> channel.setBandWidthLimit("20M".equalsIgnoreCase(r)));
            group.add(dataformat(CH_IMPEDANCE, name),
                    r -> channel.setImpedance(IChannel.Impedance.valueOf(r)));
        }
        stsh.addCommands(group);
    }

    /**
     * Progress is reported as 10 before the replies are applied and 50 after; handling is switched
     * back on only after applyQuerier returns.
     */
    public void queryAll(Function<String, String> querier, Consumer<Integer> progressHandler) {
        setShouldHandle(false);
        progressHandler.accept(10);
        group.applyQuerier(querier);
        progressHandler.accept(50);
        setShouldHandle(true);
    }


    /**
     * String.format with a fixed English locale.
     */
    public static String dataformat(String pattern, Object... args) {
        // A fixed English locale keeps the dot as the decimal separator, so 2.5 with %.2f is
        // always 2.50, even where the default locale would write 2,50.
        Locale l = Locale.ENGLISH;
        return String.format(l, pattern, args);
    }

}
