/*
 * Base for model classes. A subclass fills its option tables, then calls makeupOthers to derive
 * the slow-move index and build the rate tables.
 */
package vds.impl.scope;

import instr.context.util.GsonUtil;

import vds.impl.device.AbstractMachineInfo;
import vds.impl.device.SampleRate;

public class MachineInfoSmart extends AbstractMachineInfo {

    public MachineInfoSmart(){
    }

    public static void main(String[] args ){
    }

    protected void makeupOthers(){
        // 需要在Override的方法调用之后执行
        SlowMoveIdx = getSlowMoveIdx();

        // channelMaxSampleRate, DEEP and TIMEBASE must already be set, or this step throws
        // NullPointerException.
        sampling_configuration_count =  channelMaxSampleRate.length;
        SampleRates     = new SampleRate[sampling_configuration_count][DEEP.size()][TIMEBASE.size()];
        FullScreenData  = new int[sampling_configuration_count][DEEP.size()][TIMEBASE.size()];

        fillSampleRates();
    }

    @Override
    public String toString() {
        return  GsonUtil.toJson(this);
    }

}
