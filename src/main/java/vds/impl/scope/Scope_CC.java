/*
 * Abstract scope model that builds the channel, trigger, acquisition, FFT, decode and system
 * sub-controllers from the machine description and shares them through the IScope getters. The
 * constructor creates the delegates first, then the sub-controllers, then registers event-bus
 * consumers that keep the single trigger's levels aligned when a channel's zero position, volts
 * scale or inversion changes. State moves to and from preferences through persist, load and
 * factoryset, and reaches the device through Submitable commands in initDetail and syncDetail.
 * Sample rate, zoom position and running averages are derived here from the acquisition state and
 * MachineInfo tables. Subclasses supply the trigger control, the peak-detect check, the FFT point
 * count and the lifecycle helper.
 */
package vds.impl.scope;

import instr.context.Subscription;
import instr.context.scope.IFFTControl;
import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeChannels;
import instr.context.scope.IScopeOptions;
import instr.context.scope.IScopeRepresenter;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.data.WaveformData;
import instr.context.scope.decode.IDecodeBuses;
import instr.context.scope.decode.IDecodeControl;
import instr.context.scope.decode.IDecodeOptions;
import instr.context.scope.delegate.FFTDelegate;
import instr.context.scope.delegate.LifecycleHelper;
import instr.context.scope.delegate.TimePerPointProvider;
import instr.context.scope.event.AcquisitionChangeEvent;
import instr.context.scope.event.AcquisitionStatusEvent;
import instr.context.scope.event.ChannelChangeEvent;
import instr.context.scope.event.DecodeChangeEvent;
import instr.context.scope.event.DecodePackageEvent;
import instr.context.scope.event.MathChangeEvent;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.event.WaveformPackageEvent;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.SlopeTrigger;
import instr.context.scope.trg.VoltsensableTrigger;
import instr.context.scope.trg.delegate.TriggerExtendDelegate;

import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.greenrobot.eventbus.Subscribe;

import owon.vds.base.util.Pref;
import owon.vds.scope.wf.AverageContainer;

import vds.impl.SoftwareControl;
import vds.impl.SubmitorFactory;
import vds.impl.command.ScopeCommandHandler;
import vds.impl.command.Submitable;
import vds.impl.device.MachineInfo;
import vds.impl.device.MachineType;
import vds.impl.device.SampleRate;
import vds.impl.scope.decode.DecodeBuses;
import vds.impl.scope.decode.DecodeOptions;
import vds.impl.scope.delegate.DefaultFFTDelegate;
import vds.impl.scope.delegate.DefaultFullScreenQuery;
import vds.impl.scope.delegate.DefaultPVI;
import vds.impl.scope.delegate.DefaultTimeControlDelegate;
import vds.impl.scope.delegate.DefaultTriggerExtendDelegate;

public abstract class Scope_CC implements TimePerPointProvider, IScope {

    private int wfx = 0;
    private int wfy = 1;
    private final int channelsNumber;
    private final int busesNumber;
    protected TriggerControl triggerControl;
    protected ScopeChannels wfic;
    protected ScopeAcquisition timeControl;
    protected SysControl sysControl;
    protected FFTControl fftControl;
    ScopeCommandHandler handler;

    /**
     * Running-average state for the main view, one container per channel index; acs_zoom keeps a
     * separate set so zoom frames never mix into main-view averages.
     */
    List<AverageContainer> acs_main = new ArrayList<>();
    List<AverageContainer> acs_zoom = new ArrayList<>();



    PropertyChangeSupport pcs;
    MachineType machineType;
    private IScopeOptions scopeOptions;
    private DefaultFFTDelegate fftd;
    private CoreContract.TimeControlDelegate tcd;
    private TriggerExtendDelegate ted;
    private CoreContract.FullScreenQuery fsq;
    private DefaultPVI pvi;
    /**
     * Set through setStatusIsStop and read by isRunMode_slowMove, so a stopped scope never counts
     * as running in slow-move mode.
     */
    private boolean isStop = false;
    private IDecodeOptions decodeOptions;
    protected DecodeBuses decodeBuses;
    private IDecodeControl decodeControl;
    private SoftwareControl sc;
    private IScopeRepresenter scopeRepresenter;
  
    public ScopeCommandHandler getScopeCommandHandler() {
        return handler;
    }

    public void setScopeCommandHandler(ScopeCommandHandler handler) {
        this.handler = handler;
    }



    //updateAcutal_raw_waveform_by_average
    public WaveformData updateAverageMain(WaveformData wfd) {
        IScopeAcquisition scopeAcquisition = getScopeAcquisition();
        boolean avgon = scopeAcquisition.isAverageOn();
        int avgtimes = scopeAcquisition.getAverageTimes();
        if (avgon) {
            WaveformData copy = wfd.copy();
            AverageContainer averageContainer = getCacheAverageDataMain(wfd);
            // The count is rewritten on every frame, so a change in average times applies to the
            // next frame without rebuilding the container.
            averageContainer.avgtimes = avgtimes;
            copy.data_without_offset_16bits = averageContainer.updateAverage(IntBuffer.wrap(wfd.data_without_offset_16bits)).array();
            return copy;
        } else {
            return wfd;
        }
    }

    //updateAcutal_raw_waveform_by_average
    public WaveformData updateAverageZoom(WaveformData wfd) {
        IScopeAcquisition scopeAcquisition = getScopeAcquisition();
        boolean avgon = scopeAcquisition.isAverageOn();
        int avgtimes = scopeAcquisition.getAverageTimes();
        if (avgon) {
            WaveformData copy = wfd.copy();
            AverageContainer averageContainer = getCacheAverageDataZoom(wfd);
            averageContainer.avgtimes = avgtimes;
            copy.data_without_offset_16bits  = averageContainer.updateAverage(IntBuffer.wrap(wfd.data_without_offset_16bits)).array();
            return copy;
        } else{
            return wfd;
        }
    }

    private AverageContainer getCacheAverageDataMain(WaveformData wfd) {
         // Fills the list on demand so the channel number can be used directly as the list index.
         if(acs_main.size()<=4) {
            IntStream.range(0,4).forEach(i->acs_main.add(new AverageContainer()));
         }
         return acs_main.get(wfd.channel);
    }
    private AverageContainer getCacheAverageDataZoom(WaveformData wfd) {
        if(acs_zoom.size()<=4) {
            IntStream.range(0,4).forEach(i->acs_zoom.add(new AverageContainer()));
        }
        return acs_zoom.get(wfd.channel);
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return pcs;
    }

    @Override
    public int getChannelsNumber() {
        return channelsNumber;
    }

    /**
     * Clamps into 0..channelsNumber-1; with four channels, 7 becomes 3 and -2 becomes 0.
     */
    public int restrictChannelIndex(int index) {
        int channelsNumber = getChannelsNumber();
        if (index < 0) {
            index = 0;
        } else if (index >= channelsNumber) {
            index = channelsNumber - 1;
        }
        return index;
    }

    /**
     * Order matters: the machine info and options must exist before initCore, which reads
     * getScopeOptions and getDecodeOptions, and the time, full-screen and FFT delegates must exist
     * before initCore passes them to ScopeAcquisition and FFTControl. The consumers are registered
     * last, once every controller they touch exists.
     */
    public Scope_CC(MachineType machineType,
                    PropertyChangeSupport pcs) {
        this.pcs = pcs;
        this.machineType = machineType;
        MachineInfo machine = getMachineInfo();
        scopeOptions = new ScopeOptions(machine);
        scopeRepresenter = new ScopeRepresenter(this);

        channelsNumber = machine.getChannelNumbers();
        busesNumber = machine.getBusesNumbers();
        decodeOptions = new DecodeOptions(machine);

        tcd = new DefaultTimeControlDelegate(this, pcs);
        fsq = new DefaultFullScreenQuery(this);
        fftd = new DefaultFFTDelegate(this);
        pvi = new DefaultPVI(this,pcs);
        initCore();
        sc = new SoftwareControl(channelsNumber);

        arrangeWorkflow();
    }
    private void arrangeWorkflow(){
        subscribeChannelChanged(new Consumer<ChannelChangeEvent>() {
            @Override
            public void accept(ChannelChangeEvent event) {
                IScopeChannel channel = event.channel;
                ITriggerSet set = getScopeTrigger().getSingleTriggerSet();
                // Each case below adjusts the trigger only when the single trigger set's source is
                // the changed channel; a voltsense trigger has one level, a slope trigger has an
                // upper and a lower level.
                switch (event.type){
                    case POS0:
                        if(set.getChannel() == channel.getNumber()){
                            // The trigger level moves by the same amount as the channel's zero
                            // position, so it stays at the same point on the waveform; a voltsense
                            // of 100 with a delta of 20 becomes 120.
                            int delta_offset_pos0 = event.delta_offset_pos0;
                            if (set.isVoltsenseSupport()) {
                                VoltsensableTrigger trigger = (VoltsensableTrigger) set.getTrigger();
                                trigger.c_setVoltsense(trigger.c_getVoltsense()+delta_offset_pos0);
                                getScopeTrigger().doSubmitVoltsense(channel,trigger);
                            } else if (set.isCurrentTrigger_Slope()) {
                                SlopeTrigger trigger = (SlopeTrigger) set.getTrigger();
                                trigger.c_setUppest(trigger.c_getUppest()+delta_offset_pos0);
                                trigger.c_setLowest(trigger.c_getLowest()+delta_offset_pos0);
                                getScopeTrigger().doSubmitUpper_Lower(channel,trigger);
                            }
                        }
                        break;
                    case VB:

                        if(set.getChannel() == channel.getNumber()){
                            int offset = channel.getOffset();
                            // The level is rescaled about the channel offset by the ratio of the
                            // old and new volts scales, using get below.
                            double ratio = scopeOptions.ratioOfVoltagebase(event.before_scale, event.after_scale).doubleValue();
                            if (set.isVoltsenseSupport()) {

                                VoltsensableTrigger trigger = (VoltsensableTrigger) set.getTrigger();
                                trigger.c_setVoltsense(get(trigger.c_getVoltsense(), offset, ratio));
                                getScopeTrigger().doSubmitVoltsense(channel, trigger);
                            } else if (set.isCurrentTrigger_Slope()) {
                                SlopeTrigger trigger = (SlopeTrigger) set.getTrigger();
                                trigger.c_setUppest(get(trigger.c_getUppest(), offset,ratio));
                                trigger.c_setLowest(get(trigger.c_getLowest(), offset,ratio));
                                getScopeTrigger().doSubmitUpper_Lower(channel, trigger);
                            }
                        }
                        break;
                    case TurnONOFF:
                        updateDeepMemoryMax();
                        break;

                    case REVERSE:
                        if(set.getChannel() == channel.getNumber()){
                            int offset = channel.getOffset();
                            if (set.isVoltsenseSupport()) {
                                VoltsensableTrigger trigger = (VoltsensableTrigger) set.getTrigger();
                                trigger.c_setVoltsense(inverse(trigger.c_getVoltsense(), offset));
                                getScopeTrigger().doSubmitVoltsense(channel,trigger);
                            } else if (set.isCurrentTrigger_Slope()) {
                                SlopeTrigger trigger = (SlopeTrigger) set.getTrigger();
                                int l = trigger.c_getLowest();
                                int u = trigger.c_getUppest();
                                // Both levels are mirrored about the offset, then swapped, because
                                // mirroring reverses their order; with offset 100, upper 130 and
                                // lower 110 become 70 and 90, so 90 is stored as upper and 70 as
                                // lower.
                                u = inverse(u,offset);
                                l = inverse(l,offset);

                                trigger.c_setUppest(l);
                                trigger.c_setLowest(u);
                                getScopeTrigger().doSubmitUpper_Lower(channel,trigger);
                            }
                            if(isBoardV2()){
                                set.trigInverse();
                            }
                        }
                        break;
                }
            }

            // Scales the distance from the offset and truncates toward zero; level 150, offset
            // 100, ratio 0.5 gives 50*0.5+100 = 125.
            int get(int level, int offset, double ratio) {
                return (int) ((level - offset) * ratio + offset);
            }

            // Reflection about the offset, 2*offset-level; offset 100 and level 130 give 70.
            int inverse(int level, int offset) {
                return offset - level + offset;
            }
        });
        subscribeAcquisitionChanged(new Consumer<AcquisitionChangeEvent>() {
            @Override
            public void accept(AcquisitionChangeEvent event) {
                switch (event.type){
                    case AVERAGETIMES:
                        // A new average count clears every cached history, main and zoom, so
                        // frames accumulated under the old count are not blended into the new
                        // average.
                        acs_main.forEach(AverageContainer::resetCache);
                        acs_zoom.forEach(AverageContainer::resetCache);
                        break;
                    case PRECISON:
                        updateDeepMemoryMax();
                        break;
                }

            }
        });
    }

    @Override
    public SoftwareControl getSoftwareControl() {
        return sc;
    }

    @Override
    public double getLimitFrequency() {
        // The limit depends on how many waveforms are currently on.
        return  getMachine().getLimitFrequency(getScopeChannels().getOnWaveFormNumber());
    }
    @Override
    public boolean isBandLimitAvailable() {
        return  getMachine().isBandLimitAvailable();
    }
    /**
     * Runs only while this object is registered on the event bus; a channel toggle resubmits the
     * trigger settings and fires SampleRateChange, alongside the deepMemoryMaxChanged fired by the
     * consumer above.
     */
    @Subscribe
    public void onChannelChangeEvent(ChannelChangeEvent e) {
        switch (e.type) {
            case TurnONOFF:
                getScopeTrigger().selfSubmit();
                updateCurrentSampleRate();
                break;
        }
    }

    @Subscribe
    public void onAcquisitionChangeEvent(AcquisitionChangeEvent e) {
        switch (e.type) {
            case DEEPMEMORY:
                updateCurrentSampleRate();
                break;
        }
    }

    /**
     * Zoom position in zoom-timebase units: the main offset is scaled by the timebase ratio,
     * truncated, then the zoom offset is added; main 50, ratio 4 and zoom 10 give 210.
     */
    @Override
    public int getZoomPos() {
        IScopeAcquisition tc = getScopeAcquisition();
        int pos_m = tc.getOffset();
        int pos_z = tc.getOffsetZoom();
        double ratio = getScopeOptions().ratioOfTimebase(tc.getScaleIndex(), tc.getScaleIndexZoom()).doubleValue();
        return (int) (pos_m * ratio) + pos_z;
    }

    @Override
    public FFTDelegate getFFTDelegate() {
        return fftd;
    }

    public CoreContract.Pos0_VBChangeInfluence getPos0_VBChangeInfluence() {
        return pvi;
    }

    /**
     * The trigger-extend delegate needs the channels, and the trigger control needs that delegate,
     * so these lines must keep this order.
     */
    private void initCore() {
        wfic = new ScopeChannels(getScopeOptions(), channelsNumber);
        ted = new DefaultTriggerExtendDelegate(this, pcs, wfic);
        decodeBuses = new DecodeBuses(getDecodeOptions(), busesNumber,channelsNumber);
        triggerControl = createTriggerControl(channelsNumber, ted);
        sysControl = new SysControl();
        timeControl = new ScopeAcquisition(this,scopeOptions, tcd, fsq);
        fftControl = new FFTControl(this, timeControl, fftd,scopeOptions);
    }

    protected abstract TriggerControl createTriggerControl(int channelNumber,
                                                           TriggerExtendDelegate triggerExtendDelegate);

    public MachineInfo getMachineInfo() {
        return getMachine().getMachineInfo();
    }

    public MachineType getMachine() {
        return machineType;
    }

    public int getMachineTypeForSave() {
       return  getMachine().saveID();
    }

    @Override
    public void persist(Pref p) {
        wfic.persist(p);
        fftd.persistChannelsBeforeFFT(p);
        timeControl.persist(p);
        fftControl.persist(p);
        sysControl.persist(p);
        decodeBuses.persist(p);
        triggerControl.persist(p);
    }

    @Override
    public void factoryset(Pref p) {
        timeControl.load(p);
        fftControl.load(p, channelsNumber);
        sysControl.load(p, false);
        decodeBuses.load(p,true);
        triggerControl.load(p, true);
    }

    @Override
    public void load(Pref p) {
        wfic.load(p);
        timeControl.load(p);
        fftControl.load(p, channelsNumber);
        sysControl.load(p, true);
        decodeBuses.load(p,false);
        triggerControl.load(p, false);
    }

    @Override
    public void initDetail() {
        System.out.println("initDetail");
        wfic.selfSubmit();
        triggerControl.selfSubmit();
        decodeBuses.selfSubmit();
        timeControl.selfSubmit();
        zoomSelfSubmit();
        getLifecycleHelper().run();
        Submitable sbm = SubmitorFactory.reInit();
        sbm.command("");
    }

    /**
     * With FFT on, resubmits channels, FFT and acquisition settings;
     * otherwise performs a full initDetail.
     */
    @Override
    public void syncDetail() {
        Submitable sbm = SubmitorFactory.reInit();
        if (fftControl.isFFTon()) {
            wfic.selfSubmit();
            // The FFT control writes into the same fresh submitter that the final empty command is
            // issued on.
            this.fftControl.selfSubmit(sbm);
            timeControl.selfSubmit();
            sbm.command("");
        } else {
            initDetail();
        }

    }

    public int getChannelSampleConfig_old() {
        return MachineInfo.getChannelSampleType(wfic.getOnWaveFormNumber());
    }

    /**
     * Maps the displayed channels to a sample type: one shown gives 1; two shown give 2 when
     * channels 0 and 1 are both on or both off, and 4 when exactly one of them is on; none or
     * three or more give 4. CH1+CH2 or CH3+CH4 give 2, CH1+CH3 gives 4. The result goes through
     * MachineInfo.getChannelSampleType.
     */
    public int getChannelSampleConfig() {
        int chnum = getChannelsNumber();
        boolean chonoff[] = new boolean[chnum];
        int cnt =0;
        int sampleType ;
        for(int i=0;i<chnum;i++){
            chonoff[i] = getScopeChannels().get(i).isDisplay();
            if(chonoff[i]) {
                cnt++;
            }

        }

        if(cnt==1){
            sampleType = 1;
        }else if (cnt==2){
            if(!(chonoff[0] ^chonoff[1])){
                sampleType = 2;
            }else {
                sampleType = 4;
            }
        }else {
            sampleType = 4;
        }
        return MachineInfo.getChannelSampleType(sampleType);
    }

    /**
     * With FFT on, returns false and fires nothing; otherwise fires UPDATE_PK with the result on
     * every call, including calls made from shouldSkipBeforeFrames.
     */
    public boolean isPeakDetectWork() {
        //FFT
        if(fftControl.isFFTon()) {
            return false;
        }
        //!FFT
        boolean pdon = timeControl.isPeakDetect();
        boolean b = pdon && checkPeakDetectWork();
        pcs.firePropertyChange("UPDATE_PK",null,b);
        return b;
    }

    protected abstract boolean checkPeakDetectWork();

    /**
     * True when the rate at the current memory and timebase indices differs from the rate at the
     * last deep-memory entry and timebase index 0; a negative channel config gives false.
     */
    public boolean isSamplePromtion() {
        int cnf = getChannelSampleConfig();
        if(cnf<0){
            return false;
        }
        SampleRate cur = getSampleRateWithChannelNumFlag(cnf);
        SampleRate th = getChannelsSampleRate(cnf);
        return !cur.equals(th);
    }

    public boolean isFullPointsLargerThenScreen(){
        int fullscreenlen = timeControl.getRTfullScreenNumber();
        // Screen width in points is fixed at 1000 here.
        int screenpixs = 1000;
        return fullscreenlen > screenpixs;
    }
    /**
     * Looks up the per-timebase rate array for this channel config and memory depth, then indexes
     * it by the current timebase; a negative config yields null.
     */
    private SampleRate getSampleRateWithChannelNumFlag(int cnf) {
        if (cnf < 0) {
            return null;
        }
        return getMachineInfo()
            .getSampleRate(cnf, timeControl.getMemoryIndex())[timeControl.getScaleIndex()];
    }

    /**
     * Same lookup, but MachineInfo also takes the precision mode ordinal.
     */
    private SampleRate getSampleRateWithChannelNumFlag(int cnf,int prec_mode) {
        if (cnf < 0) {
            return null;
        }
        int dmidx = timeControl.getMemoryIndex();
        int tbidx = timeControl.getScaleIndex();
        return getMachineInfo()
            .getSampleRate(cnf, dmidx,tbidx, prec_mode);
    }

    @Override
    public void updateCurrentSampleRate() {
        pcs.firePropertyChange("SampleRateChange", null, null);
    }

    public void updateDeepMemoryMax() {
        pcs.firePropertyChange("deepMemoryMaxChanged", null, null);
    }

    @Override
    public void updateTune(){
        pcs.firePropertyChange("UPDATE_TUNE",null,null);
    }

    @Override
    public BigDecimal getCurrentSampleRateBD_kHz() {
        SampleRate sr = computeSampleRate();
        return sr == null ? null : sr.getBDValue_kHz();
    }

    @Override
    public boolean isTrgLevelDisable() {
        // The level is disabled in external-trigger mode, or on a slow-move timebase while the
        // sweep is auto.
        return getScopeTrigger().isOnExtTrgMode() ||
                        (timeControl.isOnSlowMoveTimebase()
                            && triggerControl.isSweepAuto());
    }

    @Override
    public boolean mayDelayInvalid() {
        return !getScopeTrigger().isSingleTrg() ||
            getScopeTrigger().getSingleTriggerSet().isCurrentTrigger_Video();
    }

    @Override
    public boolean shouldSkipBeforeFrames() {
        // Calling isPeakDetectWork here also fires its UPDATE_PK event as a side effect.
        return getScopeTrigger().isSweepNormal() ||
            getScopeTrigger().isSweepOnce() ||
            getFFTControl().isFFTon() ||
            this.isPeakDetectWork() ||
            timeControl.isAverageOn() ||
            timeControl.isOnSlowMoveTimebase();
    }

    /**
     * 从MachineInfo中获取
     */
    private SampleRate computeSampleRate() {
        // Unlike isSamplePromtion, this lookup includes the acquisition's precision mode.
        return getSampleRateWithChannelNumFlag(
            getChannelSampleConfig(),
            timeControl.getPrecisionMode().ordinal()
            );
    }

    /**
     *
     * @param cnf : channel number flag
     */
    private SampleRate getChannelsSampleRate(int cnf) {
        MachineInfo machine= getMachineInfo();
        // Uses the last deep-memory entry and the first element of the returned array.
        return machine.getSampleRate(cnf, machine.DEEP.size() - 1)[0];
    }

    @Override
    public IScopeAcquisition getScopeAcquisition() {
        return timeControl;
    }

    @Override
    public SysControl getSysControl() {
        return sysControl;
    }

    @Override
    public IFFTControl getFFTControl() {
        return fftControl;
    }

    @Override
    public IScopeTrigger getScopeTrigger() {
        return triggerControl;
    }

    @Override
    public boolean isFFTon() {
        return fftControl.isFFTon();
    }

    @Override
    public void updateHorTrgPosRange() {
        int dmidx = timeControl.getMemoryIndex();
        int cnf = getChannelSampleConfig();
        int prec_mode = timeControl.getPrecisionMode().ordinal();
        timeControl.computeHorTrgRange(dmidx, cnf,prec_mode);
    }

    @Override
    public void restrictHorTrgPos() {
        timeControl.restrictHorTrgPos();
    }

    @Override
    public void sendHorTrgPosChange() {
        timeControl.sendHorTrgPosChange();
    }

    @Override
    public void updateHorTrgIdx4View() {
        int dmidx = timeControl.getMemoryIndex();
        int htp = timeControl.getOffset();
        timeControl.computeHorTrgIdx(dmidx, htp);
    }

    public void updateDMHorTrgIdx4View(int init, int screendatalen) {
        timeControl.computeDMHorTrgIdx(init, screendatalen);
    }

    @Override
    public void setStatusIsStop(boolean isStop) {
        this.isStop = isStop;
    }

    @Override
    public boolean isStop() {
        return isStop;
    }

    @Override
    public boolean isRunMode_slowMove(){
        // True only while running, with the sweep on auto and the timebase in slow-move range.
        return timeControl.isOnSlowMoveTimebase()&&
            triggerControl.isSweepAuto()&&
            !isStop
            ;
    }

    @Override
    public abstract int fftAvailablePoints();

    public void ontFFTSwitch(boolean fft_on, int conf_timebase_idx) {
        // Both arguments are ignored; any switch posts the same FFT_ALL event for listeners to
        // read state from the FFT control.
        MathChangeEvent e = new MathChangeEvent(fftControl, MathChangeEvent.ChangeType.FFT_ALL);
        EventBusUtil.defaultPost(e);
    }

    @Override
    public void onZoomSwitch(boolean zoomon) {
        // The zoom timebase is three indices below the main one, clamped at the minimum; main
        // index 10 with minimum 8 gives 7, clamped to 8, so the stored delta is 2.
        int min = getScopeOptions().getTimeBaseMin();
        int tbm = timeControl.getScaleIndex();
        int tbz = tbm - 3;
        if (tbz < min) {
            tbz = min;
        }
        timeControl.setScaleIndexZoom(tbz);
        timeControl.setZoomOnOff(zoomon);
        timeControl.setScaleDelta(tbm - tbz);
        zoomSelfSubmit();
    }

    @Override
    public void onZoomSwitch(boolean zoomon, int tbz, int offset) {
        int tbm = timeControl.getScaleIndex();
        int min = getScopeOptions().getTimeBaseMin();
        if (tbz < min) {
            tbz = min;
        }
        timeControl.setScaleIndexZoom(tbz);
        timeControl.setOffsetZoom(offset);
        timeControl.setZoomOnOff(zoomon);
        timeControl.setScaleDelta(tbm - tbz);
        zoomSelfSubmit();
    }

    private void zoomSelfSubmit() {
        // Listeners learn of any zoom change through this ZOOM_ONOFF event, which carries the
        // acquisition control.
        AcquisitionChangeEvent e = new AcquisitionChangeEvent(AcquisitionChangeEvent.ChangeType.ZOOM_ONOFF, timeControl);
        EventBusUtil.defaultPost(e);
    }

    @Override
    public boolean isZoomOn() {
        return timeControl.getZoomOnOff();
    }

    @Override
    public IScopeChannels getScopeChannels() {
        return wfic;
    }

    @Override
    public IDecodeBuses getDecodeBuses() {
        return decodeBuses;
    }

    public final void onReceiveAllFinish() {

    }

    @Override
    public abstract LifecycleHelper getLifecycleHelper();

    @Override
    public boolean isFFTOn() {
        return fftControl.isFFTon();
    }

    @Override
    public IScopeRepresenter getScopeRepresenter() {
        return scopeRepresenter;
    }

    @Override
    public IScopeOptions getScopeOptions() {
        return scopeOptions;
    }

    @Override
    public IDecodeOptions getDecodeOptions() {
        return decodeOptions;
    }

    public void setScopeOptions(IScopeOptions scopeOptions) {
        this.scopeOptions = scopeOptions;
    }

    public void setDecodeOptions(IDecodeOptions decodeOptions) {
        this.decodeOptions = decodeOptions;
    }

    @Override
    public float computeFreq(int freq_base, int freq_ref) {
        BigDecimal currentSampleRateBD_kHz = getCurrentSampleRateBD_kHz();
        MachineType machine = getMachine();
        float freq = 0;
        if (freq_ref <= 0) {
            freq = freq_base;
        } else if (currentSampleRateBD_kHz == null) {
            freq = -1;
        } else {
            freq = (float) machine.doHandleFrequencyCompute(freq_base,freq_ref,currentSampleRateBD_kHz);
        }
        return freq;
    }

    @Override
    public boolean isExtTrgSupport() {
        return getMachine().isExtTrgSupport();
    }

    @Override
    public boolean isVideoTrgSupport() {
        return getMachine().isVideoTrgSupport();
    }

    @Override
    public boolean isMultiIOSupport() {
        return getMachine().isMultiIOSupport();
    }
    @Override
    public boolean isPhosphorOn(){
        return  getMachine().isPhosphorOn();
    }

    @Override
    public boolean isSupportNetwork() {
        return getMachine().isSupportNetwork();
    }

    @Override
    public Subscription subscribeAcquisitionChanged(Consumer<AcquisitionChangeEvent> callback) {
        return EventBusUtil.register(new ConsumerHolder.ConsumerAcquisitionChangeEvent(callback));
    }

    @Override
    public Subscription subscribeChannelChanged(Consumer<ChannelChangeEvent> callback) {
        return EventBusUtil.register(new ConsumerHolder.ConsumerChannelChangeEvent(callback));
    }

    @Override
    public Subscription subscribeTriggerChanged(Consumer<TriggerChangeEvent> callback) {
        return EventBusUtil.register(new ConsumerHolder.ConsumerTriggerChangeEvent(callback));
    }

    @Override
    public Subscription subscribeDecodeChanged(Consumer<DecodeChangeEvent> callback) {
        return EventBusUtil.register(new ConsumerHolder.ConsumerDecodeChangeEvent(callback));
    }

    @Override
    public Subscription subscribeAcquisitionStatus(Consumer<AcquisitionStatusEvent> callback) {
        return EventBusUtil.register(new ConsumerHolder.ConsumerAcquisitionStatusEvent(callback));
    }

    @Override
    public Subscription subscribeScopeChanged(Consumer<IScope> callback) {
        return EventBusUtil.register(new ConsumerHolder.ConsumerScopeChangeEvent(callback));
    }

    @Override
    public Subscription subscribeWaveformPackageReceived(Consumer<WaveformPackageEvent> callback) {
        return EventBusUtil.register(new ConsumerHolder.ConsumerWaveformPackageEvent(callback));
    }

    @Override
    public Subscription subscribeDecodePackageReceived(Consumer<DecodePackageEvent> callback) {
        return EventBusUtil.register(new ConsumerHolder.ConsumerDecodePackageEvent(callback));
    }

    public void queryDeviceInfo() {
        Submitable sbm = SubmitorFactory.reInit();
        // The reply is split on single spaces and needs at least four fields: the series joins the
        // third- and second-to-last fields with no separator and the version is the last field, so
        // "A B C D E" gives series "CD" and version "E".
        sbm.query("*IDN?",r ->{
            String[] idns = r.split(" ");
            if(idns.length>=4){
                sc.setBoardSeries(idns[idns.length-3] + idns[idns.length-2]);
                sc.setBoardVersion(idns[idns.length-1]);
            }
        });
        sbm.query("*ODN?",r ->{
            String[] idns = r.split(" ");
            // The second field is taken as the machine name; a shorter reply falls back to the
            // fixed default name.
            if(idns.length>=2){
                sc.setMachineNameInner(idns[1]);
            }else {
                sc.setMachineNameInner("VDS6102AF");
            }
            // The support check and the deep-memory update run only after the name is set, so
            // listeners see the new name.
            EventBusUtil.defaultPost(new ConnectEvent(ConnectEvent.ConnectType.MachineSupportCheck));
            updateDeepMemoryMax();
        });
    }

    public void queryNetInfo() {
        // Delegates to the system control, LAN query first, then Wi-Fi.
        sysControl.queryLanInfo();
        sysControl.queryWifiInfo();
    }

    @Override
    public void setWfx(int wfx) {
        this.wfx = wfx;
    }

    @Override
    public int getWfx() {
        return wfx;
    }

    @Override
    public void setWfy(int wfy) {
        this.wfy = wfy;
    }

    @Override
    public int getWfy() {
        return wfy;
    }


}
