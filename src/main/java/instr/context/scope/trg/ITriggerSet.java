package instr.context.scope.trg;

import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bean.Voltsensor;
import instr.context.scope.trg.bean.value.ETV_Holdoff;
import instr.context.scope.trg.bus.BusTrigger;

public interface ITriggerSet {
	
	/**
	 * Channel index, counted from 0 in TriggerSet.
	 */
	public int getChannel();

	public void setChannel(int channel);
	
	SlopeTrigger getSlope();
	PulseTrigger getPulse();
	VideoTrigger getVideo();
	EdgeTrigger getEdge();
	BusTrigger getBus();
	
	public AbsTrigger getTrigger();
	
	public void setTrigger(AbsTrigger curr_trigger);

	public boolean isVoltsenseSupport();//the trg like hw Voltsensable  & Extenable

	/**
	 * Slope is checked on its own, apart from the voltsense check, so it also counts as relative.
	 */
	default public boolean isLevelRelative(){
		return isVoltsenseSupport() || isCurrentTrigger_Slope();
	}

	/**return a >=0 integer when triggering on Edge, Pulse or Bus, otherwise -1*/
	public int getVoltsenseHalfRange();

	/**return a >=0 integer when triggering on Edge, otherwise -1*/
	public int getExtHalfRange();

	/**
	 * In TriggerSet this is only meaningful on Edge; any other trigger gives -1.
	 */
	public int getExtLevel();

	public void setExtLevel(int extLevel);

	/**
	 * @return return false when not on Edge trigger source
	 * */
	public boolean isExt5_on();

	public void setExt5_on(boolean b);

	/**
	 * TriggerSet returns null unless the current trigger is Pulse, Edge or Bus.
	 */
	public Voltsensor getVoltsense();
	
	public boolean isCurrentTrigger_Video();

	public boolean isCurrentTrigger_Slope();

	public boolean isCurrentTrigger_Edge();
	
	/**TrgTypeDefine : Slope, Edge, Video, Pulse, Bus*/
	public void initTrigger(TrgTypeDefine trgtypedef);
	
	ETV_Holdoff getHoldOff();

	/**Ext text, taken from the Edge trigger*/
	public String getTextExt();

	/**
	 * Acts only on the current trigger.
	 */
	public void trigInverse();
}
