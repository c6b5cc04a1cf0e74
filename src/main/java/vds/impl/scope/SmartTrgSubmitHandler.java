/*
 * Translates the scope model's single-trigger settings into SCPI-style command strings, and
 * registers handlers that parse the device's replies back into that model. To send,
 * selfSubmit_Smart submits the trigger type, then the mode and its fields through a Submitable.
 * Stored levels are turned into divisions at 25 units per division after the channel offset is
 * removed. To read, addCommands installs a MODE handler whose reply decides which follow-up
 * queries further() returns, and getVoltsense applies the reverse conversion. The public
 * commandCAN and commandLIN overloads resend one bus setting at a time.
 */
package vds.impl.scope;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeChannels;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.decode.BusProtocol;
import instr.context.scope.decode.CANBaudRate;
import instr.context.scope.decode.CANType;
import instr.context.scope.decode.LINBaudRate;
import instr.context.scope.decode.LINType;
import instr.context.scope.delegate.SweepMode;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.AbsTrigger;
import instr.context.scope.trg.EdgeTrigger;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.PulseTrigger;
import instr.context.scope.trg.SlopeTrigger;
import instr.context.scope.trg.VideoTrigger;
import instr.context.scope.trg.VoltsensableTrigger;
import instr.context.scope.trg.bean.Comparation;
import instr.context.scope.trg.bean.Condition;
import instr.context.scope.trg.bean.Sign;
import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bus.BusTrigger;
import instr.context.scope.trg.bus.BusTriggerCAN;
import instr.context.scope.trg.bus.BusTriggerLIN;
import instr.context.scope.trg.bus.CANWhen;
import instr.context.scope.trg.bus.LINWhen;
import instr.context.util.PairConsumer;

import java.util.List;
import java.util.Locale;

import owon.vds.base.util.log.DBG;

import vds.impl.command.CommandHandleGroup;
import vds.impl.command.CommandHandler;
import vds.impl.command.Submitable;

public class SmartTrgSubmitHandler {
	/**
	 * Scope model shared by every method here: it supplies the channel list, the single trigger
	 * set and the board-version flag.
	 */
	IScope cc;
	public SmartTrgSubmitHandler(IScope cc) {
		this.cc = cc;
	}
	/**
	 * "EXT" (any case) maps to the index just past the last real channel, so with four channels it
	 * returns 4. Otherwise "CH" is stripped and the number made zero-based: "CH2" gives 1. Any
	 * other text throws NumberFormatException.
	 */
	public int parseChannel(String r) {
		if ("EXT".equalsIgnoreCase(r)) {
			return cc.getScopeChannels().getChannels().size();
		}
		return Integer.parseInt(r.replace("CH", "")) - 1;
	}

	/**
	 * Converts a level in internal units to divisions at 25 units each, with two decimals. The
	 * English locale keeps the decimal point a dot: 50 gives "2.00", -13 gives "-0.52".
	 */
	static String getDiv(int pix) { 
		return String.format(Locale.ENGLISH, "%.2f" , pix / 25.0);
	}

	public static final String TRG_SINGLE = ":TRIGger:SINGle:";
	public static final String TRG_EXT = ":TRIGger:EXTernal:";

	//快速配置设备
	public void selfSubmit_Smart(IScopeChannel channel, Submitable sbm) {
		// Always submits the trigger currently held in the single trigger set. The channel
		// argument supplies only the source name and the offset used for level conversion.
		IScopeTrigger scopeTrigger = cc.getScopeTrigger();
		ITriggerSet ts = scopeTrigger.getSingleTriggerSet();
		submit_trg_type(channel, ts.getTrigger(), sbm);
	}

	/**
	 * 注册解析设备返回的单触发设置的命令处理器
	 */
	public void addCommands(CommandHandleGroup group) {
		
		IScopeTrigger scopeTrigger = cc.getScopeTrigger();
		ITriggerSet set = scopeTrigger.getSingleTriggerSet();

		// The MODE reply is handled first. Its follow-up handlers are produced afterwards by
		// further(), using the mode that reply selected.
		group.add(new CommandHandler(":TRIGger:SINGle:MODE", null) {
			// Stays Edge until a MODE reply arrives, so further() called earlier builds the edge
			// handlers.
			TrgTypeDefine type = TrgTypeDefine.Edge;

			@Override
			public void accept(String response) {
				type = TrgTypeDefine.findIgnoreCase(response);
				System.out.println("#################type:" + type);
				set.initTrigger(type);
			}

			// Types other than the four in the switch get only the holdoff handler.
			@Override
			public List<CommandHandler> further() {
				CommandHandleGroup group = new CommandHandleGroup();
				// Holdoff reply in seconds is stored as an int scaled by 10^7, so "0.0001" becomes
				// 1000. The double-to-int cast saturates at Integer.MAX_VALUE for replies above
				// about 214.7.
				group.add(":TRIGger:SINGle:HOLDoff", r -> set.getHoldOff().set(0, (int)((Double.parseDouble(r) * 10000000))));
				switch (type) {
					case Edge:
						EdgeTrigger edge =set.getEdge();
						group.add(":TRIGger:SINGle:EDGe:SOURce", r -> set.setChannel(parseChannel(r)));
						group.add(":TRIGger:SINGle:EDGe:SLOPe", r -> edge.setSlope(r));
						group.add(":TRIGger:SINGle:EDGe:COUPling", r -> edge.setCoupling(r));
						// getVoltsense reads the set's channel for its offset, and the SOURce
						// handler registered above is the one that updates that channel.
						group.add(":TRIGger:SINGle:EDGe:LEVel", r -> edge.c_setVoltsense(getVoltsense(r)));
						break;
					case Video:
						VideoTrigger video =set.getVideo();
						group.add(":TRIGger:SINGle:VIDeo:SOURce", r -> set.setChannel(parseChannel(r)));
						group.add(":TRIGger:SINGle:VIDeo:MODU", r -> video.setMod(r));
						group.add(":TRIGger:SINGle:VIDeo:SYNC", r -> video.setSync(r));
						group.add(":TRIGger:SINGle:VIDeo:LNUM", r -> video.setLineNumber(Integer.parseInt(r)));
						break;
					case Slope:
						SlopeTrigger slope = set.getSlope();
						// The comparison index and the sign index arrive as two separate replies.
						// acceptA only stores its index, while acceptB builds the Condition and
						// writes its ordinal, so the SLOPe reply must be handled before SIGN. An
						// index outside the enum's range throws ArrayIndexOutOfBoundsException.
						PairConsumer<String, String> pc = new PairConsumer<String, String> () {
							int comparation;
							int sign; 
							@Override
							public void acceptA(String t) {
								comparation = Integer.parseInt(t); 
							}

							@Override
							public void acceptB(String t) {
								sign =  Integer.parseInt(t); 
								slope.setConditionIndex(
									new Condition(Sign.values()[sign], Comparation.values()[comparation]).ordinal()
								);
							}
						};
						group.add(":TRIGger:SINGle:SLOPe:SOURce", r -> set.setChannel(parseChannel(r)));
						group.add(":TRIGger:SINGle:SLOPe:SLOPe", pc::acceptA);
						group.add(":TRIGger:SINGle:SLOPe:SIGN", pc::acceptB);
						
						group.add(":TRIGger:SINGle:SLOPe:TIME", r -> System.out.println(r));
						
						// Upper and lower thresholds go through the same divisions-to-units
						// conversion as the edge level.
						group.add(":TRIGger:SINGle:SLOPe:ULevel", r -> slope.c_setUppest(getVoltsense(r)));
						group.add(":TRIGger:SINGle:SLOPe:LLevel", r -> slope.c_setLowest(getVoltsense(r)));
						
						break;
					case Pulse:
						PulseTrigger pulse = set.getPulse();
						// Same two-step pairing as the slope trigger, with the DIR reply supplying
						// the comparison index.
						PairConsumer<String, String> pcp = new PairConsumer<String, String> () {
							int comparation;
							int sign; 
							@Override
							public void acceptA(String t) {
								comparation = Integer.parseInt(t); 
							}

							@Override
							public void acceptB(String t) {
								sign =  Integer.parseInt(t); 
								pulse.setConditionIndex(
									new Condition(Sign.values()[sign], Comparation.values()[comparation]).ordinal()
								);
							}
						};
						group.add(":TRIGger:SINGle:PULSe:SOURce", r -> set.setChannel(parseChannel(r)));
						group.add(":TRIGger:SINGle:PULSe:DIR", pcp::acceptA);
						group.add(":TRIGger:SINGle:PULSe:SIGN", pcp::acceptB);
						group.add(":TRIGger:SINGle:PULSe:TIME", r -> System.out.println(r));

						group.add(":TRIGger:SINGle:PULSe:COUPling", r -> pulse.setCoupling(r));
						group.add(":TRIGger:SINGle:PULSe:LEVel", r -> pulse.c_setVoltsense(getVoltsense(r)));
						break;
					default:
						break;
				}
				return group.getCommands();
			}
		});
	}

	/**
	 * Inverse of getDiv plus the offset: "1.5" on a channel with offset 10 gives 37.5 + 10 = 47.5,
	 * truncated to 47. Non-numeric text throws NumberFormatException.
	 */
	private int getVoltsense(String voltText) {
		IScopeTrigger scopeTrigger = cc.getScopeTrigger();
		ITriggerSet set = scopeTrigger.getSingleTriggerSet();
		IScopeChannels scopeChannels = cc.getScopeChannels();
		// The EXT index equals the channel count, so it is clamped to the last real channel, whose
		// offset is then used.
		IScopeChannel channel = scopeChannels.get(Math.min(set.getChannel(), scopeChannels.getChannels().size() - 1));
		double value = Double.parseDouble(voltText);
		return (int)(value * 25D + channel.getOffset());
	}
	
 
	/**
	 * Sends the trigger TYPE first, then MODE, then that mode's fields.
	 */
	private void submit_trg_type(IScopeChannel channel, AbsTrigger at, Submitable sbm) {
		sbm.command(":TRIGger:TYPE SINGle");
		String chl_name = channel.getName();
		IScopeTrigger scopeTrigger = cc.getScopeTrigger();
		ITriggerSet ts  = scopeTrigger.getSingleTriggerSet();

		int chIdx = ts.getChannel();
		// A stored index past the real channels means the external input, so the source is sent as
		// "EXT" instead of the channel's name.
		if (chIdx >= cc.getScopeChannels().getChannels().size()) {
			chl_name = "EXT";
		}
		
		// Each case casts to the concrete trigger class that matches its type. Bus triggers send
		// their own MODE and source through commandBus.
		switch (at.getTrgType()) {
			case Edge:
				EdgeTrigger et = (EdgeTrigger) at;
				sbm.command(":TRIGger:SINGle:MODE EDGe");
				sbm.command(":TRIGger:SINGle:EDGe:SOURce %s", chl_name);
				
				sbm.command(":TRIGger:SINGle:EDGe:SLOPe %s", et.getSlope());
				commandLevel(channel, sbm, et);
				sbm.command(":TRIGger:SINGle:EDGe:COUPling %s", et.getCoupling());
				break;
			case Video:
				VideoTrigger vt = (VideoTrigger) at;
				sbm.command(":TRIGger:SINGle:MODE VIDeo");
				sbm.command(":TRIGger:SINGle:VIDeo:SOURce %s", chl_name);
				sbm.command(":TRIGger:SINGle:VIDeo:MODU %s", vt.getMod());
				sbm.command(":TRIGger:SINGle:VIDeo:SYNC %s", vt.getSyncText());
				sbm.command(":TRIGger:SINGle:VIDeo:LNUM %d", vt.getLineNumber());
				break;
			case Slope:
				SlopeTrigger st = (SlopeTrigger) at;

				sbm.command(":TRIGger:SINGle:MODE SLOPe");
				sbm.command(":TRIGger:SINGle:SLOPe:SOURce %s", chl_name);
				// The condition label and the time value (with spaces removed) are sent alongside
				// the two slope thresholds.
				sbm.command(":TRIGger:SINGle:SLOPe:WHEN %s", st.getCondition().getLabelForScpi());
				commandThredshold(channel, sbm, st);
				
				sbm.command(":TRIGger:SINGle:SLOPe:TIME %s", st.getTrgCondition().toDataString().replaceAll(" ", ""));
				break;
			case Pulse:
				PulseTrigger pt = (PulseTrigger) at;
				sbm.command(":TRIGger:SINGle:MODE PULSe");
				sbm.command(":TRIGger:SINGle:PULSe:SOURce %s", chl_name);
				sbm.command(":TRIGger:SINGle:PULSe:WHEN %s", pt.getCondition().getLabelForScpi());
				sbm.command(":TRIGger:SINGle:PULSe:TIME %s", pt.getTrgCondition().toDataString().replaceAll(" ", ""));
				commandLevel(channel, sbm, pt);
				sbm.command(":TRIGger:SINGle:PULSe:COUPling %s", pt.getCoupling());
				break;
			case Bus:
				BusTrigger bt = (BusTrigger)at;
				commandBus(bt, sbm, chl_name);
				break;
			default:
				break;
		}
	}

	public void commandSweep(Submitable sbm, IScopeTrigger trgControl) {
		// The stored sweep index is mapped to its SweepMode constant, and that constant's text is
		// sent.
		sbm.command(":TRIGger:SINGle:SWEEp %s", SweepMode.values()[ trgControl.getSweep() ]);
	}
	public void commandHoldoff(Submitable sbm, IScopeTrigger trgControl) {
		// Spaces are removed from the holdoff's data string before it is sent.
		sbm.command(":TRIGger:SINGle:HOLDoff %s", trgControl.getSingleTriggerSet().getHoldOff().toDataString().replaceAll(" ", ""));
	}

	/**
	 * Both thresholds are made relative to the channel offset, then converted to divisions.
	 */
	public void commandThredshold(IScopeChannel channel, Submitable sbm, SlopeTrigger  st ) {
		int h = st.c_getUppest() - channel.getOffset();
		int l = st.c_getLowest() - channel.getOffset();
		int hh, ll;
		// On an inverted channel with a V1 board, both values are negated and swapped, so the
		// upper value stays above the lower. With h=30 and l=-10, this sends hh=10 and ll=-30, as
		// "0.40" and "-1.20".
		if (channel.isInverse()) {
			if (cc.isBoardV1()) {
				hh = - l;
				ll = - h; 
			} else {
				hh = h;
	            ll = l;
			}
		} else {
			 hh = h;
	         ll = l;
		}

		sbm.command(":TRIGger:SINGle:SLOPe:ULevel %s", getDiv(hh));
		sbm.command(":TRIGger:SINGle:SLOPe:LLevel %s", getDiv(ll));
		
	}
	/**
	 * Sends the level relative to the channel offset, negated only for an inverted channel on a V1
	 * board. For example, voltsense 75 with offset 25 gives 50, sent as "2.00".
	 */
	public void commandLevel(IScopeChannel channel, Submitable sbm, VoltsensableTrigger vt  ) {
		DBG.configln(vt.c_getVoltsense() + ":" + channel.getOffset());
		int level = vt.c_getVoltsense() - channel.getOffset();
		if (channel.isInverse() && cc.isBoardV1()) {
			level = - level;
		}
		// The trigger's getName() supplies the mode segment of the header, so one method serves
		// every VoltsensableTrigger.
		sbm.command(TRG_SINGLE + vt.getName() + ":LEVel %s", getDiv(level));
		
	}

	public void commandForce(Submitable sbm) {
		sbm.command(":TRIGger:FORCe on");
	}
	public void commandHalfLevel(Submitable sbm) {
		sbm.command(":TRIGger:HALF on");
	}
	/**
	 * Each level step is 0.05 V when the 5x ratio is on and 0.01 V otherwise. Level 40 with
	 * ext5_on gives 2.000, and without it gives 0.400.
	 */
	public void commandExtLevel(Submitable sbm, int level, boolean ext5_on) {
		double volt ;
		
		if (ext5_on) {
			volt = 0.05; 
		} else {
			volt = 0.01;
		}
		volt = level * volt	;
		sbm.command(":TRIGger:EXTernal:LEVel %.3f", volt);
	}
	
	/**
	 * Sends ratio "5" when on and "1" when off.
	 */
	public void commandExt5(Submitable sbm, boolean onoff) {
		String str;
		
		if (onoff){
			str = "5";
		} else {
			str = "1";
		}
		sbm.command(":TRIGger:EXTernal:RATio %s", str);
	}

    /**
     * Selects CAN or LIN by comparing the stored type with the BusProtocol ordinals. Any other
     * protocol sends nothing, not even a MODE command.
     */
    private void commandBus(
		BusTrigger bt, Submitable sbm, String source
    ) {
		int type = bt.getType();
		if (type == BusProtocol.CAN.ordinal()) {
			commandCAN(bt.busTriggerCAN, sbm, source);
		} else if(type == BusProtocol.LIN.ordinal()) {
			commandLIN(bt.busTriggerLIN, sbm, source);
		}
    }

    /**
     * Full CAN setup: mode and source, then the seven settings always in this fixed order.
     */
    private void commandCAN(
		BusTriggerCAN btc, Submitable sbm, String source
    ) {
		sbm.command(":TRIGger:SINGle:MODE CAN");
		sbm.command(":TRIGger:SINGle:CAN:SOURce %s", source);
		commandCANBaud(btc, sbm);
		commandCANSpoint(btc, sbm);
		commandCANStype(btc, sbm);
		commandCANWhen(btc, sbm);
		commandCANID(btc, sbm);
		commandCANDLC(btc, sbm);
		commandCANData(btc, sbm);
	}
	
	/**
	 * Resends only the one CAN setting named by the change event. Change types not listed send
	 * nothing.
	 */
	public void commandCAN(
		BusTriggerCAN btc,
		Submitable sbm,
		TriggerChangeEvent.TriggerChangeType type
	) {
		switch (type) {
			case CAN_BAUD:
				commandCANBaud(btc, sbm);
				break;
			case CAN_SPOINT:
				commandCANSpoint(btc, sbm);
				break;
			case CAN_STYPE:
				commandCANStype(btc, sbm);
				break;
			case CAN_WHEN:
				commandCANWhen(btc, sbm);
				break;
			case CAN_ID:
				commandCANID(btc, sbm);
				break;
			case CAN_DATA:
				commandCANData(btc, sbm);
				break;
			case CAN_DLC:
				commandCANDLC(btc, sbm);
				break;
			default:
				break;
		}
	}

	/**
	 * A custom rate uses the stored custom value, truncated to int. Other selections send their
	 * preset rate.
	 */
	private void commandCANBaud(
		BusTriggerCAN btc, Submitable sbm
	) {
		int bdtype = btc.getBaud();
		CANBaudRate br = CANBaudRate.fromInt(bdtype);		
		int baudrate;
		if (br == CANBaudRate.BR_custom) {
			baudrate = (int)(btc.getBaudCustom());
		} else {
			baudrate = (int)(br.getBaudRate());
		}
		sbm.command( String.format(":TRIGger:SINGle:CAN:BAUD %d", baudrate));
	}

	private void commandCANSpoint(
		BusTriggerCAN btc, Submitable sbm
	) {
		int spoint = btc.getSamplePoint(); 
		sbm.command( String.format(":TRIGger:SINGle:CAN:SPOint %d", spoint));
	}

	/**
	 * Each of three CANType pairs shares one SCPI keyword. A type not listed leaves the argument
	 * empty.
	 */
	private void commandCANStype(
		BusTriggerCAN btc, Submitable sbm
	) {
		int stype = btc.getStype();
		String str = "";
		CANType type = CANType.fromInt(stype);		
		switch (type) {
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
			default:
				break;
		}
		sbm.command( String.format(":TRIGger:SINGle:CAN:STYPe %s", str));
	}

	/**
	 * The CANWhen constant's name is sent unchanged as the SCPI argument.
	 */
	private void commandCANWhen(
		BusTriggerCAN btc, Submitable sbm
	) {
		int when = btc.getWhen();
		CANWhen cwh = CANWhen.fromInt(when);
		sbm.command( String.format(":TRIGger:SINGle:CAN:WHEN %s", cwh.name()));
	}

	/**
	 * The stored ID text is sent after a literal "0x" prefix, without any conversion.
	 */
	private void commandCANID(
		BusTriggerCAN btc, Submitable sbm
	) {
		String id = btc.getIDText();
		sbm.command( String.format(":TRIGger:SINGle:CAN:ID 0x%s", id));
	}

	private void commandCANData(
		BusTriggerCAN btc, Submitable sbm
	) {
		String res = btc.getDataText();
		sbm.command( String.format(":TRIGger:SINGle:CAN:DATA 0x%s", res));
	}

	private void commandCANDLC(
		BusTriggerCAN btc, Submitable sbm
	) {
		int dlc = btc.getDlc();
		sbm.command( String.format(":TRIGger:SINGle:CAN:DLC %d", dlc));
	}

    /**
     * Full LIN setup: mode and source, then the seven settings always in this fixed order.
     */
    private void commandLIN(
		BusTriggerLIN btl, Submitable sbm, String source
    ) {
		sbm.command(":TRIGger:SINGle:MODE LIN");
		sbm.command(":TRIGger:SINGle:LIN:SOURce %s", source);
		commandLINBaud(btl, sbm);
		commandLINSpoint(btl, sbm);
		commandLINStype(btl, sbm);
		commandLINWhen(btl, sbm);
		commandLINID(btl, sbm);
		commandLINDLC(btl, sbm);
		commandLINData(btl, sbm);
	}

	/**
	 * Resends only the one LIN setting named by the change event. Change types not listed send
	 * nothing.
	 */
	public void commandLIN(
		BusTriggerLIN btl,
		Submitable sbm,
		TriggerChangeEvent.TriggerChangeType type
	) {
		switch (type) {
			case LIN_BAUD:
				commandLINBaud(btl, sbm);
				break;
			case LIN_SPOINT:
				commandLINSpoint(btl, sbm);
				break;
			case LIN_STYPE:
				commandLINStype(btl, sbm);
				break;
			case LIN_WHEN:
				commandLINWhen(btl, sbm);
				break;
			case LIN_ID:
				commandLINID(btl, sbm);
				break;
			case LIN_DATA:
				commandLINData(btl, sbm);
				break;
			case LIN_DLC:
				commandLINDLC(btl, sbm);
				break;
			default:
				break;
		}
	}

	private void commandLINBaud(
		BusTriggerLIN btl, Submitable sbm
	) {
		int bdtype = btl.getBaud();
		LINBaudRate br = LINBaudRate.fromInt(bdtype);		
		int baudrate;
		if (br == LINBaudRate.BR_custom) {
			baudrate = (int)(btl.getBaudCustom());
		} else {
			baudrate = (int)(br.getBaudRate());
		}
		sbm.command( String.format(":TRIGger:SINGle:LIN:BAUD %d", baudrate));
	}

	private void commandLINSpoint(
		BusTriggerLIN btl, Submitable sbm
	) {
		int spoint = btl.getSamplePoint(); 
		sbm.command( String.format(":TRIGger:SINGle:LIN:SPOint %d", spoint));
	}

	/**
	 * Level_H maps to NORMal and Level_L to INVerted. Any other type leaves the argument empty.
	 */
	private void commandLINStype(
		BusTriggerLIN btl, Submitable sbm
	) {
		int stype = btl.getStype();
		String str = "";
		LINType type = LINType.fromInt(stype);		
		switch (type) {
			case Level_H:
				str = "NORMal";
				break;
			case Level_L:
				str = "INVerted";
				break;
			default:
				break;
		}
		sbm.command( String.format(":TRIGger:SINGle:LIN:STYPe %s", str));
	}

	/**
	 * The LINWhen constant's name is sent unchanged as the SCPI argument.
	 */
	private void commandLINWhen(
		BusTriggerLIN btl, Submitable sbm
	) {
		int when = btl.getWhen();
		LINWhen cwh = LINWhen.fromInt(when);
		sbm.command( String.format(":TRIGger:SINGle:LIN:WHEN %s", cwh.name()));
	}

	private void commandLINID(
		BusTriggerLIN btl, Submitable sbm
	) {
		String id = btl.getIDText();
		sbm.command( String.format(":TRIGger:SINGle:LIN:ID 0x%s", id));
	}

	/**
	 * The stored data text is sent after a literal "0x" prefix, as with the ID.
	 */
	private void commandLINData(
		BusTriggerLIN btl, Submitable sbm
	) {
		String res = btl.getDataText();
		sbm.command( String.format(":TRIGger:SINGle:LIN:DATA 0x%s", res));
	}

	private void commandLINDLC(
		BusTriggerLIN btl, Submitable sbm
	) {
		int dlc = btl.getDlc();
		sbm.command( String.format(":TRIGger:SINGle:LIN:DL %d", dlc));
	}
}
