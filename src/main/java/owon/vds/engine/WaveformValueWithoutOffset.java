/*
 * One channel's saved waveform: its display flag, channel number, polygon of offset-free points,
 * and the offset and volt value recorded when it was saved.
 */
package owon.vds.engine;

import instr.context.scope.data.CPolygon;

import java.util.Arrays;

public class WaveformValueWithoutOffset {

    public boolean on;
    public int channel;

    public int offset;
    public CPolygon polygon;
    public int voltValue;


    public WaveformValueWithoutOffset(boolean on, int channel,
            CPolygon polygon, int offset, int voltValue) {
        this.on = on;
        this.channel = channel;
        this.polygon = polygon;
        this.offset = offset;
        this.voltValue = voltValue;
    }


    /**
     * Both point arrays are copied, so changing the copy's ypoints leaves the saved waveform
     * unchanged. npoints is carried over as it is.
     */
    public WaveformValueWithoutOffset deepCopy() {

        CPolygon polygon1 =
                new CPolygon(Arrays.copyOf(polygon.xpoints, polygon.xpoints.length),
                Arrays.copyOf(polygon.ypoints, polygon.ypoints.length),
                polygon.npoints);
        return new WaveformValueWithoutOffset(on, channel, polygon1, offset, voltValue);
    }
}
