/*
 * Builds the network page: a connect group whose address is prefilled from Persistence or from the
 * device, a device-settings group read from and written to ISysControl, and a Wifi entry. The
 * connect button asks controlApps to connect or disconnect. Its label and enabled state come from
 * updateConbtn, which runs after the connect timeout and whenever ConnectListener sees a
 * connection change. The static field shown links those bus events to the attached panel; attach
 * and release set and clear it together with the bus subscription.
 */
package owon.vds.mvp.pane.function;

import instr.context.Subscription;
import instr.context.scope.ISysControl;

import java.awt.FlowLayout;
import java.beans.PropertyChangeSupport;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.greenrobot.eventbus.Subscribe;

import owon.vds.base.util.ICommunicateManager;
import owon.vds.mvp.UIEvent;
import owon.vds.mvp.page.AbstractContentPage;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.page.function.MachineNetPage;
import owon.vds.mvp.page.function.WifiSetupPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.persist.Persistence;
import owon.vds.transmit.job.JobUnit_LightWeight;
import owon.vds.uibase.widget.IPPane;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.PortFormattedDocument;

import vds.impl.SubmitorFactory;
import vds.impl.scope.ConnectEvent;
import vds.impl.scope.EventBusUtil;

/**
 * 网络面板。
 * <p>
 * 上一组经局域网连接设备: 填写设备的IP和端口, "连接"保存这组地址(下次自动连接时使用)并发起连接;
 * 已连接时按钮变为"断开"。下一组是设备本身的网络设置(IP、子网掩码、网关、端口): "刷新"从设备读取,
 * "确定"写入设备; 以及Wifi设置的入口。
 */
public class MachineNetPane extends MachineSettingPane {
	/** 保存上次连接的地址, 程序启动时注入 */
	public static Persistence pp;

	private static final int CONNECT_TIMEOUT_MS = 3000;

	/** 正在显示的网络面板 */
	private static MachineNetPane shown;

	private final ContentPane cp;
	private final ISysControl sc;

	private IPPane iptf;
	private JTextField ptf;
	private CButton conbtn;

	private IPPane devip;
	private IPPane devmask;
	private IPPane devgw;
	private JTextField devport;

	private Subscription connectSub;

	public MachineNetPane(ContentPane cp, AbstractContentPage page) {
		super(page);
		this.cp = cp;
		// Needed before loadSavedAddress, which falls back to the device's settings read through
		// sc.
		this.sc = getSysControl();

		String[] saved = loadSavedAddress();

		ncgp();
		nrip();
		iptf = nip4net("M.Utility.MachineNet.IP", IPPane.parseIP(saved[0]));
		nrip();
		nlbl("M.Utility.MachineNet.Port");
		ptf = portField(saved[1]);
		nlblt("(0~65535)");
		// Right-aligned row, so the button sits at the right edge.
		nrip().setLayout(new FlowLayout(FlowLayout.RIGHT));
		conbtn = nbtn("M.Utility.MachineNet.Connect");
		conbtn.addActionListener(e -> {
			if (isConnected())
				controlApps.askDisconnect();
			else
				connect();
		});

		ncgp();
		nrip();
		nlbl("M.Utility.MachineNet.Device");
		nrip();
		devip = nip4net("M.Utility.MachineNet.IP", sc.getIP());
		nrip();
		devmask = nip4net("M.Utility.MachineNet.Mask", sc.getSMASk());
		nrip();
		devgw = nip4net("M.Utility.MachineNet.Gateway", sc.getGATeway());
		nrip();
		nlbl("M.Utility.MachineNet.Port");
		devport = portField(String.valueOf(sc.getPort()));
		nrip().setLayout(new FlowLayout(FlowLayout.RIGHT));
		nbtn("M.Utility.MachineNet.Refresh").addActionListener(e -> {
			sc.queryLanInfo();
			// 查询在作业队列中依次执行, 回复都到了之后再显示
			SubmitorFactory.reInit().addJobUnit(new JobUnit_LightWeight() {
				@Override
				public void doJob(ICommunicateManager sm) {
					// doJob runs off the event thread, so copying the replies into the fields is
					// posted to it.
					SwingUtilities.invokeLater(MachineNetPane.this::loadDeviceSetting);
				}
			});
		});
		nbtn("M.Utility.MachineNet.OK").addActionListener(e -> saveDeviceSetting());

		ncgp();
		nrip();
		// Forward, so the Wifi page's back button returns to this page.
		nbtn(WifiSetupPage.Name).addActionListener(
				e -> cp.applyContent(MachineNetPage.Name, WifiSetupPage.Name, IContentPage.Forward));

		localizeSelf();
		// nbtn always starts the button as Connect; this sets its real name, text and enabled
		// state from the connection.
		updateConbtn();
	}

	private JTextField portField(String text) {
		JTextField tf = ntf("");
		// The text is set after the port document is installed, so it passes through that
		// document; ntf sized the field for empty text, and setColumns then narrows it to 5.
		tf.setDocument(new PortFormattedDocument());
		tf.setText(text);
		tf.setColumns(5);
		return tf;
	}

	/** 上次保存的 {ip, port}; 没有时取设备当前的网络设置 */
	private String[] loadSavedAddress() {
		String s = pp == null ? null : pp.load();
		if (s != null) {
			// Splits at the last colon: the part before must parse as an IP address and the part
			// after must be a valid port, and i > 0 rejects an empty IP part; any other stored
			// text falls back to the device's settings.
			int i = s.lastIndexOf(':');
			if (i > 0 && IPPane.parseIP(s.substring(0, i)) != null
					&& PortFormattedDocument.isValidPort(s.substring(i + 1)))
				return new String[] { s.substring(0, i), s.substring(i + 1) };
		}
		return new String[] { IPPane.toText(sc.getIP()), String.valueOf(sc.getPort()) };
	}

	/**
	 * 按填写的地址连接设备; IP不完整或端口为空时不连接, 给出提示。
	 *
	 * @return 是否发起了连接
	 */
	public boolean connect() {
		String port = ptf.getText().trim();
		if (!iptf.isComplete() || !PortFormattedDocument.isValidPort(port)) {
			UIEvent.fadeBy("M.Utility.MachineNet.Invalid");
			return false;
		}
		String ip = iptf.getIPText();
		int pt = Integer.parseInt(port);
		if (pp != null)
			pp.saveNet(ip, pt);
		// Stays disabled until the timer or a connection event calls updateConbtn.
		conbtn.setEnabled(false);
		controlApps.askConnectNet(ip + ":" + pt);
		// 连接失败时没有事件, 超时(2s)之后按实际状态恢复按钮
		Timer t = new Timer(CONNECT_TIMEOUT_MS, e -> updateConbtn());
		// Fires once, CONNECT_TIMEOUT_MS (3000 ms) after the request, and restores the button from
		// the actual connection state.
		t.setRepeats(false);
		t.start();
		return true;
	}

	private void loadDeviceSetting() {
		devip.setIP(sc.getIP());
		devmask.setIP(sc.getSMASk());
		devgw.setIP(sc.getGATeway());
		devport.setText(String.valueOf(sc.getPort()));
	}

	/** 把设备网络设置写入设备; 端口为空时不写 */
	private void saveDeviceSetting() {
		String port = devport.getText().trim();
		if (!PortFormattedDocument.isValidPort(port)) {
			UIEvent.fadeBy("M.Utility.MachineNet.Invalid");
			return;
		}
		// The fields are copied into sc first and sent to the device together by c_network; the
		// tip afterwards asks to reconnect with the new settings.
		sc.setIP(devip.saveIP2Array());
		sc.setSMASk(devmask.saveIP2Array());
		sc.setGATeway(devgw.saveIP2Array());
		sc.setPort(Integer.parseInt(port));
		sc.c_network();
		showReworkTips();
	}

	/** 连接按钮: 已连接时为"断开", 未连接时为"连接" */
	private void updateConbtn() {
		// Disabled while controlApps has not been injected, since the button would then have
		// nothing to call.
		conbtn.setEnabled(controlApps != null);
		// Renaming and then localizing swaps the text, because keyed controls read their text from
		// their name.
		conbtn.setName(isConnected() ? "M.Utility.MachineNet.Disconnect" : "M.Utility.MachineNet.Connect");
		localizeSelf();
	}

	/** 连接状态改变时刷新正在显示的网络面板的连接按钮 */
	public static void updateConbtnState() {
		// Bus events may come from any thread; the work is posted and reads shown there, so it
		// reaches whichever panel is attached at that moment, or none.
		SwingUtilities.invokeLater(() -> {
			MachineNetPane p = shown;
			if (p != null)
				p.updateConbtn();
		});
	}

	@Override
	public void attach(PropertyChangeSupport pcs) {
		super.attach(pcs);
		shown = this;
		connectSub = EventBusUtil.register(new ConnectListener());
		updateConbtn();
	}

	@Override
	public void release() {
		super.release();
		// Cleared only while it still points at this panel, so releasing an older panel does not
		// detach a newer one.
		if (shown == this)
			shown = null;
		if (connectSub != null) {
			connectSub.unsubscribe();
			connectSub = null;
		}
	}

	/** 连接事件的订阅者 */
	public static class ConnectListener {
		@Subscribe
		public void on(ConnectEvent e) {
			// Only Connect, Offline and USBDrvErr refresh the button; other event types are
			// ignored.
			switch (e.type) {
			case Connect:
			case Offline:
			case USBDrvErr:
				updateConbtnState();
				break;
			default:
				break;
			}
		}
	}
}
