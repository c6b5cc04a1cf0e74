package owon.vds.extension.out;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;

import owon.vds.base.aspect.IExportableWF;
import owon.vds.model.comm.wf.WaveForm;
import owon.vds.model.comm.wf.data.WaveFormInfo;
import owon.vds.uibase.GDefine;

/**
 * Wraps a waveform and corresponding
 * scope, so they can be exported.
 */

public class WFO implements IExportableWF {
    IScope scope;
    private WaveFormInfo waveFormInfo;
    private int initPos;
    private double mvPerPix;
    private IScopeChannel channel;

    public WFO(IScope scope) {

        this.scope = scope;
    }

    public WFO setWF(WaveForm waveForm, WaveFormInfo waveFormInfo) {
        this.waveFormInfo=waveFormInfo;
        // The waveform number is used as an index into the scope's channel list. Until setWF runs,
        // channel is null and isOn or voltAt will fail.
        channel = scope.getScopeChannels().get(waveFormInfo.getNumber());
        // This must follow the channel lookup because getVoltBetweenPix reads channel.
        mvPerPix = getVoltBetweenPix();
        // The raw value at this load position is treated as zero volts.
        initPos = waveForm.getFirstLoadPos0();

        return this;

    }


    @Override
    public boolean isOn() {
        return channel.isDisplay();
    }

    @Override
    public int getDatalen() {

        return waveFormInfo.getDataLen();
    }

    @Override
    public String getChannelLabel() {
        return waveFormInfo.toString();
    }


    /**
     * Voltage in millivolts at the given sample, relative to the initial zero position.
     * Returns 0 for indexes past the data length.
     */
    @Override
    public double voltAt(int index) {
        if (index >= waveFormInfo.getDataLen()) return 0;
        int value = waveFormInfo.getValueAt(index);
        // Example: a raw value of 60 with initPos 40 gives 20 steps, multiplied by mvPerPix.
        value -= initPos;
        if (value == 0) return 0;

        return   value * mvPerPix;

    }



    /**
     * Millivolts represented by one pixel step of the channel.
     */
    protected double getVoltBetweenPix() {

        // channel volt value spread over the pixel steps of one division
        return channel.getVoltValue() / (double) GDefine.PIXELS_PER_DIV;
    }


    @Override
    public String getFreqLabel() {
        return "?";

    }

}
