/*
 * Draws the playback view of a recorded waveform: a grid background with cross marks near its
 * corners, the recorded waveforms, a horizontal trigger marker and one label per channel. The
 * constructor takes the waveform record and data house from the extension group and builds one
 * colour per recorded channel from a fixed palette. adjustView works out the drawing size and
 * sizes the background and the inner waveform decorator. paintView scales the graphics, then
 * paints the background, the waveforms and the labels in that order, so the labels sit on top.
 * Both methods first copy the display control's linelink setting into the context.
 */
package owon.vds.mvp.view.record;

import instr.context.scope.IScope;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import owon.vds.base.util.bean.PointLocation;
import owon.vds.base.util.bean.RGB;
import owon.vds.engine.Engine_DH;
import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.comm.wf2.data.WaveFormRecord;
import owon.vds.uibase.bean.LocRectangle;
import owon.vds.uibase.draw.Background;
import owon.vds.uibase.draw.LineUtil;
import owon.vds.uibase.draw.ScreenContext;
import owon.vds.uibase.record.PlayContext;

/** 波形背景和波形的绘制**/
public class PlayWaveDecorate implements PlayDecorate {
	/**
	 * Palette indexed by channel number; with four entries, only channel indexes 0 to 3 have a
	 * colour.
	 */
	private static RGB rgbs[] = new RGB[4];
	static {
		int i = 0;
		rgbs[i++] = new RGB("FF0000");
		rgbs[i++] = new RGB("FFFF00");
		rgbs[i++] = new RGB("66CCFF");
		rgbs[i] = new RGB("CC00FF");
	}

	/**
	 * There is no range check, so an index outside 0..3 throws ArrayIndexOutOfBoundsException; the
	 * constructor loop fails this way if the record reports more than four channels.
	 */
	public static RGB getChannelRGB(int wfidx) {
		return rgbs[wfidx];
	}

	WFMDecorate wfmd = new WFMDecorate();
	private ExtensionGroup_CM cm;
	private Background bg;
	private Engine_WFM wfm;
	private Engine_DH dh;
	/**
	 * Holds one colour per record channel, in channel order; paintItem looks a colour up by
	 * channelHeader.number, so each header number must be below the channel count.
	 */
	private List<Color> colors = new ArrayList<>();

	private LocRectangle lr = new LocRectangle();
	private PointLocation drawsz = new PointLocation();
	private IScope scope;
	private WaveFormRecord wfrecord;

	public PlayWaveDecorate(ExtensionGroup_CM cm) {
		this.cm = cm;
		dh = cm.getDataHouse();
		wfrecord = cm.getWaveFormModel().getWaveFormRecord();
		for (int i = 0; i < wfrecord.getChannelNumber(); i++) {
			colors.add(getChannelRGB(i).getColor());
		}
		wfm = dh.getWaveFormManager();

		/** 背景：按屏幕模式调整垂直每格像素，并在网格四角附近绘制十字标记 */
		bg = new Background() {
			private int VpixPerDiv;

			@Override
			public void adjustView(Rectangle rect, boolean isScreenMode_3) {
				super.adjustView(rect, isScreenMode_3);
				// paintLines uses this value to place the crosses two divisions above and below
				// the centre.
				VpixPerDiv = isScreenMode_3 ? ScreenContext.MAIN_PIX_PER_DIV_3 : ScreenContext.MAIN_PIX_PER_DIV;
				setYunitlen(isScreenMode_3 ? 5 : 10);
			}

			/** <b>250个像素点为5格</b> */
			@Override
			protected void paintLines(Graphics2D g2d, Color co) {
				super.paintLines(g2d, co);

				final int hp = HPIX_PER_DIV * 5;
				// The crosses sit five horizontal and two vertical divisions from the centre; for
				// example, with 40 pixels per vertical division, vp is 80 and the crosses are 80
				// px above and below ycenter.
				final int vp = VpixPerDiv * 2;

				int px1 = xcenter - hp;
				int px2 = xcenter + hp;
				int py1 = ycenter - vp;
				int py2 = ycenter + vp;

				stampCross(g2d, px1, py1);
				stampCross(g2d, px2, py1);
				stampCross(g2d, px1, py2);
				stampCross(g2d, px2, py2);
			}

			private void stampCross(Graphics2D g2d, int origin_x, int origin_y) {
				// Each arm reaches 4 px either side of the origin, giving a 9-pixel plus sign.
				final int range = 4;
				g2d.drawLine(origin_x - range, origin_y, origin_x + range, origin_y);
				g2d.drawLine(origin_x, origin_y - range, origin_x, origin_y + range);
			}

		};
	}

	public List<Color> getColors() {
		return colors;
	}

	@Override
	public void adjustView(PlayContext pc, Rectangle bound) {
		Insets its = pc.getChartInsets();
		// Bound size plus the left and top insets gives the chart's far corner in panel
		// coordinates; for example, width 800 with a left inset of 30 gives x = 830.
		drawsz.x = bound.width + its.left;
		drawsz.y = bound.height + its.top;
		pc.linelink = cm.displayControl.linelink;
		// Always passes false, so here VpixPerDiv is MAIN_PIX_PER_DIV and the y unit length is 10.
		bg.adjustView(bound, false);

		wfmd.adjustView(pc, bound);

	}

	@Override
	public void paintView(Graphics2D g2d, PlayContext pc, Rectangle r) {
		// Scaling comes first so that everything below draws in fixed design coordinates and is
		// stretched to the panel by the rates PlayWavePane sets on resize.
		g2d.scale(pc.xRate, pc.yRate);
		pc.linelink = cm.displayControl.linelink;
		bg.paintView(g2d, pc);

		wfmd.paintView(g2d, pc, r);
		paintLabels(g2d, pc, r);
	}

	protected void paintLabels(Graphics2D g2d, PlayContext pc, Rectangle r) {
		Insets its = pc.getChartInsets();
		int x0 = its.left;
		int y0 = its.top;
		int rw = r.width;
		int rh = r.height;
		int y = y0;
		int x1 = x0 + rw;
		int y1 = y0 + rh;
		// The hint stays set on the shared Graphics2D, so the channel labels drawn afterwards are
		// antialiased too.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// 绘制模式的水平位置
		if (wfrecord.frameHeader.slow == 0) {// 正常模式采样
			int pos = (wfrecord.frameHeader.timeLevel);
			// Shifts the chart's horizontal centre left by timeLevel; for example, x0 = 30, width
			// 800 and timeLevel 100 give x = 30 + 400 - 100 = 330.
			int x = x0 + (rw >> 1) - pos;
			g2d.setColor(Color.red);
			LineUtil.paintHorTrg(x, y, x0, x1, g2d);
		}
		paintWaveFormInfo(g2d, pc, r);
	}

	private void paintWaveFormInfo(Graphics2D g2d, PlayContext pc, Rectangle r) {
		// With no channel headers, only the labels are skipped; the waveforms and the trigger
		// marker are still drawn.
		if (wfrecord.channelHeaderList == null) {
			return;
		}
		// 通道标尺
		wfrecord.channelHeaderList.stream().forEach(channelHeader -> {
			int offset = channelHeader.offset;
			// A positive offset moves the label up from the centre line; for example, centre 250,
			// offset 50 and vrate 0.5 give yb = 225.
			int yb = pc.getHcenter() - (int) (offset * pc.getVrate());
			paintItem(g2d, pc, r, yb, channelHeader.number);
		});

	}

	private void paintItem(Graphics2D g2d, PlayContext pc, Rectangle r, int yb, int chnum) {
		{
			g2d.setColor(colors.get(chnum));
			int y = r.y;
			int bottom = r.y + r.height;
			// The label text is 1-based, so channel 0 is shown as "1"; the rectangle's top and
			// bottom are passed as the vertical limits.
			LineUtil.paintChannelLabel(yb, y, bottom, g2d, String.valueOf(chnum + 1), 2, false);
		}
	}

	/**
	 * 绘制波形
	 **/
	class WFMDecorate implements PlayDecorate {
		@Override
		public void adjustView(PlayContext pc, Rectangle r) {
		}

		@Override
		public void paintView(Graphics2D g2d, PlayContext pc, Rectangle r) {
			// All waveform drawing is handed to the record itself; adjustView above does nothing.
			wfrecord.paintWaveforms(g2d, pc, r);
		}
	}

	/**
	 * Returns the same object that each adjustView call overwrites, not a snapshot.
	 */
	public PointLocation getDrawSize() {
		return drawsz;
	}

}
