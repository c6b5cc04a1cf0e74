/*
 * Picks the two waveforms that the scope names as the X and Y sources from the package's last
 * frames, and exposes their draw-ready samples as paired buffers for an X-Y plot. parse must run
 * before the getters, which return null when either source is off or the two lengths differ.
 */
package owon.vds.model.comm.wf2.data;

import instr.context.scope.IScope;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;

import java.nio.IntBuffer;
import java.util.List;

public class WaveFormXY {
    private IScope scope;
    private IWaveformPackage wfpack;
    private IntBuffer buf1, buf2;
    private int wfx = 0;
    private int wfy = 1;

    public void parse(IWaveformPackage wfpack, IScope scope) {
        this.wfpack = wfpack;
        this.scope = scope;

        WaveformData datax = null, datay = null;
        
        wfx = scope.getWfx();
        wfy = scope.getWfy();

        List<WaveformData> lastFrames = wfpack.lastFrames();
        for (var wfd : lastFrames) {
            if (wfd.channel == wfx) {
                datax = wfd;
            }
            if (wfd.channel == wfy) {
                datay = wfd;
            }
        }

        // If either source is absent, the buffers from the previous parse are kept.
        if (datax == null || datay == null) {
            return;
        }
        int[] xs = datax.getDataWithOffsetIn8bitForDraw();
        int[] ys = datay.getDataWithOffsetIn8bitForDraw();
        if ((datax.on == false) || (datay.on == false) || (xs.length != ys.length)) {
            buf1 = null;
            buf2 = null;
        } else {
            buf1 = IntBuffer.wrap(xs, 0, xs.length);
            buf2 = IntBuffer.wrap(ys, 0, ys.length);
        }
    }

    public IntBuffer getXYbuf1() {
        return buf1;
    }

    public IntBuffer getXYbuf2() {
        return buf2;
    }
}
