package owon.vds.mvp.view.info;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.AbsTrigger;
import instr.context.scope.trg.ITriggerSet;

import java.util.List;

import owon.vds.engine.Engine_DH;
import owon.vds.extension.Platform;
import owon.vds.mvp.page.channel.ChannelPage;
import owon.vds.mvp.pane.dock.DefaultDockControl;
import owon.vds.mvp.view.trg.TriggerInfoProvider;
import owon.vds.mvp.view.trg.TriggerInfoProviders;
import owon.vds.uibase.aspect.Paintable;

/**
 * The information bar under the chart: each displayed channel's coupling and volts per division, the timebase and
 * horizontal trigger position, sample rate and record length, and the trigger (source, type, level, sweep). The
 * view is repainted whenever one of these changes.
 */
public class InfoPresenter {
	private static final String[] SWEEPS = { "Auto", "Normal", "Single" };

	private Engine_DH dh;
	private IScope scope;
	private Paintable view;

	public InfoPresenter(Engine_DH dh) {
		this.dh = dh;
		this.scope = dh.getScope();
		scope.subscribeChannelChanged(e -> refresh());
		scope.subscribeAcquisitionChanged(e -> refresh());
		scope.subscribeTriggerChanged(e -> refresh());
		scope.getPropertyChangeSupport().addPropertyChangeListener(e -> {
			switch (e.getPropertyName()) {
			case "SampleRateChange":
			case "deepMemoryMaxChanged":
			case "onTimebaseUpdated":
			case "UPDATE_CHLVOLT":
			case "UpdateVoltsense":
			case "UPDATE_EXT_LEVEL":
			case "onHTPChanged":
			case "FFT_ON":
			case "FFT_OFF":
				refresh();
				break;
			default:
				break;
			}
		});
	}

	public void setView(Paintable view) {
		this.view = view;
	}

	private void refresh() {
		Paintable v = view;
		if (v != null)
			v.re_paint();
	}

	public Engine_DH getDataHouse() {
		return dh;
	}

	public List<IScopeChannel> getChannels() {
		return scope.getScopeChannels().getChannels();
	}

	/** @return coupling and volts per division of the channel, as "DC 500mV" */
	public String getChannelText(IScopeChannel ci) {
		return ci.getCoupling().name() + " " + ci.getVoltScaleString(ci.getScaleIndex());
	}

	/**
	 * selects the channel and opens the channel page for it, as the value pane opens the measure page; when the
	 * page already shows another channel, it only follows the selection and stays open
	 */
	public void openDockChannel(int chl) {
		DefaultDockControl dc = (DefaultDockControl) Platform.getControlManager().getDockControl();
		boolean shown = dc.isDockVisible() && ChannelPage.Name.equals(dc.getContentPane().getCurrentContentID());
		if (dh.getWaveFormManager().setSelectedWaveForm(chl) && shown)
			return;
		dc.dockDialogQuickOpenHide(ChannelPage.Name);
	}

	/** @return "M" and the timebase */
	public String getTimebaseText() {
		return "M " + scope.getScopeRepresenter().getTimebaseLabel();
	}

	/** @return "H" and the horizontal trigger position as time */
	public String getHorTrgText() {
		return "H " + scope.getScopeRepresenter().getHorizontalTriggerLabel();
	}

	/** @return the sample rate and the record length */
	public String getSampleText() {
		return scope.getScopeRepresenter().getCurrentSampleRate_Text() + " "
				+ scope.getScopeRepresenter().getDeepLabel();
	}

	private IScopeTrigger getTrigger() {
		return scope.getScopeTrigger();
	}

	public ITriggerSet getTriggerSet() {
		return getTrigger().getSingleTriggerSet();
	}

	/** @return the source of the trigger: a channel number from 0, or -1 for EXT */
	public int getTriggerChannel() {
		IScopeTrigger t = getTrigger();
		int ch = t.getSingleTrgChannel();
		return t.isExtTrg(ch) || ch >= scope.getChannelsNumber() ? -1 : ch;
	}

	/** @return the icon and the text of the current trigger type */
	public TriggerInfoProvider getTriggerInfo() {
		return TriggerInfoProviders.of(getTriggerSet());
	}

	/** @return source, level and sweep of the trigger, as "CH1 120mV Auto" */
	public String getTriggerText() {
		IScopeTrigger t = getTrigger();
		ITriggerSet ts = getTriggerSet();
		int ch = getTriggerChannel();
		StringBuilder sb = new StringBuilder();
		if (ch < 0) {
			sb.append(ts.getTextExt());
		} else {
			IScopeChannel ci = scope.getScopeChannels().get(ch);
			sb.append(ci.getName());
			AbsTrigger at = ts.getTrigger();
			String level = at == null ? null : at.getLabelText(ci);
			if (level != null && !level.isEmpty())
				sb.append(' ').append(level);
		}
		if (!t.isSingleTrg())
			sb.append(" ALT");
		else {
			int sw = t.getSweep();
			if (sw >= 0 && sw < SWEEPS.length)
				sb.append(' ').append(SWEEPS[sw]);
		}
		return sb.toString();
	}
}
