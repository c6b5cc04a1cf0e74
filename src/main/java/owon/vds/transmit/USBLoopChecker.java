/*
 * Scans VISA resources for USB and TCP/IP instruments and reports the outcome as a ConnectEvent on
 * the default event bus. Setting noCheck suspends scanning entirely.
 */
package owon.vds.transmit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import owon.vds.transmit.visa.IOAdapter;
import owon.vds.transmit.visa.VisaAdapter;

import vds.impl.scope.ConnectEvent;
import vds.impl.scope.EventBusUtil;

public class USBLoopChecker {

	public static final int TimeBetweenTwiceCheckUSB = 500;

	VisaAdapter io;

	private boolean noCheck = false;

	public USBLoopChecker() {
		this.io = new VisaAdapter();
	}

	public boolean isNoCheck() {
		return this.noCheck;
	}

	public void setNoCheck(boolean b) {
		this.noCheck = b;
	}
	
	/**
	 * Returns an empty list and posts nothing when noCheck is set. Otherwise it waits 500 ms after
	 * listing, so each call takes at least that long. If the VISA library is not loaded, it posts
	 * USBDrvErr. If no resources are found, it posts Offline. Otherwise it posts the id list. Any
	 * exception is printed and yields an empty list with no event.
	 */
	public List<String> checkUSBDevice() {
		if (this.isNoCheck()) {
			return Collections.emptyList();
		}

		try {
			List<String> ids = new ArrayList<>(10);
			if (io.getVisa32Load()) {
				ids.addAll(io.listResources(IOAdapter.REGULAR_EXPRESSION_FOR_USB));
				ids.addAll(io.listResources(IOAdapter.REGULAR_EXPRESSION_FOR_TCPIP));
			}
			Thread.sleep(TimeBetweenTwiceCheckUSB);
			if (!io.getVisa32Load()) {
				EventBusUtil.defaultPost(new ConnectEvent(ConnectEvent.ConnectType.USBDrvErr));
			} else if (ids.size() == 0) {
				EventBusUtil.defaultPost(new ConnectEvent(ConnectEvent.ConnectType.Offline));
			} else {
				EventBusUtil.defaultPost(new ConnectEvent(ids));
			}
			return ids;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

}
