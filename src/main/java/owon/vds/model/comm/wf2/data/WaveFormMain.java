/*
 * Turns the main-window channel traces of each package into drawable polygons and paints them.
 * parse records the package's sample draw mode and frame update mode, then builds one DrawThing
 * per frame and channel from extractMain. paintWaveforms walks that list, skips channels outside
 * the scope's channel count, picks a fixed colour per channel and maps raw y samples to screen
 * rows. The draw mode then selects connected lines, single-pixel dots or peak-detect rendering.
 */
package owon.vds.model.comm.wf2.data;

import instr.context.scope.IScope;
import instr.context.scope.data.CPolygon;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import owon.vds.base.util.bean.RGB;
import owon.vds.uibase.draw.PKDetectDrawUtil;
import owon.vds.uibase.draw.PeakDetect;
import owon.vds.uibase.draw.ScreenContext;

public class WaveFormMain {

	/**
	 * One colour per channel index 0 to 3; getChannelRGB throws ArrayIndexOutOfBoundsException for
	 * any other index.
	 */
	private static RGB[] rgbs = new RGB[4];

	private List<DrawThing> wp;
	private IScope scope;
	private IWaveformPackage.SamplesDrawMode mode_of_samples_draw;
	private IWaveformPackage.FrameUpdateMode mode_of_update_draw;
	private IWaveformPackage wfpack;

	static {
		int i = 0;
		rgbs[i++] = new RGB("FF0000");
		rgbs[i++] = new RGB("FFFF00");
		rgbs[i++] = new RGB("66CCFF");
		rgbs[i] = new RGB("CC00FF");
	}

	public void parse(IWaveformPackage wfpack, IScope scope) {
		this.wfpack = wfpack;
		this.scope = scope;
		mode_of_samples_draw = wfpack.getModeOfSampleDraw();
		mode_of_update_draw = wfpack.getModeOfFrameUpdate();

		// Each DrawThing builds its polygon from the WaveformData at paint time, not here.
		wp = getWaveformDataList(wfpack).stream().map(wfd -> createDrawThing(wfd, scope)).collect(Collectors.toList());

	}

	public List<WaveformData> getWaveformDataList(IWaveformPackage wfpack) {
		List<WaveformData> list = new ArrayList<>();
		int countOfFrames = wfpack.countOfFrames();
		int countOfChannels = wfpack.countOfChannels();
		IntStream.range(0, countOfFrames).forEach(frame -> {
			IntStream.range(0, countOfChannels).forEach(channel_in_sequence -> {
				WaveformData wfd = wfpack.extractMain(frame, channel_in_sequence);
				list.add(wfd);
			});
		});
		return list;
	}

	public static RGB getChannelRGB(int wfidx) {
		return rgbs[wfidx];
	}

	/**
	 * This reads the scope stored by parse, so it must run after parse.
	 */
	public boolean testChannelNumber(int channel) {
		return channel >= 0 && channel < scope.getChannelsNumber();
	}

	/* 波形缓冲,路径(y坐标)使用原始数据，画图时转换 */
	
	public void paintWaveforms(Graphics2D g2d, ScreenContext pc, Rectangle r) {
		// Nothing is drawn before the first parse.
		if (wp == null) {
			return;
		}
		wp.stream().forEach(next -> {
			int channel = next.channel();
			CPolygon polygon = next.polygon();
			draw(polygon, channel, g2d, pc, r);
		});
	}

	private void draw(CPolygon polygon, int channel, Graphics2D g2d, ScreenContext pc, Rectangle r) {
		if (!testChannelNumber(channel)) {
			return;
		}
		// The channel check just above keeps this array lookup in range for the scope's channel
		// count.
		g2d.setColor(getChannelRGB(channel).getColor());
		int xoffset = r.x;
		int yoffset = r.y;
		int hcenter = pc.getHcenterMain();
		boolean linelink = pc.linelink;
		double vrate = pc.getVrateMain();
		switch (mode_of_samples_draw) {
		case Real:
		case Zip:
		    // 偏移 + 显示
		    CPolygon path = getPolygon(polygon, xoffset, hcenter, vrate, yoffset, yoffset + r.height);
		    if (linelink) {
		        g2d.drawPolyline(path.xpoints, path.ypoints, path.npoints);
		    } else {
		        for (int i = 0; i < path.npoints; i++) {
		            // A line whose start and end are the same point draws a single pixel.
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
		    // Peak-detect drawing needs at least two points; otherwise nothing is drawn.
		    if (npoints < 2) {
		        break;
		    }
		    // In Roll mode the trace is right-aligned, e.g. width 600 with 200 points starts it at
		    // x + 400.
		    if (mode_of_update_draw == IWaveformPackage.FrameUpdateMode.Roll) {
		        xb = xoffset + r.width - path.npoints;
		    }
		    // Peak-detect rendering is used only when the x positions are consecutive, e.g. first
		    // 10, last 109 and 100 points. Sparser x values fall back to plain lines or dots.
		    if (xpoints[npoints - 1] - xpoints[0] + 1 == npoints) {
		        PeakDetect pk_detect_type = PeakDetect.PK_DETECT_TYPE_1K_MINMAX_2PIX;
		        PKDetectDrawUtil.paint_pkdetect(g2d, xpoints, ypoints, npoints, xb, yb, r.height,
		                pk_detect_type, linelink);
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
		// Working on copies leaves the source arrays of the WaveformData unchanged across
		// repaints.
		xpoints = Arrays.copyOf(xp, xp.length);
		ypoints = Arrays.copyOf(yp, yp.length);
		int npoints = polygon.npoints;
		IntStream.range(0, npoints).forEach(i -> {
			xpoints[i] += xoffset;
			int y = ypoints[i];
			// Raw samples rise upward from hcenter, e.g. hcenter 250, vrate 2 and y 30 give row
			// 190. The int cast truncates toward zero, and rows are clamped to [yoffset, yoffset +
			// r.height].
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
	 * Each polygon() call builds a new CPolygon whose point count is the length of the x array.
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
