/*
 * Rebuilds the drawn waveforms while acquisition is stopped, when a channel's position, volt scale
 * or display is changed. Every waveform package that arrives replaces the stored frames. When the
 * acquisition status becomes Stop, those frames are saved as offset-free values. Any other status
 * drops that saved copy. While the saved copy exists, each channel change deep-copies it, adjusts
 * the changed channel, and hands every value, along with the latest sample draw mode, to the
 * callback. A snapshot exists only if at least one package arrived before the Stop.
 */
package owon.vds.engine;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;
import instr.context.scope.data.CPolygon;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;
import instr.context.scope.event.AcquisitionStatusEvent;
import instr.context.scope.event.ChannelChangeEvent;
import instr.context.scope.event.TrgStatus;
import instr.context.scope.event.WaveformPackageEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

//变换波形上下位移或Vbs的时候.线条会走样.这里进行补偿.
//只在停止的时候才有效
public class VerticalTransformHandler {

    private IScope scope;

    public VerticalTransformHandler(IScope scope,
                                    Consumer<WaveformValueWithoutOffsetEvent> callback) {
        this.scope = scope;
        this.callback = callback;
        scope.subscribeAcquisitionStatus(new Consumer<AcquisitionStatusEvent>() {
            @Override
            public void accept(AcquisitionStatusEvent event) {
                TrgStatus trgStatus = event.trgStatus;
                if (trgStatus == TrgStatus.Stop)
                    //save the value
                    retainOriginal();
                else
                    //释放所有的
                    releaseOriginal();

            }
        });
        scope.subscribeWaveformPackageReceived(new Consumer<WaveformPackageEvent>() {
            @Override
            public void accept(WaveformPackageEvent event) {
                // Only the newest package is kept. It is read again only when the next Stop
                // arrives, so a snapshot already taken is never changed by later packages.
                lastFrames = event.wfpack.lastFrames();
                mode_of_samples_draw = event.wfpack.getModeOfSampleDraw();
            }
        });

        scope.subscribeChannelChanged(new Consumer<ChannelChangeEvent>() {
            @Override
            public void accept(ChannelChangeEvent event) {
                // Changes are dropped while running, or when no package came in before Stop.
                if (isRetain()) {
                    onChange(event.type, event.channel);//计算更改后值.并通知
                }
            }
        });
    }

    private boolean isRetain() {
        return this.values_original != null;
    }


    private void retainOriginal() {
        // values_original stays null here, so channel changes are ignored until a later Stop finds
        // frames.
        if (lastFrames == null) {
            return;//no waveform package received yet
        }
        values_original =
                lastFrames.stream()
                .map(frame -> createValueWithoutOffset(frame))
                .collect(Collectors.toList());
    }

    private void releaseOriginal() {
        values_original = null;//free
    }


    private List<WaveformData> lastFrames;
    private List<WaveformValueWithoutOffset> values_original;
    private Consumer<WaveformValueWithoutOffsetEvent> callback;
    public IWaveformPackage.SamplesDrawMode mode_of_samples_draw;

    private IScopeChannel getChannel(int channel) {
        return scope.getScopeChannels().get(channel);
    }

    /**
     * Builds one channel's baseline. The x points are copied so the frame's own array is never
     * touched. The y points come from the 16-bit offset-free samples. The channel's offset and
     * volt value at this moment are recorded for onChange to compare against.
     */
    private WaveformValueWithoutOffset createValueWithoutOffset(WaveformData frame) {
        int[] xpoints = frame.xpoints;
        int length = xpoints.length;
        int[] xpoint_copy = Arrays.copyOf(xpoints, length);
        CPolygon polygon =
                new CPolygon(xpoint_copy, new int[length], length);

        IScopeChannel channel = getChannel(frame.channel);
        int offset = channel.getOffset();

        int[] ypoints = frame.data_without_offset_16bits;
        // This expects data_without_offset_16bits to hold at least as many entries as xpoints. The
        // shift keeps the sign, so 4660 becomes 18 and -512 becomes -2.
        IntStream.range(0, polygon.ypoints.length)
                .forEach(i -> {
                    polygon.ypoints[i] = ypoints[i] >> 8;//高8位
                });

        WaveformValueWithoutOffset value =
                new WaveformValueWithoutOffset(frame.on, frame.channel, polygon,
                offset, channel.getVoltValue());

        return value;
    }

    /**
     * Each call starts from a fresh deep copy of the snapshot, so changes never add up. For
     * example, a second position change is measured against the snapshot offset, not against the
     * previous adjustment.
     */
    private void onChange(ChannelChangeEvent.ChannelChangeType changeType, IScopeChannel channel) {

        Optional<WaveformValueWithoutOffset> optional_value =
                getWaveformWithouOffsetFor(channel, values_original);
        // The changed channel is not in the snapshot, so no event is sent.
        if (!optional_value.isPresent()) {
            return;
        }

        List<WaveformValueWithoutOffset> values_changed =
                values_original.stream().map(value -> value.deepCopy()).collect(Collectors.toList());
        Optional<WaveformValueWithoutOffset> optional_value1
                = getWaveformWithouOffsetFor(channel, values_changed);

        // This cannot be empty, because the copies keep the channel numbers that matched in the
        // first lookup.
        WaveformValueWithoutOffset waveform = optional_value1.get();

        switch (changeType) {
            case TurnONOFF:
                waveform.on = channel.isDisplay();
                break;
            case POS0:
                // Example: a snapshot offset of 10 and a current offset of 25 give a delta of 15,
                // so a y of 100 becomes 85.
                int delta = channel.getOffset() - waveform.offset;
                int[] ypoints = waveform.polygon.ypoints;
                IntStream.range(0, ypoints.length).forEach(i -> ypoints[i] = ypoints[i] - delta);
                break;
            case VB:
                // Example: a snapshot volt value of 200 and a current value of 100 give a rate of
                // 2.0, so a y of 40 becomes 80. The int cast truncates toward zero, so with a rate
                // of 1.5 a y of 5 becomes 7.
                double rate = (double) waveform.voltValue / channel.getVoltValue();

                int[] ypoints1 = waveform.polygon.ypoints;
                IntStream.range(0, ypoints1.length).forEach(i
                        -> ypoints1[i] = (int) (ypoints1[i] * rate));
                break;
            default:
                // Any other change type sends no event.
                return;
        }

        WaveformValueWithoutOffsetEvent event =
                new WaveformValueWithoutOffsetEvent(values_changed, mode_of_samples_draw);

        // The event holds a copy for every snapshotted channel, and only the changed channel
        // differs from the snapshot.
        callback.accept(event);
    }

    /**
     * Matches on channel.getNumber() and returns the first match, or empty if there is none.
     */
    private Optional<WaveformValueWithoutOffset>
            getWaveformWithouOffsetFor(IScopeChannel channel,
            List<WaveformValueWithoutOffset> values) {
        Optional<WaveformValueWithoutOffset> optional_value =
                values.stream().filter(new Predicate<WaveformValueWithoutOffset>() {
                    @Override
                    public boolean test(WaveformValueWithoutOffset value) {
                        return value.channel == channel.getNumber();
                    }
                }).findFirst();
        return optional_value;
    }
}
