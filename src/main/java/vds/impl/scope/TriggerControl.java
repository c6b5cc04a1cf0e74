/*
 * Keeps a single trigger setting (one trigger set, the sweep value and a channel mode) and moves
 * it between a TriggerObject snapshot (copy in, save out), Pref keys (load, persist) and the live
 * set. The c_-prefixed setters and the doSubmit methods announce changes by posting a
 * TriggerChangeEvent whose type names what changed, while the plain setters only store. Channel
 * selection treats the index channelsNumber as the external trigger input. Choosing it forces edge
 * triggering and passes channel and level handling to the TriggerExtendDelegate.
 */
package vds.impl.scope;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.TriggerObject;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.EdgeTrigger;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.PulseTrigger;
import instr.context.scope.trg.SlopeTrigger;
import instr.context.scope.trg.TriggerSet;
import instr.context.scope.trg.VideoTrigger;
import instr.context.scope.trg.VoltsensableTrigger;
import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.delegate.TriggerExtendDelegate;

import owon.vds.base.aspect.IOrgan;
import owon.vds.base.util.Pref;

public class TriggerControl implements IOrgan, IScopeTrigger {
	/**
	 * Receives the external-trigger and channel-switch work this class hands off, and answers the
	 * external-trigger support and adjust queries.
	 */
	private TriggerExtendDelegate ted;
	/**
	 * The external input takes the index just past the last analog channel: with 4 channels, 0..3
	 * are analog and 4 is external.
	 */
	private final int EXTTRG_CHANNEL;
	int channelsNumber;
	private int channelMode = 0;
	private int sweep;
	/**
	 * The one trigger set that every getter, copy, save, load and persist goes through.
	 */
	private TriggerSet singleTriggerSet= new TriggerSet();

	public TriggerControl(
			int channelsNumber, TriggerExtendDelegate ted) {
		this.ted = ted;
		this.EXTTRG_CHANNEL = channelsNumber;
		this.channelsNumber = channelsNumber;
	}

	/**
	 * 复制一个基本trigger设置（非拓展）。
	 */
	@Override
	public void copy(TriggerObject obj) {
		// An out-of-range channel in the snapshot, the external index included, is written back
		// into obj as 0, so the caller's object changes too.
		if (obj.singleChannel >= channelsNumber)
			obj.singleChannel = 0;
		singleTriggerSet.setChannel(obj.singleChannel);
		sweep = obj.sweep;
		singleTriggerSet.getHoldOff().set(obj.holdoff_en, obj.holdoff_v);

		// The trigger type is picked after channel, sweep and hold-off; the edge, slope, pulse and
		// video fields below are filled whichever type is picked.
		singleTriggerSet.initTrigger(obj.idx);

		EdgeTrigger edge = singleTriggerSet.getEdge();
		edge.setEdgeType(obj.edge.type);
		edge.coupling = obj.edge.coupling;
		edge.c_setVoltsense(obj.edge.level);

		SlopeTrigger slope = singleTriggerSet.getSlope();
		slope.setConditionIndex(obj.slope.condition);
		slope.c_setLowest(obj.slope.lowest);
		slope.c_setUppest(obj.slope.uppest);
		slope.getTrgCondition().set(obj.slope.trgcondition_en,
				obj.slope.trgcondition_v);

		PulseTrigger pulse = singleTriggerSet.getPulse();
		pulse.setConditionIndex(obj.pulse.condition);
		pulse.getTrgCondition().set(obj.pulse.trgcondition_en,
				obj.pulse.trgcondition_v);
		pulse.coupling = obj.pulse.coupling;
		pulse.c_setVoltsense(obj.pulse.level);

		VideoTrigger video = singleTriggerSet.getVideo();
		video.setLineNumber(obj.video.lineNumber);
		video.setModule(obj.video.module);
		video.setSync(obj.video.sync);
	}

	@Override
	public void save(TriggerObject obj) {
		// Writes back into obj the same fields copy reads, with the trigger type taken from the
		// current trigger; bus settings are not part of the snapshot.
		obj.sweep = sweep;
		obj.holdoff_en = singleTriggerSet.getHoldOff().enumPart();
		obj.holdoff_v = singleTriggerSet.getHoldOff().valuePart();

		obj.singleChannel = singleTriggerSet.getChannel();
		obj.idx = singleTriggerSet.getTrigger().getTrgType();

		EdgeTrigger edge = singleTriggerSet.getEdge();
		obj.edge.type = edge.getEdgeType();
		obj.edge.coupling = edge.coupling;
		obj.edge.level = edge.c_getVoltsense();

		SlopeTrigger slope = singleTriggerSet.getSlope();
		obj.slope.condition = slope.getCondition().indexInValues;
		obj.slope.lowest = slope.c_getLowest();
		obj.slope.uppest = slope.c_getUppest();
		obj.slope.trgcondition_en = slope.getTrgCondition().enumPart();
		obj.slope.trgcondition_v = slope.getTrgCondition().valuePart();

		PulseTrigger pulse = singleTriggerSet.getPulse();
		obj.pulse.condition = pulse.getCondition().indexInValues;
		obj.pulse.trgcondition_en = pulse.getTrgCondition().enumPart();
		obj.pulse.trgcondition_v = pulse.getTrgCondition().valuePart();
		obj.pulse.coupling = pulse.coupling;
		obj.pulse.level = pulse.c_getVoltsense();

		VideoTrigger video = singleTriggerSet.getVideo();
		obj.video.lineNumber = video.getLineNumber();
		obj.video.module = video.getModule();
		obj.video.sync = video.getSync();
	}

	@Override
	public int getChannelMode() {
		return channelMode;
	}

	public void setChannelMode(int channelMode) {
		this.channelMode = channelMode;
	}

	@Override
	public ITriggerSet getTriggerSetOrNull(int idx) {
		// Only one trigger set exists, so it is returned just when idx equals its channel; any
		// other index gives null.
		if (singleTriggerSet.getChannel() != idx)
			return null;
		return singleTriggerSet;
	}

	@Override
	public ITriggerSet getSingleTriggerSet() {
		return this.singleTriggerSet;
	}

	@Override
	public int getSingleTrgChannel() {
		return this.singleTriggerSet.getChannel();
	}

	public void load(Pref p,boolean factory) {
		// A stored mode is dropped to 0 when alternative triggering is not supported.
		channelMode = p.loadInt("triggerChannelMode");
		if (!isAlternativeSupport())
			channelMode = 0;

		int singleTrgChannel = p.loadInt("SingleTrg.selectIndex");
		int mode = p.loadInt("SingleTrg.trgMode");

		// The stored trigger type is an enum ordinal, as persist writes it; a value outside
		// TrgTypeDefine.values() throws ArrayIndexOutOfBoundsException.
		TrgTypeDefine etd = TrgTypeDefine.values()[mode];
		singleTriggerSet.initTrigger(etd);
		singleTriggerSet.setChannel(singleTrgChannel);

		singleTriggerSet.load("SingleTrg.", p);
		
		sweep = p.loadInt("SingleTrg.sweep");

		singleTriggerSet.getHoldOff().set(
				p.loadInt(  "SingleTrg.holdoff_en"),
				p.loadInt("SingleTrg.holdoff_v"));
		
		singleTriggerSet.getBus().load("SingleTrg.",p);
	}

	public void persist(Pref p) {
		// Every key except triggerChannelMode carries the SingleTrg. prefix that load reads back.
		p.persistInt("SingleTrg.selectIndex", singleTriggerSet.getChannel());
		p.persistInt("SingleTrg.trgMode", singleTriggerSet.getTrigger()
				.getTrgType().ordinal());

		p.persistInt("SingleTrg.sweep", sweep);

		p.persistInt("SingleTrg.holdoff_en", singleTriggerSet.getHoldOff()
				.enumPart());
		p.persistInt("SingleTrg.holdoff_v", singleTriggerSet.getHoldOff()
				.valuePart());

		p.persistInt("triggerChannelMode", channelMode);
		
		// Each trigger kind and the bus write their own keys under the same prefix.
		singleTriggerSet.getSlope().persist("SingleTrg.", p);
		singleTriggerSet.getEdge().persist("SingleTrg.", p);
		singleTriggerSet.getVideo().persist("SingleTrg.", p);
		singleTriggerSet.getPulse().persist("SingleTrg.", p);
		
		singleTriggerSet.getBus().persist("SingleTrg.", p);
	}

	@Override
	public void c_setChannelMode(int value) {
		// Unlike setChannelMode, this also posts a full ALL change event.
		channelMode = value;
		doSubmit();
	}

	/**
	 * 将单触发切换到外部触发通道，并使用边沿触发。
	 */
	public void setSingleExtTrg() {
		ITriggerSet ts = this.singleTriggerSet;
		ts.setChannel(EXTTRG_CHANNEL);
		ts.setTrigger(ts.getEdge());

		// The delegate is called only after the set already points at the external input with edge
		// triggering.
		ted.handleSingleTrgChannel2Ext();
	}

	@Override
	public boolean isExtTrg(int chl) {
		return chl == EXTTRG_CHANNEL;
	}

	@Override
	public boolean isExtTrgAdjust() {
		return ted.isExtTrgAdjust();
	}

	@Override
	public void setSingleChannel(int sel) {
		ITriggerSet ts = this.singleTriggerSet;
		int oldchl = ts.getChannel();

		// Any index at or past the analog count means the external input; with 4 channels, a sel
		// of 5 becomes 4.
		if (sel >= getChannelsNumber())
			sel = EXTTRG_CHANNEL;
		// The external case is tested before the unchanged-channel check, so choosing the external
		// input again still re-applies edge triggering and calls the delegate.
		if (isExtTrg(sel)) {
			setSingleExtTrg();
			return;
		}
		if (oldchl == sel)
			return;
		ts.setChannel(sel);
		
		// The delegate moves the level from the old channel; when leaving the external input it is
		// given oldchl-1, the last analog channel, e.g. 3 with 4 channels.
		if (!isExtTrg(oldchl)) {
			ted.handleSingleTrgChannelLevelTransport(oldchl, sel, ts,this);
		}else{
			ted.handleSingleTrgChannelLevelTransport(oldchl-1, sel, ts,this);
		}
	}

	private int getChannelsNumber() {
		return this.channelsNumber;
	}

	@Override
	public void trySweepOnce() {
		// Acts only in single-trigger mode; otherwise the sweep is left unchanged.
		if (!isSingleTrg())
			return;
		// Stores sweep 2 and posts a SWEEP event before the delegate broadcasts the single sweep.
		c_setSweep(2);
		ted.broadcastSweepOnce();
	}

	@Override
	public void nextSingleChannel() {
		// The external input joins the cycle only while edge triggering is current and the
		// delegate supports it: with 4 channels, channel 3 moves to 4 (external) instead of
		// wrapping to 0.
		int turns = getChannelsNumber();
		if (singleTriggerSet.isCurrentTrigger_Edge() && ted.isExtTrgSupport()) {
			++turns;
		}
		int singleTrgChannel = singleTriggerSet.getChannel();
		singleTrgChannel = (singleTrgChannel + 1) % turns;
		setSingleChannel(singleTrgChannel);
	}

	@Override
	public void selfSubmit() {
		doSubmit();
	}

	@Override
	public void behaveWhenSwitch2SlowMove() {
		// Leaves single-trigger mode through resumeAuto before posting the full change event.
		if (isSingleTrg())
			resumeAuto();
		doSubmit();
	}

	@Override
	public void updateTrgLevel() {
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, TriggerChangeEvent.TriggerChangeType.LEVEL));
	}

	@Override
	public void c_setSweep(int sweep) {
		// This posts a SWEEP event; setSweep below only stores the value and returns its argument.
		this.sweep = sweep;
		doSubmitTrgSweep();
	}

	@Override
	public int setSweep(int sweep) {
		this.sweep = sweep;
		return sweep;
	}

	@Override
	public int getSweep() {
		return this.sweep;
	}

	@Override
	public void doSubmit() {
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, TriggerChangeEvent.TriggerChangeType.ALL));
	}
	
	protected void doSubmitTrgSweep() {
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, TriggerChangeEvent.TriggerChangeType.SWEEP));
	}
	
	@Override
	public void doSubmitHoldoff() {
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, TriggerChangeEvent.TriggerChangeType.HOLDOFF));
	}

	@Override
	public void doSubmitUpper_Lower(IScopeChannel channel, SlopeTrigger st) {
		// The channel and slope arguments are not read; only the event type tells listeners what
		// changed.
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, TriggerChangeEvent.TriggerChangeType.THREDSHOLD_BOTH));
	}

	@Override
	public void doSubmitVoltsense(IScopeChannel channel, VoltsensableTrigger vt) {
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, TriggerChangeEvent.TriggerChangeType.LEVEL));
	}

	@Override
	public void forceTrg() {
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, TriggerChangeEvent.TriggerChangeType.FORCE));
	}

	@Override
	public void halfLevel() {
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, TriggerChangeEvent.TriggerChangeType.HALF_LEVEL));
	}

	@Override
	public void doSubmitExtLevel(){
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, TriggerChangeEvent.TriggerChangeType.EXT_LEVEL));
	}
	
	@Override
	public void doSubmitExt5(){
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, TriggerChangeEvent.TriggerChangeType.EXT5));
	}

	@Override
	public void doSubmitCAN(TriggerChangeEvent.TriggerChangeType type) {
		// The caller picks the event type, and the CAN and LIN submits post it unchanged.
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, type));
	}

	@Override
	public void doSubmitLIN(TriggerChangeEvent.TriggerChangeType type) {
		EventBusUtil.defaultPost(new TriggerChangeEvent(this, type));
		
	}
	
	
}
