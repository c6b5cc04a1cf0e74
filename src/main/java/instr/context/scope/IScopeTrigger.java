package instr.context.scope;

import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.SlopeTrigger;
import instr.context.scope.trg.VoltsensableTrigger;

public interface IScopeTrigger {
    /**
     * Loads the trigger state from the given object, while save writes into it.
     */
    void copy(TriggerObject obj);

    void save(TriggerObject obj);

    /** Get the channel mode of trigger. */
    int getChannelMode();

    ITriggerSet getSingleTriggerSet();

    /** 获取 单触发 的通道号 */
    int getSingleTrgChannel();

    /** Select channel mode of trigger. */
    void c_setChannelMode(int idx);

    /** 单通道触发时:Set the trigger channel = i. */
    void setSingleChannel(int i);

    /** 扫描:[Sweep] set the sweep type SweepNormal, SweepAuto or SweepOnce. */
    void c_setSweep(int mode);

    /** Set the sweep type. */
    int setSweep(int mode);

    /** Get sweep type value. SweepNormal, SweepAuto or SweepOnce. */
    int getSweep();

    boolean isExtTrg(int chl);

    boolean isExtTrgAdjust();

    void trySweepOnce();

    /** 单触发时使用:切换到下一个触发通道。 */
    void nextSingleChannel();

    /** Trigger type of upper or lower. */
    void doSubmitUpper_Lower(IScopeChannel channel, SlopeTrigger st);

    void doSubmitVoltsense(IScopeChannel channel, VoltsensableTrigger vt);

    /** @return null or the trigger set of the channel. */
    ITriggerSet getTriggerSetOrNull(int idx);

    /** Submit the trigger settings. */
    void doSubmit();

    /** Submit the holdoff value. */
    void doSubmitHoldoff();

    void selfSubmit();

    // =========UI相关
    void behaveWhenSwitch2SlowMove();

    /** Update trigger level. */
    void updateTrgLevel();

    /** Check the trig-mode is single trig. */
    default boolean isSingleTrg() {
        // Channel mode 0 is single trigger, and every other value is treated as alternate.
        return getChannelMode() == 0;
    }

    /** Check whether the trig-channel is video trg. */
    default boolean isChannelVideoTrg(int tgChannel) {
        // Only the current single-trigger channel can report video. Any other channel gives false
        // whatever its own setting.
        if (getSingleTriggerSet().getChannel() == tgChannel) {
            return getSingleTriggerSet().isCurrentTrigger_Video();
        }
        return false;
    }

    /** If the current is sweep once. */
    default boolean isSweepOnce() {
        // Sweep codes are 0 auto, 1 normal and 2 once. All three checks are false in alternate
        // mode, whatever getSweep returns.
        return isSingleTrg() && getSweep() == 2;
    }

    /** If the current is Sweep normal. */
    default boolean isSweepNormal() {
        return isSingleTrg() && getSweep() == 1;
    }

    /** If the current is Sweep Auto. */
    default boolean isSweepAuto() {
        return isSingleTrg() && getSweep() == 0;
    }

    /** If the current is using EXT trigger */
    default boolean isOnExtTrgMode() {
        return isSingleTrg() && isExtTrg(getSingleTrgChannel());
    }

    /** Sweep is only available on single trigger. */
    default boolean isSweepEnable() {
        return isSingleTrg();
    }

    /** 可交替触发 */
    default boolean isAlternativeSupport() {
        // Returns false unless an implementation overrides it.
        return false;
    }

    /** 触发模式字符：s 单触发; a 交替触发 */
    default byte getChannelModeAlpha() {
        // Returns the ASCII code of 's' or 'a', following isSingleTrg.
        return isSingleTrg() ? (byte) 's' : (byte) 'a';
    }

    /**
     * 单次扫描时恢复为自动扫描
     * 
     * @return 改变了sweep则返回true,否则返回false
     */
    default boolean resumeAuto() {
        // Changes the sweep to auto only when single trigger is set with sweep once. Otherwise
        // nothing is changed and false is returned.
        if (isSweepOnce()) {
            c_setSweep(0);
            return true;
        }
        return false;
    }

    // =========发命令，属于触发器的
    void forceTrg();

    void halfLevel();

    void doSubmitExtLevel();

    void doSubmitExt5();

    void doSubmitCAN(TriggerChangeEvent.TriggerChangeType triggerChangeType);

    void doSubmitLIN(TriggerChangeEvent.TriggerChangeType triggerChangeType);

}
