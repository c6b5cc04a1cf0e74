/*
 * Declares submitting and fetching an AbsTrigger, plus argument-less bodySend and submitHoldOff
 * calls.
 */
package instr.context.scope.trg.delegate;

import instr.context.scope.trg.AbsTrigger;

/**
 * 触发类将相关的命令通过这个接口代理给应用层
 */
public interface TriggerProvider {
    public AbsTrigger submitTrigger();

    public AbsTrigger getTrigger();

    public void bodySend();

    //提交holdoff
    public void submitHoldOff();
}
