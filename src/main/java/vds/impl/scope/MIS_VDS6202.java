/*
 * Describes a two-channel model to MachineInfoSmart. The constructor assigns a 1G ADC clock,
 * per-channel caps and labelled option tables with their position bounds, then calls makeupOthers
 * once the tables are set. Overrides supply a three-band integer formula for the two-channel
 * zero-position half range and a fixed 1G maximum sample rate.
 */
package vds.impl.scope;

import instr.context.scope.IScopeOptions;

import java.util.Arrays;
import java.util.stream.Collectors;

import owon.vds.base.util.format.ParseUtil;

import vds.impl.device.SampleRate;

public class MIS_VDS6202 extends MachineInfoSmart {
    public MIS_VDS6202() {
        ADC_CLOCK_SampleRate = SampleRate.SAMPLE_1G;

        setChannelNumbers(2);

        {
            // One cap per entry: 1G for the first, 500M for the second.
            channelMaxSampleRate = new SampleRate[] { SampleRate.SAMPLE_1G, SampleRate.SAMPLE_500M };
        }

        {
            DEEP = Arrays.asList(IScopeOptions.createDeepMemoryItem(1000, "1k"),
                    IScopeOptions.createDeepMemoryItem(10000, "10k"), IScopeOptions.createDeepMemoryItem(100000, "100k"),
                    IScopeOptions.createDeepMemoryItem(1000000, "1M"),
                    IScopeOptions.createDeepMemoryItem(10000000, "10M"),
                    IScopeOptions.createDeepMemoryItem(25000000, "25M"),
                    IScopeOptions.createDeepMemoryItem(50000000, "50M"),
                    IScopeOptions.createDeepMemoryItem(100000000, "100M"),
                    IScopeOptions.createDeepMemoryItem(250000000, "250M"));

            // Position 8 is the last DEEP entry, so depths up to 250M are allowed at the top end.
            setDeepMemoryMax(8);

            SlowMoveTimebase = "100ms";
        }

        ProbeMulties = Arrays.asList(IScopeOptions.createProbeItem("1", "x1"),
                IScopeOptions.createProbeItem("10", "x10"), IScopeOptions.createProbeItem("100", "x100"),
                IScopeOptions.createProbeItem("1000", "x1000"));

        {
            // Same fourteen 1-2-5 steps as the other models, integer values matching millivolt
            // labels.
            intVOLTAGE = Arrays.asList(IScopeOptions.createVoltagebaseItem(1, "1.00mV"),
                    IScopeOptions.createVoltagebaseItem(2, "2.00mV"), IScopeOptions.createVoltagebaseItem(5, "5.00mV"),
                    IScopeOptions.createVoltagebaseItem(10, "10.0mV"), IScopeOptions.createVoltagebaseItem(20, "20.0mV"),
                    IScopeOptions.createVoltagebaseItem(50, "50.0mV"), IScopeOptions.createVoltagebaseItem(100, "100mV"),
                    IScopeOptions.createVoltagebaseItem(200, "200mV"), IScopeOptions.createVoltagebaseItem(500, "500mV"),
                    IScopeOptions.createVoltagebaseItem(1000, "1.00V"),
                    IScopeOptions.createVoltagebaseItem(2000, "2.00V"),
                    IScopeOptions.createVoltagebaseItem(5000, "5.00V"),
                    IScopeOptions.createVoltagebaseItem(10000, "10.0V"),
                    IScopeOptions.createVoltagebaseItem(20000, "20.0V"));

            voltageMin = 1;
            // Positions into intVOLTAGE: 1 through 11 allows 2.00mV to 5.00V, leaving 10.0V and
            // 20.0V above the bound.
            voltageMax = 11;
        }

        {
            String[] fftb = new String[] {
                    "1.6G Hz", "800M Hz", "400M Hz", "200M Hz", "100M Hz", "50M Hz", "25M Hz", "12.5M Hz",
                    "5M Hz", "2.5M Hz", "1.25M Hz", "500k Hz", "250k Hz", "125k Hz", "50k Hz", "25k Hz", "10k Hz",
                    "5k Hz", "2.5k Hz", "1k Hz", "500 Hz", "250 Hz", "100 Hz", "50 Hz", "25 Hz", "10 Hz", "5 Hz",
                    "2.5 Hz", "1 Hz", "0.5 Hz", "0.25 Hz", "0.1 Hz", "0.05 Hz" };

            // The numeric value comes from ParseUtil.translate_KMG and the original string is kept
            // as the label, in array order.
            FFTTimeBases = Arrays.asList(fftb)
                    .stream()
                    .map(b -> IScopeOptions.createFFTFreqbaseItem(ParseUtil.translate_KMG(b), b))
                    .collect(Collectors.toList());
        }

        {
            // Thirty-four timebases from 1.0ns to 100s; the first argument is seconds as a decimal
            // string.
            TIMEBASE = Arrays.asList(IScopeOptions.createTimebaseItem("1.0E-9", "1.0ns"),
                    IScopeOptions.createTimebaseItem("2.0E-9", "2.0ns"),
                    IScopeOptions.createTimebaseItem("5.0E-9", "5.0ns"),
                    IScopeOptions.createTimebaseItem("1.0E-8", "10ns"),
                    IScopeOptions.createTimebaseItem("2.0E-8", "20ns"),
                    IScopeOptions.createTimebaseItem("5.0E-8", "50ns"),
                    IScopeOptions.createTimebaseItem("1.0E-7", "100ns"),
                    IScopeOptions.createTimebaseItem("2.0E-7", "200ns"),
                    IScopeOptions.createTimebaseItem("5.0E-7", "500ns"),
                    IScopeOptions.createTimebaseItem("1.0E-6", "1.0us"),
                    IScopeOptions.createTimebaseItem("2.0E-6", "2.0us"),
                    IScopeOptions.createTimebaseItem("5.0E-6", "5.0us"), IScopeOptions.createTimebaseItem("1.0E-5", "10us"),
                    IScopeOptions.createTimebaseItem("2.0E-5", "20us"), IScopeOptions.createTimebaseItem("5.0E-5", "50us"),
                    IScopeOptions.createTimebaseItem("1.0E-4", "100us"),
                    IScopeOptions.createTimebaseItem("2.0E-4", "200us"),
                    IScopeOptions.createTimebaseItem("5.0E-4", "500us"), IScopeOptions.createTimebaseItem("0.001", "1.0ms"),
                    IScopeOptions.createTimebaseItem("0.002", "2.0ms"), IScopeOptions.createTimebaseItem("0.005", "5.0ms"),
                    IScopeOptions.createTimebaseItem("0.01", "10ms"), IScopeOptions.createTimebaseItem("0.02", "20ms"),
                    IScopeOptions.createTimebaseItem("0.05", "50ms"), IScopeOptions.createTimebaseItem("0.1", "100ms"),
                    IScopeOptions.createTimebaseItem("0.2", "200ms"), IScopeOptions.createTimebaseItem("0.5", "500ms"),
                    IScopeOptions.createTimebaseItem("1.0", "1.0s"), IScopeOptions.createTimebaseItem("2.0", "2.0s"),
                    IScopeOptions.createTimebaseItem("5.0", "5.0s"), IScopeOptions.createTimebaseItem("10.0", "10s"),
                    IScopeOptions.createTimebaseItem("20.0", "20s"), IScopeOptions.createTimebaseItem("50.0", "50s"),
                    IScopeOptions.createTimebaseItem("100.0", "100s"));

            // The whole list is selectable: position 0 (1.0ns) through size - 1 = 33 (100s), and
            // the top bound tracks any change to the list's length.
            setTimeBaseMin(0);
            setTimeBaseMax(TIMEBASE.size() - 1);
        }

        // Runs after every table and bound above is assigned, so it sees this model's values.
        makeupOthers();
    }

    /**
     * Three bands choose the numerator: 2000 up to currentVolt 50, 20000 up to 500, and 40000
     * above. Integer division truncates before the factor 25. For example, 50 gives 40 * 25 =
     * 1000, 100 gives 200 * 25 = 5000, 500 gives 40 * 25 = 1000, 1000 gives 40 * 25 = 1000, and
     * 20000 gives 2 * 25 = 50. A currentVolt of 0 throws ArithmeticException.
     */
    @Override
    protected int getPos0HalfRange_for2(int currentVolt) {
        int d = 1000;
        if (currentVolt <= 50) {
            d *= 2;
        } else if (currentVolt <= 500) {
            d *= 20;
        } else {
            d *= 40;
        }
        return (d / currentVolt) * 25;
    }

    /**
     * Returns 1G whatever the channel and precision arguments, equal to ADC_CLOCK_SampleRate.
     */
    @Override
    protected SampleRate getSampleRateMax(int chlnum, int prec_mode) {
        return SampleRate.SAMPLE_1G;
    }

    public static void main(String[] args) {
    }
}
