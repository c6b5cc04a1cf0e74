/*
 * A single shared instance drives a tuning dialog with four tabbed pages: per-channel coarse gain,
 * zero compensation and zero amplitude, plus one full-scale value. onoffTune creates the instance
 * once from the scope's channel count. open then builds the dialog, listens on the given
 * PropertyChangeSupport and sends one combined query whose reply fills all four pages. Tab
 * selection keeps cmdt and tid in step, and apply, applyItem and spinstore act on that page. An
 * "UPDATE_TUNE" property event repeats the query.
 */
package owon.vds.app.tune;

import instr.context.scope.IScope;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.MainWindowView;
import owon.vds.transmit.job.JobUnit;

import vds.impl.SubmitorFactory;
import vds.impl.command.Submitable;

public class SmartTuneFunction implements PropertyChangeListener, ITuneFunction {

	/**
	 * Created lazily by onoffTune and kept afterwards; openTuneDialog assumes it is already set.
	 */
	private static SmartTuneFunction tune;
	private SmartTuneDialog tunewnd;
	/**
	 * Index into cmdts of the selected tab; it is restored as the selected tab whenever the tabs
	 * are rebuilt.
	 */
	private int tid = 0;
	/**
	 * Localized titles filled by localizeTitles in cmdts order, so types[i] titles the page
	 * cmdts.get(i).
	 */
	public String[] types;
	/**
	 * Order is coarse gain, zero compensation, zero amplitude, full scale; it fixes both tab order
	 * and title order.
	 */
	private List<AbstractAdjustCMDType> cmdts;
	public AbstractAdjustCMDType cmdt;
	private int channelNumber;
	private IScope cc;
	private CoarseGain coarseGain;
	private ZeroAmplitude zeroAmplitude;
	private ZeroCompensation zeroCompensation;
	private FullScale fullScale;
	public TuneOperateDelegate tod;
	private PropertyChangeSupport pcs;

	public SmartTuneFunction(MainWindowView mw, ExtensionGroup_CM cm) {
		this.cc = cm.getScope();
		this.channelNumber = cc.getChannelsNumber();
		createAdjustCMDTypeLink();
		// Starts on the first page, coarse gain, to match tid 0.
		cmdt = cmdts.get(tid);
	}

	public static void onoffTune(MainWindowView mw, ExtensionGroup_CM cm) {
		if (tune == null)
			tune = new SmartTuneFunction(mw, cm);
		// Runs on every call, so a repeat call reaches open, which only brings an existing dialog
		// to the front.
		openTuneDialog(mw.getFrame(), cm.pcs);

	}

	public static void openTuneDialog(Window wnd, PropertyChangeSupport pcs) {
		// Every delegate method here has an empty body, so sendPackable, vbChangeForChannel and
		// the job calls do nothing; values reach the instrument through the text commands of
		// apply(String) and queryTuneInfo.
		tune.open(wnd, new TuneOperateDelegate() {

			@Override
			public void sendPackable(Packable pb) {
			}

			@Override
			public void vbChangeForChannel(int chl, int vbidx) {
			}

			@Override
			public void addJobUnit(JobUnit p) {
			}

			@Override
			public void clearJobs() {
			}
		}, pcs);
	}

	@Override
	public int getChannelNumber() {
		return channelNumber;
	}

	private void createAdjustCMDTypeLink() {
		cmdts = new ArrayList<>();
		coarseGain = new CoarseGain(this);
		zeroAmplitude = new ZeroAmplitude(this);
		zeroCompensation = new ZeroCompensation(this);
		fullScale = new FullScale(this);
		cmdts.add(coarseGain);
		cmdts.add(zeroCompensation);
		cmdts.add(zeroAmplitude);
		cmdts.add(fullScale);
	}

	/**
	 * Redraws each page from the values it already holds, without querying the instrument.
	 */
	public void contentUpdateWithoutSync() {
		for (AbstractAdjustCMDType aat : cmdts) {
			aat.contentUpdate();
		}
	}

	@Override
	public JTabbedPane createTabs(Container panel) {
		// Titles are rebuilt on each call so the current bundle applies; the loop below needs
		// types set first.
		localizeTitles(I18nProvider.bundle());
		JTabbedPane jtp = new JTabbedPane();
		int pi = 0;
		for (String n : types) {
			JPanel ctn = new JPanel();
			ctn.setPreferredSize(new Dimension(400, 300));
			// This local shadows the field; types and cmdts must have the same length or get(pi)
			// fails.
			AbstractAdjustCMDType cmdt = cmdts.get(pi);
			cmdt.createContent(ctn);
			cmdt.contentUpdate();
			cmdt.type = n;
			jtp.addTab(n, ctn);
			pi++;
		}
		// Keeps the field cmdt and tid on the visible tab so apply works on the page shown.
		jtp.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int i = jtp.getSelectedIndex();
				cmdt = cmdts.get(i);
				tid = i;
			}
		});
		panel.add(jtp);
		jtp.setSelectedIndex(tid);

		return jtp;
	}

	/**
	 * spinstore runs first so the page holds its latest spinner values when it is handed to
	 * sendPackable.
	 */
	public void apply() {
		cmdt.spinstore();
		tod.sendPackable(cmdt);
	}

	/**
	 * Sends one command such as ":DEB:CH1:STEP 5" through a freshly initialized submitter and
	 * reads no reply.
	 */
	public void apply(String cmd) {
		Submitable sbm = SubmitorFactory.reInit();
		sbm.command(cmd);
	}

	public void spinstore() {
		cmdt.spinstore();
	}

	/**
	 * Like apply, but selects itemIndex on the current page before sending.
	 */
	public void applyItem(int itemIndex) {
		cmdt.spinstore();
		cmdt.setSelectIndex(itemIndex);
		tod.sendPackable(cmdt);
	}

	/**
	 * pcs is replaced on every call, but the listener and tod are set only when no dialog exists.
	 * After release the next call builds a new dialog and queries again.
	 */
	public void open(Window wnd, TuneOperateDelegate tod, PropertyChangeSupport pcs) {
		this.pcs = pcs;
		if (tunewnd == null) {
			this.tunewnd = new SmartTuneDialog(this, wnd);
			pcs.addPropertyChangeListener(this);
			this.tod = tod;
			queryTuneInfo();
		} else {
			tunewnd.toFront();
		}
	}

	/**
	 * Detaches from pcs and drops the dialog reference so the next open starts over; the dialog
	 * itself is not closed here.
	 */
	public void release() {
		if (pcs != null)
			pcs.removePropertyChangeListener(this);
		tunewnd = null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String pn = evt.getPropertyName();
		if (pn.equals("UPDATE_TUNE")) {
			queryTuneInfo();
		}
	}

	public boolean isOpen(int ch) {
		return true;
	}

	/**
	 * With two channels the query is
	 * ":DEB:CH1:OFFSet?;:DEB:CH2:OFFSet?;:DEB:CH1:STEP?;:DEB:CH2:STEP?;:DEB:CH1:ZOOM?;:DEB:CH2:ZOOM?;:DEB:FULLscale?".
	 * The reply must hold 3 × channelNumber + 1 lines.
	 */
	public void queryTuneInfo() {
		Submitable sbm = SubmitorFactory.reInit();
		String chstr, cmd = "";
		for (int ch = 0; ch < channelNumber; ch++) {
			chstr = String.format("CH%d", ch + 1);
			cmd += ":DEB:" + chstr + ":OFFSet?;";
		}
		for (int ch = 0; ch < channelNumber; ch++) {
			chstr = String.format("CH%d", ch + 1);
			cmd += ":DEB:" + chstr + ":STEP?;";
		}
		for (int ch = 0; ch < channelNumber; ch++) {
			chstr = String.format("CH%d", ch + 1);
			cmd += ":DEB:" + chstr + ":ZOOM?;";
		}
		cmd += ":DEB:FULLscale?";
		sbm.query(cmd, r -> {
			String[] val = r.split("\n");
			int idx = 0;
			int[] offset = new int[channelNumber];
			int[] step = new int[channelNumber];
			int[] zoom = new int[channelNumber];
			for (int ch = 0; ch < channelNumber; ch++) {
				offset[ch] = Integer.parseInt(val[idx]);
				idx++;
			}
			for (int ch = 0; ch < channelNumber; ch++) {
				step[ch] = Integer.parseInt(val[idx]);
				idx++;
			}
			for (int ch = 0; ch < channelNumber; ch++) {
				zoom[ch] = Integer.parseInt(val[idx]);
				idx++;
			}
			int fs = Integer.parseInt(val[idx]);
			// ZOOM feeds coarse gain, STEP zero amplitude and OFFSet zero compensation, matching
			// the commands those pages send.
			coarseGain.setSpinValue(zoom);
			zeroAmplitude.setSpinValue(step);
			zeroCompensation.setSpinValue(offset);
			fullScale.setSpinValue(fs);
		});
	}

	/**
	 * Forwards only while a dialog exists.
	 */
	public void updateVBIndexChange(int chl, int vbidx) {
		if (tunewnd != null) {
			tod.vbChangeForChannel(chl, vbidx);
		}
	}

	/**
	 * Sends version first, then series, each with its own id for MachineDetail.
	 */
	public void applyMachineInfo(byte[] version, byte[] series) {
		MachineDetail mdv = new MachineDetail(version, 0x0B);
		tod.sendPackable(mdv);
		MachineDetail mds = new MachineDetail(series, 0x0C);
		tod.sendPackable(mds);
	}

	/**
	 * Holds the bytes and id; packJob writes nothing into the buffer.
	 */
	class MachineDetail implements Packable {

		private byte[] version;
		int idx;

		public MachineDetail(byte[] v, int id) {
			version = v;
			idx = id;
		}

		@Override
		public void packJob(ByteBuffer bbuf) {
		}

	}

	/**
	 * Each page's toString is its bundle key, such as "Internal.CMDType.ZeroAmplitude"; a key
	 * missing from the bundle makes getString throw MissingResourceException.
	 */
	public void localizeTitles(final java.util.ResourceBundle bundle) {
		types = new String[cmdts.size()];
		int i = 0;
		for (AbstractAdjustCMDType cmdt : cmdts) {
			final String t = cmdt.toString();
			types[i] = bundle.getString(t);
			++i;
		}
	}
}
//end of file
