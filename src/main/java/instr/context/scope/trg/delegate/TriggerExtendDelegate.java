package instr.context.scope.trg.delegate;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.ITriggerSet;

/**
 * 应用层传递给子类的接口，用于子类执行特定的功能
 * 包括处理 单通道触发转为外触发，外触发转为单通道触发，扫描一次，外触发属性(是否支持外触发，支持外触发的类型)，外触发分压的支持;
 */
public interface TriggerExtendDelegate {
    /* 处理 单通道触发电平的转移 */
    public void handleSingleTrgChannelLevelTransport(int srcIndex, int targetIndex, ITriggerSet singleV, IScopeTrigger extV);

    /* 处理 单通道触发转为外触发 */
    public void handleSingleTrgChannel2Ext();

    /* 是否支持外触发 */
    public boolean isExtTrgSupport();

    /* 扫描一次 */
    public void broadcastSweepOnce();

    /* 处理 外触发转为通道触发 */
    public void handleSingleTrgChannelReturnFromExt();

    /* 是否支持外触发调节 */
    public boolean isExtTrgAdjust();
}
