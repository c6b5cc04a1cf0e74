package owon.vds.extension.marker;

import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeChannel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import owon.vds.base.util.Pref;
import owon.vds.base.util.format.UnitConversionUtil;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionContract;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.aspect.UIContract;
import owon.vds.mvp.page.marker.MarkerDomain;
import owon.vds.mvp.page.marker.MarkerPresenter;
import owon.vds.uibase.GDefine;

/**
 * Time domain cursors of the main and zoom views: Axis.X gives the time
 * difference and its inverse, Axis.Y the voltages of the selected channel.
 * Frequency domain cursors belong to the FFT view (FFTCursorControl).
 */
public class MarkCursorControl extends CursorSet implements ExtensionContract.ExtMVP, MarkerPresenter {
	/** horizontal data pixels of a chart, vertical 8-bit points of a chart. */
	private static final int DATA_WIDTH = GDefine.AREA_WIDTH, DATA_HEIGHT = GDefine.HalfAREA_PIXEL_HEIGHT * 2;

	private ExtensionGroup_CM cm;
	private Engine_DH dh;
	private UIContract.UIContext vc;
	private int selectedChannel;
	/** values for the view being drawn. */
	private boolean zoomView;

	public MarkCursorControl(ExtensionGroup_CM cm) {
		super("Marker.Time");
		this.cm = cm;
	}

	@Override
	public void onLoad(Pref p, Engine_DH engine, boolean factory) {
		dh = engine;
		load(p, factory);
		selectedChannel = factory ? 0 : Math.max(0, p.loadInt("Marker.Time.channel"));
		if (selectedChannel >= cm.getAllChannelsNumber()) {
			selectedChannel = 0;
		}
	}

	@Override
	public void onPersist(Pref p) {
		persist(p);
		p.persistInt("Marker.Time.channel", selectedChannel);
	}

	@Override
	public void onBindUI(UIContract.UIContext vc, Engine_DH engine) {
		this.vc = vc;
	}

	@Override
	public void setOn(MarkerDomain md, Axis axis, boolean on) {
		if (md == MarkerDomain.FrequencyDomain) {
			cm.fftctr.setOn(axis, on);
		} else {
			setOn(axis, on);
		}
		cm.pcs.firePropertyChange("REPAINT_CHARTSCREEN", null, null);
	}

	@Override
	public boolean isOn(MarkerDomain md, Axis axis) {
		if (md == MarkerDomain.FrequencyDomain) {
			return cm.fftctr.isOn(axis);
		}
		return isOn(axis);
	}

	@Override
	public int getSelectedChannel() {
		return selectedChannel;
	}

	@Override
	public void setSelectedChannel(int channel) {
		selectedChannel = channel;
		cm.pcs.firePropertyChange("REPAINT_CHARTSCREEN", null, null);
	}

	/** draws the time domain cursors over a chart (main or zoom view, as the paint context says). */
	public void drawMarkCursor(Graphics2D g2d, Rectangle r) {
		zoomView = dh.paintContext.onZoomView;
		drawCursors(g2d, r, Color.PINK);
	}

	/** time between two cursors of Axis.X, in ms. */
	public double deltaTime_mS(double p0, double p1) {
		IScopeAcquisition acq = cm.getTimeControl();
		double pixelTime = zoomView ? acq.getPixelTimeZoom_mS() : acq.getPixelTime_mS();
		return Math.abs(p1 - p0) * DATA_WIDTH * pixelTime;
	}

	/** voltage of a cursor of Axis.Y for the selected channel, in mV from its baseline. */
	public double voltage_mV(double p) {
		IScopeChannel ch = cm.getScope().getScopeChannels().get(selectedChannel);
		double pts = (0.5 - p) * DATA_HEIGHT - ch.getOffset();
		return pts / GDefine.PIXELS_PER_DIV * ch.getVoltValue();
	}

	@Override
	protected String[] labels(Axis axis, double p0, double p1) {
		if (axis == Axis.X) {
			double dt = deltaTime_mS(p0, p1);
			String f = dt > 0 ? UnitConversionUtil.getSimplifiedFrequencyLabel_Hz(1000 / dt) : "?";
			return new String[] { "\u0394T: " + UnitConversionUtil.getSimplifiedTimebaseLabel_mS(dt), "1/\u0394T: " + f };
		}
		IScope scope = cm.getScope();
		IScopeChannel ch = scope.getScopeChannels().get(selectedChannel);
		double v0 = voltage_mV(p0), v1 = voltage_mV(p1);
		return new String[] { ch.getName() + " V1: " + ch.getValueLabelFor(v0), "V2: " + ch.getValueLabelFor(v1),
				"\u0394V: " + ch.getValueLabelFor(Math.abs(v1 - v0)) };
	}
}
