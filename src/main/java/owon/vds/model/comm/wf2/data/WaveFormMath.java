/*
 * Holds the latest frames used for math computation and draws one computed math trace, for the
 * main or zoom view chosen at construction. parse records the draw modes (the zoom variants when
 * isZoom), replaces the frame list with lastFrames or lastFramesZoom and sets needcalc. Callers
 * read per-channel raw data, x positions, scale index and offset through the lookup methods,
 * compute a result and hand it back through createDrawthing. paintWaveforms then renders that
 * polygon the same way as the main traces, taking centre and vertical rate from the zoom flag of
 * the screen context.
 */
package owon.vds.model.comm.wf2.data;

import instr.context.scope.IScope;
import instr.context.scope.data.CPolygon;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import owon.vds.uibase.draw.PKDetectDrawUtil;
import owon.vds.uibase.draw.PeakDetect;
import owon.vds.uibase.draw.ScreenContext;

public class WaveFormMath {

	private IScope scope;
	private IWaveformPackage wfpack;

	/**
	 * Starts empty, so every lookup returns its default value until the first parse.
	 */
	private List<WaveformData> list = new ArrayList<>();

	private IWaveformPackage.SamplesDrawMode mode_of_samples_draw;
	private IWaveformPackage.FrameUpdateMode mode_of_update_draw;

	/**
	 * parse sets this to true; nothing in this class resets it.
	 */
	public boolean needcalc = false;

	private CPolygon polygon;

	private boolean isZoom;

	public WaveFormMath(boolean isZoom) {
		this.isZoom = isZoom;
	}

	public void parse(IWaveformPackage wfpack, IScope scope) {
		this.wfpack = wfpack;
		this.scope = scope;
		if (isZoom) {
			mode_of_samples_draw = wfpack.getModeOfSampleDrawZoom();
			mode_of_update_draw = wfpack.getModeOfFrameUpdateZoom();
		} else {
			mode_of_samples_draw = wfpack.getModeOfSampleDraw();
			mode_of_update_draw = wfpack.getModeOfFrameUpdate();
		}
		receiveWaveData();
		// 待计算标志
		this.needcalc = true;
	}

	public void receiveWaveData() {
		if (isZoom) {
			this.list = wfpack.lastFramesZoom();
		} else {
			this.list = wfpack.lastFrames();
		}
	}

	/**
	 * Each lookup scans in list order and uses the first entry for the channel. A missing channel
	 * yields null here, null for x positions, -1 for the scale index and 0 for the offset.
	 */
	public int[] getDataBuffer(int ch) {
		int[] databuf = null;
		for (int i = 0; i < list.size(); i++) {
			WaveformData wfd = list.get(i);
			if (ch == wfd.channel) {
				databuf = wfd.getDataWithoutOffsetIn8bitForCompute();
				break;
			}
		}
		return databuf;
	}
	
	public int[] getXpointsBuffer(int ch) {
		int[] xpoints = null;
		for (int i = 0; i < list.size(); i++) {
			WaveformData wfd = list.get(i);
			if (ch == wfd.channel) {
				xpoints = wfd.xpoints;
				break;
			}
		}
		return xpoints;
	}

	public int getVoltbaseIndex(int ch) {

		int vb = -1;
		for (int i = 0; i < list.size(); i++) {
			WaveformData wfd = list.get(i);
			if (ch == wfd.channel) {
				vb = wfd.before_stop_scale_index;
				break;
			}
		}
		return vb;
	}

	/**
	 * A default of 0 cannot be told apart from a real offset of 0.
	 */
	public int getOffset(int ch) {

		int pos = 0;
		for (int i = 0; i < list.size(); i++) {
			WaveformData wfd = list.get(i);
			if (ch == wfd.channel) {
				pos = wfd.before_stop_offset;
				break;
			}
		}
		return pos;
	}

	/**
	 * draw ignores the channel argument. The polygon must already have been set through
	 * createDrawthing.
	 */
	public void paintWaveforms(Graphics2D g2d, ScreenContext pc, Rectangle r) {
		int channel = 0;
		draw(polygon, channel, g2d, pc, r);
	}

	/**
	 * pixbuf must be array-backed, or array() throws. The point count comes from xpointsbuf, so
	 * the pixel array must be at least that long.
	 */
	public void createDrawthing(int[] xpointsbuf, IntBuffer pixbuf) {
		polygon = new CPolygon(xpointsbuf, pixbuf.array(), xpointsbuf.length);
	}

	private void draw(CPolygon polygon, int channel, Graphics2D g2d, ScreenContext pc, Rectangle r) {

		int xoffset = r.x;
		int yoffset = r.y;
		int hcenter;
		double vrate;
		// The zoom view uses its own centre line and the math-specific vertical rate.
		if (pc.onZoomView) {
			hcenter = pc.getHcenterZoom();
			vrate = pc.getVrateMathZoom();
		} else {
			hcenter = pc.getHcenterMain();
			vrate = pc.getVrateMathMain();
		}
		boolean linelink = pc.linelink;

		// Draw modes behave as in the main trace: connected or dotted for Real and Zip, always
		// dotted for Gap and PK_Gap, and peak-detect for PK.
		switch (mode_of_samples_draw) {
		case Real:
		case Zip:
			// 偏移 + 显示
			CPolygon path = getPolygon(polygon, xoffset, hcenter, vrate, yoffset, yoffset + r.height);
			if (linelink) {
				g2d.drawPolyline(path.xpoints, path.ypoints, path.npoints);
			} else {
				for (int i = 0; i < path.npoints; i++) {
					g2d.drawLine(path.xpoints[i], path.ypoints[i], path.xpoints[i], path.ypoints[i]);
				}
			}
			break;
		case Gap:
		case PK_Gap:
			path = getPolygon(polygon, xoffset, hcenter, vrate, yoffset, yoffset + r.height);
			for (int i = 0; i < path.npoints; i++) {
				g2d.drawLine(path.xpoints[i], path.ypoints[i], path.xpoints[i], path.ypoints[i]);
			}
			break;
		case PK:
			path = getPolygon(polygon, xoffset, hcenter, vrate, yoffset, yoffset + r.height);
			int xb = xoffset;
			int yb = yoffset;
			int[] xpoints = path.xpoints;
			int[] ypoints = path.ypoints;
			int npoints = path.npoints;
			if (npoints < 2) {
				break;
			}
			if (mode_of_update_draw == IWaveformPackage.FrameUpdateMode.Roll) {
				// Roll mode right-aligns the trace, e.g. width 600 with 200 points starts it at x
				// + 400.
				xb = xoffset + r.width - path.npoints;
			}
			// Peak-detect rendering is used only for consecutive x positions, e.g. first 10, last
			// 109 and 100 points.
			if (xpoints[npoints - 1] - xpoints[0] + 1 == npoints) {
				PeakDetect pk_detect_type = PeakDetect.PK_DETECT_TYPE_1K_MINMAX_2PIX;
				PKDetectDrawUtil.paint_pkdetect(g2d, xpoints, ypoints, npoints, xb, yb, r.height, pk_detect_type,
						linelink);
			} else {
				if (linelink) {
					g2d.drawPolyline(path.xpoints, path.ypoints, path.npoints);
				} else {
					for (int i = 0; i < path.npoints; i++) {
						g2d.drawLine(path.xpoints[i], path.ypoints[i], path.xpoints[i], path.ypoints[i]);
					}
				}
			}
		}

	}

	/**
	 * 偏移 + 显示
	 */
	private CPolygon getPolygon(CPolygon polygon, int xoffset, int hcenter, double vrate, int yoffset, int height) {
		int[] xpoints, ypoints;
		int[] xp = polygon.xpoints;
		int[] yp = polygon.ypoints;
		// Copies keep the caller's buffers unchanged when the trace is offset and scaled.
		xpoints = Arrays.copyOf(xp, xp.length);
		ypoints = Arrays.copyOf(yp, yp.length);
		int npoints = polygon.npoints;
		IntStream.range(0, npoints).forEach(i -> {
			xpoints[i] += xoffset;
			int y = ypoints[i];
			// Maps a math sample to a row, e.g. hcenter 250, vrate 0.5 and y -40 give 270. The
			// result is clamped to [yoffset, yoffset + r.height].
			y = hcenter - (int) (y * vrate);
			if (y < yoffset) {
				y = yoffset;
			}
			if (y > height) {
				y = height;
			}
			ypoints[i] = y;
		});
		return new CPolygon(xpoints, ypoints, npoints);
	}

	/**
	 * Each polygon() call builds a new CPolygon from the frame's x positions and draw data.
	 */
	DrawThing createDrawThing(WaveformData wfd, IScope scope) {
		return new DrawThing() {
			@Override
			public int channel() {
				return wfd.channel;
			}

			@Override
			public CPolygon polygon() {
				return new CPolygon(wfd.xpoints, wfd.getDataWithOffsetIn8bitForDraw(), wfd.xpoints.length);
			}

		};
	}

}
