/*
 * Paints the main view of the chart screen as a Decorate and serves as the AreaImageHelper of its
 * persistent display. adjustView comes before paintView: it keeps the screen context, works out
 * the draw size from the bound and the chart insets, and sizes the background, the waveforms and
 * the persistence. paintView scales the graphics to the screen, then paints in order: background,
 * channel traces (through the persistence buffer or directly), math, reference and decode traces,
 * labels and marks. Each later layer therefore lies over the earlier ones.
 */
package owon.vds.mvp.view.chart;

import instr.context.scope.IScope;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import owon.vds.base.aspect.AreaImageHelper;
import owon.vds.base.util.bean.PointLocation;
import owon.vds.engine.Engine_DH;
import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.dpo.PersistentDisplay;
import owon.vds.extension.dpo.PersistentPropertyChangeListener;
import owon.vds.extension.math.CompositeWaveForm;
import owon.vds.model.comm.wf.ChartScreenSelectModel;
import owon.vds.model.comm.wf2.data.WaveFormMain;
import owon.vds.mvp.ui.TriggerLevelDelegate;
import owon.vds.mvp.ui.ViewZoom;
import owon.vds.mvp.view.trigger.PaintChannelTrgLabelContext;
import owon.vds.uibase.aspect.Decorate;
import owon.vds.uibase.bean.LocRectangle;
import owon.vds.uibase.draw.Background;
import owon.vds.uibase.draw.LineUtil;
import owon.vds.uibase.draw.ScreenContext;

/**
 * The main view of the chart: grid, the traces of the channels (or their persistence), math, reference and decode
 * traces, the channel, horizontal trigger and trigger level marks, the decode threshold line, the cursors and the
 * part the zoom view magnifies. Painted in unscaled chart pixels, scaled by Engine_DH.xRate/yRate.
 */
public class ViewMain implements Decorate, AreaImageHelper {
	private ExtensionGroup_CM cm;
	private Engine_DH dh;
	private IScope scope;
	private Engine_WFM wfm;
	private ChartScreenSelectModel cssm;
	private TriggerLevelDelegate tld;
	private PersistentDisplay pd;
	private Decorate wfmd;
	private Background bg;
	/**
	 * One colour per channel, in the order of the scope's channel list; read once here and handed
	 * to the screen context on each paint.
	 */
	private List<Color> colors = new ArrayList<>();
	private LocRectangle lr = new LocRectangle();
	private PointLocation drawsz = new PointLocation();
	/**
	 * The context of the last adjustView, null before the first one; the background reads it to
	 * pick the tick length.
	 */
	private ScreenContext lastContext;

	public ViewMain(ExtensionGroup_CM cm, Engine_DH dh, ChartScreenSelectModel cssm) {
		this.cm = cm;
		this.dh = dh;
		this.cssm = cssm;
		scope = dh.getScope();
		wfm = dh.getWaveFormManager();
		scope.getScopeChannels().getChannels()
				.forEach(ch -> colors.add(WaveFormMain.getChannelRGB(ch.getNumber()).getColor()));
		// The same waveform decorate is painted directly or is handed to the persistent display
		// built below.
		wfmd = new Decorate() {
			@Override
			public void adjustView(ScreenContext pc, Rectangle r) {
				wfm.adjustView(pc, r);
				cm.getCompositeWaveForm().adjustView(pc, r);
			}

			@Override
			public void paintView(Graphics2D g2d, ScreenContext pc, Rectangle r) {
				cm.getWaveFormModel().getWaveFormMain().paintWaveforms(g2d, pc, r);
			}
		};
		pd = new PersistentDisplay(dh.getRuntime(), this, wfmd, cm.paintContext, cm.displayControl);
		cm.pcs.addPropertyChangeListener(new PersistentPropertyChangeListener(cm, pd));
		bg = new Background() {
			@Override
			public void adjustView(Rectangle rect, boolean isScreenMode_3) {
				super.adjustView(rect, isScreenMode_3);
				// ticks of 1/5 division: 50, 25 or (beside the zoom view) 10 pixels per division
				if (lastContext != null && lastContext.isScreenModeZoom())
					setYunitlen(2);
			}
		};
		tld = new TriggerLevelDelegate(scope.getScopeTrigger(), scope, cm);
	}

	public TriggerLevelDelegate getTriggerLevelDelegate() {
		return tld;
	}

	public PersistentDisplay getPersistentDisplay() {
		return pd;
	}

	@Override
	public void adjustView(ScreenContext pc, Rectangle bound) {
		lastContext = pc;
		Insets its = pc.getChartInsets();
		// For example, a 500 by 400 bound with insets of left 20 and top 10 gives 520 by 410, the
		// area the persistence image covers from the origin.
		drawsz.x = bound.width + its.left;
		drawsz.y = bound.height + its.top;
		pc.linelink = cm.displayControl.linelink;
		bg.adjustView(bound, pc.isScreenMode_3());
		wfmd.adjustView(pc, bound);
		pd.adjustView(pc, bound);
	}

	@Override
	public void paintView(Graphics2D g2d, ScreenContext sc, Rectangle r) {
		sc.onZoomView = false;
		// Everything after this is drawn in unscaled chart pixels; the scale stays on the graphics
		// when the method returns.
		g2d.scale(Engine_DH.xRate, Engine_DH.yRate);
		sc.linelink = cm.displayControl.linelink;
		sc.colors = colors;
		bg.paintView(g2d, sc);
		if (pd.isUseCanvasBuffer()) {
			pd.paintView(g2d, sc, new Rectangle(0, 0, drawsz.x, drawsz.y));
		} else {
			wfmd.paintView(g2d, sc, r);
		}
		cm.getCompositeWaveForm().paintView(g2d, sc, r);
		cm.getReferenceWaveModel().paintView(g2d, sc, r);
		cm.getDecodeModel().paintView(g2d, sc, r);
		paintLabels(g2d, sc, r);
		paintMarks(g2d, r);
	}

	protected void paintLabels(Graphics2D g2d, ScreenContext pc, Rectangle r) {
		int x0 = r.x, y0 = r.y, x1 = r.x + r.width, y1 = r.y + r.height;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (!dh.isHorTrgPosFrozen()) {
			// For example, r.x 20, width 500 and offset 30 put the mark at 20 + 250 - 30 = 240;
			// the mark is left out while the position is frozen.
			int x = x0 + (r.width >> 1) - scope.getScopeAcquisition().getOffset();
			g2d.setColor(Color.red);
			LineUtil.paintHorTrg(x, y0, x0, x1, g2d);
			LineUtil.paintHorTrgDetail(x, y0, r, g2d, scope.getScopeRepresenter().getHorizontalTriggerLabel(),
					cssm.isOnShowHtpDetail());
		}
		lr.set(x0, x1, y0, y1);
		CompositeWaveForm cwf = cm.getCompositeWaveForm();
		int sidx = cssm.getScreenSelectWFidx();
		// The composite items are painted before and after the channel info, with the last flag
		// true only when the math trace is the selected one.
		cwf.paintItem(g2d, pc, r, cm, false);
		wfm.paintWaveFormInfo(g2d, pc, r, lr, cssm);
		cwf.paintItem(g2d, pc, r, cm, sidx == ChartScreenSelectModel.MATH_WF_IDX);

		tld.paintTrgLabel(cm, wfm, new PaintChannelTrgLabelContext(g2d, pc, lr, cssm));
		cm.getDecodeAssist().paintItem(g2d, pc, r);
		// Antialiasing is switched back off for whatever paints after the labels.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	protected void paintMarks(Graphics2D g2d, Rectangle r) {
		g2d.setColor(Color.PINK);
		cm.mcctr.drawMarkCursor(g2d, r);
		cm.getZoomAssctr().drawZoomArea(g2d, r);
	}

	@Override
	public PointLocation getDrawSize() {
		return drawsz;
	}

	@Override
	public void resetARGBBufferImage(BufferedImage img) {
		ViewZoom.fillBackground(img, img.getWidth(), img.getHeight());
	}

	@Override
	public BufferedImage createARGBScreenBufferedImage() {
		// At least 1 by 1, since BufferedImage rejects a zero size, which drawsz may have before
		// the first adjustView.
		return new BufferedImage(Math.max(1, drawsz.x), Math.max(1, drawsz.y), BufferedImage.TYPE_INT_ARGB);
	}

	/** clears the persistence while new traces come. */
	public void rebuffer() {
		// Only a runtime persistence with a canvas buffer is reset; otherwise nothing happens.
		if (pd.isUseCanvasBuffer() && pd.isRuntime())
			pd.resetPersistBufferImage();
	}
}
