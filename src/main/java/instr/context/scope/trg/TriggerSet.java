/*
 * Holds one instance of each trigger kind and a current-trigger reference that starts on edge.
 * Most queries compare that reference by identity with the instances and return a fallback (-1,
 * false, null) when it is not the matching kind. A shared holdoff and a source channel index sit
 * alongside.
 */
package instr.context.scope.trg;

import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bean.Voltsensor;
import instr.context.scope.trg.bean.value.ETV_Holdoff;
import instr.context.scope.trg.bean.value.HoldoffDelegate;
import instr.context.scope.trg.bus.BusTrigger;

import owon.vds.base.util.Pref;

public class TriggerSet implements ITriggerSet{

	/**
	 * Each kind is created once and kept, so switching trigger type keeps each kind's own
	 * settings.
	 */
	private final SlopeTrigger slope;
	private final PulseTrigger pulse;
	private final VideoTrigger video;
	private final EdgeTrigger edge;
	private final BusTrigger bus;

	/**
	 * One holdoff object shared by all trigger kinds.
	 */
	private transient ETV_Holdoff etvho = HoldoffDelegate.createETV();

	private int channel;//0,1,..

	private transient AbsTrigger trigger;
	
	public TriggerSet(){
		
		slope = new SlopeTrigger();
		
		pulse = new PulseTrigger();
		
		video = new VideoTrigger();
		
		edge = new EdgeTrigger();
		
		bus = new BusTrigger();
		
		// Starts on edge, so the edge-only queries answer at once.
		initTrigger(TrgTypeDefine.Edge);
	}


	@Override
	public int getChannel() {
		return channel;
	}

	@Override
	public void setChannel(int v) {
		this.channel = v;
	}

	@Override
	public AbsTrigger getTrigger(){
		return this.trigger;
	}
	@Override
	public void setTrigger(AbsTrigger at){
		 trigger = at;
	}

	/**
	 * Goes by type (VoltsensableTrigger), unlike the identity checks below.
	 */
	@Override
	public boolean isVoltsenseSupport(){
		return trigger instanceof VoltsensableTrigger;
	}

	/**
	 * Pulse, edge and bus each give their own class constant; slope and video give -1.
	 */
	@Override
	public int getVoltsenseHalfRange() {
		if(this.trigger == this.getPulse()){
			return PulseTrigger.VoltSenseHalfRange;
		}
		if(this.trigger == this.getEdge()){
			return EdgeTrigger.VoltSenseHalfRange;
		}if(this.trigger == this.getBus()){
			return BusTrigger.VoltSenseHalfRange;
		}
		return -1;
	}

	/**
	 * Only edge has an external range, fixed at 200.
	 */
	@Override
	public int getExtHalfRange() {
		if(this.trigger == this.getEdge()){
			return 200;
		}
		return -1;
	}

	/**
	 * Reads reach the edge instance only while edge is current; otherwise -1.
	 */
	@Override
	public int getExtLevel(){
		if(this.trigger == this.getEdge()){
			return this.getEdge().getExtLevel();
		}
		return -1;
	}

	/**
	 * Does nothing unless edge is current, so a level set while on pulse is dropped.
	 */
	@Override
	public void setExtLevel(int extLevel){
		if(this.trigger == this.getEdge()){
			this.getEdge().setExtLevel(extLevel);
		}
	}

	/**
	 * False for any other trigger, even if the edge instance has Ext5 on.
	 */
	@Override
	public boolean isExt5_on() {
		if(this.trigger == this.getEdge()){
			return this.getEdge().isExt5_on();
		}
		return false;
	}

	@Override
	public void setExt5_on(boolean ext5_on) {
		if(this.trigger == this.getEdge()){
			this.getEdge().setExt5_on(ext5_on);
		}
	}

	/**
	 * Null for slope and video, so callers must check before use.
	 */
	@Override
	public Voltsensor getVoltsense(){
		Voltsensor vs;
		if(this.trigger == this.getPulse()){
			vs = this.getPulse().getVoltsensor();
		}else if(this.trigger == this.getEdge()){
			vs = this.getEdge().getVoltsensor();
		}else if(this.trigger == this.getBus()){
			vs = this.getBus().getVoltsensor();
		}else{
			return null;
		}
		return vs;
	}
	
	@Override
	public boolean isCurrentTrigger_Video(){
		return trigger == this.getVideo();
	}

	@Override
	public boolean isCurrentTrigger_Slope(){
		return trigger == (this.slope);
	}
	@Override
	public boolean isCurrentTrigger_Edge(){
		return trigger == (this.getEdge());
	}

	
	/**
	 * Only repoints trigger at an existing instance; an unmatched value leaves the current trigger
	 * unchanged.
	 */
	@Override
	public void initTrigger(TrgTypeDefine trgtypedef){
		switch (trgtypedef){
		case Slope : trigger = this.slope; break;
		case Edge : trigger = this.getEdge(); break;
		case Video : trigger = this.getVideo(); break;
		case Pulse : trigger = this.getPulse(); break;
		case Bus : trigger = this.getBus(); break;
		default :
			break;
		}
	}

	/**
	 * Acts on the current trigger only; a null trigger set through setTrigger throws
	 * NullPointerException.
	 */
	@Override
	public void trigInverse(){
		trigger.trigInverse();
	}

	/**
	 * Loads all five kinds under the same prefix whichever is current; the current choice itself
	 * is not read here.
	 */
	public void load(String pre, Pref p){
		slope.load(pre, p);

		getEdge().load(pre, p);

		getVideo().load(pre, p);

		getPulse().load(pre, p);

		getBus().load(pre, p);
	}

	
	@Override
	public SlopeTrigger getSlope() {
		return slope;
	}

	@Override
	public PulseTrigger getPulse() {
		return pulse;
	}

	@Override
	public VideoTrigger getVideo() {
		return video;
	}

	@Override
	public EdgeTrigger getEdge() {
		return edge;
	}

	@Override
	public BusTrigger getBus() {
		return bus;
	}



	@Override
	public ETV_Holdoff getHoldOff() {
		return etvho;
	}


	/**
	 * Always read from the edge instance, even when another kind is current.
	 */
	@Override
	public String getTextExt() {
		return this.edge.getTextExt();
	}

}
