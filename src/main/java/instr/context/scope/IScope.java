/*
 * Central oscilloscope contract, extending TimePerPointProvider. It exposes sub-objects for
 * acquisition, channels, trigger, representer, options, decoding, FFT, board and system control.
 * It also offers event subscriptions for trigger, acquisition, channel, waveform package, decode
 * package, decode and status changes. Each subscribe method takes a Consumer and returns a
 * Subscription, the handle used to unsubscribe. The remaining methods cover run and stop state,
 * zoom, horizontal trigger position, capability queries and persistence through Pref.
 */
package instr.context.scope;

import instr.context.Subscription;
import instr.context.scope.decode.IDecodeBuses;
import instr.context.scope.decode.IDecodeOptions;
import instr.context.scope.delegate.FFTDelegate;
import instr.context.scope.delegate.IBoard;
import instr.context.scope.delegate.LifecycleHelper;
import instr.context.scope.delegate.TimePerPointProvider;
import instr.context.scope.event.AcquisitionChangeEvent;
import instr.context.scope.event.AcquisitionStatusEvent;
import instr.context.scope.event.ChannelChangeEvent;
import instr.context.scope.event.DecodeChangeEvent;
import instr.context.scope.event.DecodePackageEvent;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.event.WaveformPackageEvent;

import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.util.function.Consumer;

import owon.vds.base.util.Pref;

public interface IScope extends TimePerPointProvider {

    int getChannelsNumber();

    boolean isBoardV2();

    boolean isBoardV1();

    IScopeAcquisition getScopeAcquisition();

    IScopeChannels getScopeChannels();

    IScopeTrigger getScopeTrigger();

    IScopeRepresenter getScopeRepresenter();

    IScopeOptions getScopeOptions();

    IDecodeOptions getDecodeOptions();

    IDecodeBuses getDecodeBuses();

    Subscription subscribeTriggerChanged(Consumer<TriggerChangeEvent> change);

    // 需要在订阅后立即获取所有的下位机信息
    Subscription subscribeAcquisitionChanged(Consumer<AcquisitionChangeEvent> change);

    Subscription subscribeChannelChanged(Consumer<ChannelChangeEvent> change);

    Subscription subscribeWaveformPackageReceived(Consumer<WaveformPackageEvent> callback);

    Subscription subscribeDecodePackageReceived(Consumer<DecodePackageEvent> callback);

    Subscription subscribeAcquisitionStatus(Consumer<AcquisitionStatusEvent> eventListener);

    Subscription subscribeDecodeChanged(Consumer<DecodeChangeEvent> change);

    /**
     * Standard java.beans listener support, offered alongside the Consumer-based subscriptions.
     */
    PropertyChangeSupport getPropertyChangeSupport();

    LifecycleHelper getLifecycleHelper();

    IFFTControl getFFTControl();

    FFTDelegate getFFTDelegate();

    IBoard getSoftwareControl();

    ISysControl getSysControl();

    /**
     * The callback receives the IScope itself rather than an event object.
     */
    Subscription subscribeScopeChanged(Consumer<IScope> callback);// 示波器切换订阅

    int getZoomPos();

    float computeFreq(int freq_base, int freq_ref);

    BigDecimal getCurrentSampleRateBD_kHz();

    boolean isFFTOn();

    double getLimitFrequency();

    boolean mayDelayInvalid();

    void initDetail();

    void setStatusIsStop(boolean isStop);

    boolean isStop();

    boolean isRunMode_slowMove();

    void updateCurrentSampleRate();

    boolean isTrgLevelDisable();

    boolean isBandLimitAvailable();

    /**
     * Range update, restriction, sending and view-index refresh are separate calls.
     * IScopeAcquisition declares its own restrictHorTrgPos, returning an int, and its own
     * sendHorTrgPosChange.
     */
    void updateHorTrgPosRange();

    void restrictHorTrgPos();

    void sendHorTrgPosChange();

    void updateHorTrgIdx4View();

    boolean isExtTrgSupport();

    boolean isExtTrgAdjust();

    boolean isVideoTrgSupport();

    boolean isPhosphorOn();

    boolean isMultiIOSupport();

    boolean isSupportNetwork();

    void syncDetail();

    int fftAvailablePoints();

    boolean shouldSkipBeforeFrames();

    boolean isFFTon();

    void setWfx(int wfx);

    int getWfx();

    void setWfy(int wfy);

    int getWfy();

    void onZoomSwitch(boolean zoomon);

    /**
     * Besides the on/off switch, this overload also carries the tbz and offset values.
     */
    void onZoomSwitch(boolean zoomon, int tbz, int offset);

    boolean isZoomOn();

    /**
     * persist, load and factoryset all take a Pref store, as the persist and load pairs of IFGen
     * and IScopeChannel do.
     */
    void persist(Pref pref);

    void load(Pref pref);

    void factoryset(Pref pref);

    void updateTune();

    boolean isRecording();


}
