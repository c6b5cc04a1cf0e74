package owon.vds.mvp.ui;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeChannels;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.VoltsensableTrigger;
import instr.context.scope.trg.bean.TrgCheckType;

import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.aspect.TrgLevelCheckHandler;
import owon.vds.mvp.view.trigger.PaintChannelTrgLabelContext;
import owon.vds.uibase.draw.ScreenContext;

/**
 * The trigger levels on the chart: picks the delegate of the current trigger of each triggered channel (voltage
 * level, slope thresholds, none for video), paints their marks, finds the mark the user pressed and moves it.
 */
public class TriggerLevelDelegate {
	/** how far (chart pixels) from a mark a press still takes it. */
	public static final int CHECK_RANGE = 6;

	private IScopeTrigger trg;
	private IScope scope;
	private ExtensionGroup_CM cm;
	private VoltsensableTrgDelegate[] vtds;
	private SlopeTrgDelegate[] stds;
	private VideoTrgDelegate[] vds;

	/** the channel whose level is drawn as a line while it is adjusted, -1 none. */
	private volatile int lineChannel = -1;
	/** the level type found by the last check. */
	private TrgCheckType checkedType = TrgCheckType.NotOver;

	public TriggerLevelDelegate(IScopeTrigger trg, IScope scope, ExtensionGroup_CM cm) {
		this.trg = trg;
		this.scope = scope;
		this.cm = cm;
		// There is one delegate of each kind per channel, created once and reused. getTrgDelegate
		// reloads the current trigger into it on every call.
		int n = scope.getChannelsNumber();
		vtds = new VoltsensableTrgDelegate[n];
		stds = new SlopeTrgDelegate[n];
		vds = new VideoTrgDelegate[n];
		for (int i = 0; i < n; i++) {
			vtds[i] = new VoltsensableTrgDelegate();
			stds[i] = new SlopeTrgDelegate();
			vds[i] = new VideoTrgDelegate();
		}
	}

	/** @return the trigger set of the channel (null when the channel is not a trigger source) */
	public ITriggerSet getTriggerSet(int channel) {
		if (channel < 0 || channel >= vtds.length)
			return null;
		return trg.getTriggerSetOrNull(channel);
	}

	/** @return the delegate of the current trigger of the channel, null when the channel has none */
	public TrgDelegate getTrgDelegate(int channel) {
		ITriggerSet ts = getTriggerSet(channel);
		if (ts == null || ts.getTrigger() == null)
			return null;
		// The order of these checks decides the kind: voltage level first, then slope, then video.
		// The first one that applies wins.
		if (ts.isVoltsenseSupport()) {
			vtds[channel].setVoltsensableTrigger((VoltsensableTrigger) ts.getTrigger());
			return vtds[channel];
		}
		if (ts.isCurrentTrigger_Slope()) {
			stds[channel].setSlopeTrigger(ts.getSlope());
			return stds[channel];
		}
		if (ts.isCurrentTrigger_Video()) {
			vds[channel].setVideoTrigger(ts.getVideo());
			return vds[channel];
		}
		return null;
	}

	/** whether the levels are shown: not while the trigger level makes no sense (FFT, slow move). */
	private boolean isLevelShown() {
		return !cm.isTrgLevelDisable();
	}

	public void setLineChannel(int channel) {
		lineChannel = channel;
	}


	/** paints the level marks of every displayed channel that is a trigger source. */
	public void paintTrgLabel(ExtensionGroup_CM cm, Engine_WFM wfm, PaintChannelTrgLabelContext ctx) {
		if (!isLevelShown())
			return;
		IScopeChannels chs = wfm.getWaveFormInfoControl();
		for (int i = 0; i < vtds.length; i++) {
			IScopeChannel ci = chs.get(i);
			if (!ci.isDisplay())
				continue;
			TrgDelegate d = getTrgDelegate(i);
			if (d == null)
				continue;
			ctx.ci = ci;
			// The level is drawn as a line only on the channel being adjusted, and only while the
			// select model asks for lines.
			ctx.lineLevel = ctx.cssm.shouldLine() && lineChannel == i;
			d.paintChannelTrgLabel(ctx);
		}
	}

	/**
	 * finds the level mark around the height y (chart pixels) of the main or zoom view.
	 * 
	 * @return the channel of the level found, -1 for none
	 */
	public int checkTrgLevel(int y, ScreenContext pc, boolean zoomView) {
		if (!isLevelShown())
			return -1;
		// The zoom view maps levels with its own centre and rate, so the same level sits at a
		// different height there.
		Checker ch = new Checker(y, zoomView ? pc.getHcenterZoom() : pc.getHcenterMain(),
				zoomView ? pc.getVrateZoom() : pc.getVrateMain());
		// Channels are tried in index order, and the first displayed channel whose mark is hit
		// wins. checkedType records which level of that trigger was hit (e.g. an upper or lower
		// slope threshold), for handleIncr.
		for (int i = 0; i < vtds.length; i++) {
			if (!scope.getScopeChannels().get(i).isDisplay())
				continue;
			TrgDelegate d = getTrgDelegate(i);
			if (d != null && d.doCheckTrgLevel(ch)) {
				checkedType = ch.found;
				return i;
			}
		}
		return -1;
	}

	/**
	 * moves the level found last on the channel by del (25 per division) and sends it to the scope.
	 * 
	 * @return whether the level changed
	 */
	public boolean handleIncr(int channel, int del) {
		TrgDelegate d = getTrgDelegate(channel);
		// The move applies to the level type found by the last checkTrgLevel, so a check has to
		// come before the moves.
		if (d == null || !d.handleIncr(del, checkedType))
			return false;
		ITriggerSet ts = getTriggerSet(channel);
		IScopeChannel ci = scope.getScopeChannels().get(channel);
		String fire;
		if (ts.isVoltsenseSupport()) {
			trg.doSubmitVoltsense(ci, (VoltsensableTrigger) ts.getTrigger());
			fire = TrgCheckType.VoltsenseOver.fireItem;
		} else {
			trg.doSubmitUpper_Lower(ci, ts.getSlope());
			fire = TrgCheckType.UppOver.fireItem;
		}
		// The old value is -1 and the channel is never negative here, so the two always differ and
		// PropertyChangeSupport always fires. The property name tells listeners which kind of
		// level changed.
		scope.getPropertyChangeSupport().firePropertyChange(fire, -1, channel);
		return true;
	}

	/** hit test of a level against the pressed height. */
	static class Checker implements TrgLevelCheckHandler {
		final int y, hcenter;
		final double vrate;
		TrgCheckType found = TrgCheckType.NotOver;

		Checker(int y, int hcenter, double vrate) {
			this.y = y;
			this.hcenter = hcenter;
			this.vrate = vrate;
		}

		boolean near(int level) {
			// Chart y grows downward, so a higher level is drawn higher up. For example, hcenter
			// 250, vrate 1.0 and level 50 give y 200, and a press at y 194..206 takes it.
			int ly = hcenter - (int) (level * vrate);
			return Math.abs(ly - y) <= CHECK_RANGE;
		}

		@Override
		public boolean checkAroundTrgAndHandle(int level, TrgCheckType type, TrgCheckType notType) {
			boolean b = near(level);
			// A miss records notType, so it overwrites what an earlier hit on the same checker
			// set. The OnTrue variant leaves found unchanged on a miss.
			found = b ? type : notType;
			return b;
		}

		@Override
		public boolean checkAroundTrgAndHandleOnTrue(int level, TrgCheckType type) {
			if (!near(level))
				return false;
			found = type;
			return true;
		}
	}
}
