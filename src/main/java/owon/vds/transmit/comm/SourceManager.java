/*
 * Opens and owns the instrument link, through a VISA adapter for USB or LAN ids or a socket
 * adapter for address:port strings. A successful open sets connectContext, which isConnected
 * reads. query and write pass through the current adapter, so they need a prior successful
 * connect. disconnectSource drops the adapter and resets the context. connectAfterReboot polls
 * VISA for the saved id and reconnects over USB.
 */
package owon.vds.transmit.comm;

import java.nio.ByteBuffer;
import java.util.List;

import javax.swing.JOptionPane;

import owon.vds.base.util.Pref;
import owon.vds.transmit.visa.IOAdapter;
import owon.vds.transmit.visa.SocketAdapter;
import owon.vds.transmit.visa.VisaAdapter;

import vds.impl.scope.ConnectEvent;
import vds.impl.scope.EventBusUtil;

public abstract class SourceManager extends BufferredSourceManager {

	IOAdapter io;
	String id;
	public static Pref p;
	

	public SourceManager() {
		this.setup();
	}

	/**
	 * Case-insensitive mapping: "vds3102" becomes "VDS_S2" and "VDS2064" becomes "VDS_S4"; any
	 * other name is returned unchanged.
	 */
	public static String specificDevNameToAbstract(String devName) {
		if( (devName.equalsIgnoreCase("VDS2062")) || (devName.equalsIgnoreCase("VDS3102"))) {
			devName = "VDS_S2";
		} else if (devName.equalsIgnoreCase("VDS2064") || devName.equalsIgnoreCase("VDS3104")) {
			devName = "VDS_S4";
		}
		return devName;
	}

	private void setup() {
	}

	public IOAdapter getIO() {
		return this.io;
	}

	/**
	 * On failure connectContext keeps its previous value.
	 */
	public boolean connectUSB(String id) {
		boolean connect = connect(id);
		System.out.println("connectUSB");
		if (connect) {
			chooseManager(INT_USBSource);
		}
		System.out.println("isconnect:" + connect);
		return connect;
	}

	/**
	 * Opens through VISA like connectUSB but marks the link as network.
	 */
	public boolean connectLAN(String id) {
		boolean connect = connect(id);
		System.out.println("connectLAN");
		if (connect) {
			chooseManager(INT_NETSource);
		}
		return connect;
	}

	/**
	 * The id is stored only when open succeeds; any exception is printed and reported as false.
	 */
	private boolean connect(String id) {
		
		this.io = new VisaAdapter();
		try {
			this.io.open(id);
			this.id = id;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * -1 suppresses the failure dialog in connectNet, 1 shows Chinese text and any other value
	 * shows English.
	 */
	public static int languageChange=-1;

	/**
	 * On success the context becomes network and Connect is posted. On failure the adapter is
	 * closed, no event is posted and the context is left unchanged.
	 */
	public boolean connectNet(String ipAddressPort){
		boolean state=true;
		io = new SocketAdapter();
		try {
			io.open(ipAddressPort);
			connectContext = INT_NETSource;
			EventBusUtil.defaultPost(new ConnectEvent(ConnectEvent.ConnectType.Connect));
		} catch (Exception e) {
			if(languageChange!=-1){
				if(languageChange==1){
					JOptionPane.showMessageDialog(null,"无法连接到此IP地址","网络连接提示",JOptionPane.WARNING_MESSAGE);
				}else{
					JOptionPane.showMessageDialog(null,"Unable to connect to this IP address","Network connection tips",JOptionPane.WARNING_MESSAGE);
				}
			}			
			io.close();
			state=false;
		}
		return state;
	}
	/**
	 * Same as connectNet but never shows a dialog.
	 */
	public boolean connectNetAuto(String ipAddressPort){
		boolean state=true;
		io = new SocketAdapter();
		try {
			io.open(ipAddressPort);
			connectContext = INT_NETSource;
			EventBusUtil.defaultPost(new ConnectEvent(ConnectEvent.ConnectType.Connect));
		} catch (Exception e) {
			io.close();
			state=false;
		}
		return state;
	}
	

	/**
	 * With no adapter, the static SocketAdapter.socketConnect flag is cleared instead. Either way
	 * io, id and context are reset afterwards, so isConnected returns false.
	 */
	public void disconnectSource() {
		if (connectContext == INT_USBSource) {

		}
		if (connectContext == INT_NETSource) {

		}
		if (io != null) {
			io.close();
		} else {
			SocketAdapter. socketConnect = false;
			System.err.println("!!!!!!!!!!!!!!!!!! Client close");
		}

		this.io = null;
		this.id = null;
		this.connectContext = INT_NoSource;
	}

	private void chooseManager(int idx) {
		if (idx == INT_USBSource) {
			connectContext = INT_USBSource;
		} else if (idx == INT_NETSource) {
			connectContext = INT_NETSource;
		}
	}

	/**
	 * Removes every "->" from the reply, so "->1.0V" becomes "1.0V".
	 */
	@Override
	public String query(String command) throws Exception {
		String response = io.query(command);
		response = response.replaceAll("->", "");
		return response;
	}

	@Override
	public void write(String command) throws Exception {
		io.write(command);
	}

	/**
	 * ByteBuffer.wrap shares arr without copying, and len tells the adapter how many bytes to
	 * send.
	 */
	@Override
	public void write(byte[] arr, int len) throws Exception {
		ByteBuffer buf = ByteBuffer.wrap(arr);
		io.write(buf, len);
	}

	@Override
	public int retryTimes() {
		return 3;
	}

	@Override
	public boolean tryRescue() {
		return false;
	}
	
	/**
	 * Returns 0 for every connection context.
	 */
	public int getRecommendPeriod() {
		if (connectContext == INT_USBSource) {

		}
		if (connectContext == INT_NETSource) {

		}
		return 0;
	}

	/**
	 * Lists resources using the saved id and picks a case-insensitive match, then reconnects
	 * through connectUSB.
	 */
	public void connectAfterReboot() {
		String sn = this.id;
		VisaAdapter va = new VisaAdapter();
		int count = 0;
		// A miss increments count, and the eleventh consecutive miss returns, so there are at most
		// 11 listings and 10 one-second sleeps.
		while (true) {
			String sel = null;
			try {
				List<String> ids = va.listResources(this.id);
				for (String id : ids) {
					if (id.equalsIgnoreCase(sn)) {
						sel = id;
						break;
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (sel != null) {
				connectUSB(sel);
				return;
			}
			// device not listed yet: retry up to ten times, one second apart
			if (++count > 10) {
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
