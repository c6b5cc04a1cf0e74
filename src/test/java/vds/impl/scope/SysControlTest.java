/*
 * Runs SysControl against a CommandLink that records each line sent and answers queries. It checks
 * the LAN commands and the reading back of their replies, the Wi-Fi commands for each mode, and
 * persist/load through Pref, including refused values and the MAC being loaded only on request.
 */
package vds.impl.scope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import instr.context.scope.ISysControl;

import java.util.Arrays;

import org.junit.Test;

import owon.vds.base.util.Pref;
import testutil.CommandLink;

/** LAN and Wi-Fi settings: the commands that set and query them, and their persistence. */
public class SysControlTest {

	@Test
	public void lanSettingsAreSentAndQueried() throws Exception {
		// Only the IP address and port queries get values; other queries get an empty reply, and
		// non-query lines get null.
		try (CommandLink link = new CommandLink(l -> l.equals(":NETwork:IPADdress?") ? "10.0.0.7"
				: l.equals(":NETwork:PORT?") ? "5025" : l.endsWith("?") ? "" : null)) {
			SysControl sc = new SysControl();
			sc.setIP(new byte[] { 10, 0, 0, 5 });
			sc.setGATeway(new byte[] { 10, 0, 0, 1 });
			sc.setSMASk(new byte[] { (byte) 255, (byte) 255, (byte) 255, 0 });
			sc.setPort(3000);
			sc.c_network();
			sc.queryLanInfo();
			// Order matters: c_network sends the four settings, then queryLanInfo sends five
			// queries, ending with the MAC.
			assertEquals(Arrays.asList(":NETwork:IPADdress 10.0.0.5", ":NETwork:GATeway 10.0.0.1",
					":NETwork:SMASk 255.255.255.0", ":NETwork:PORT 3000", ":NETwork:IPADdress?", ":NETwork:GATeway?",
					":NETwork:SMASk?", ":NETwork:PORT?", ":NETwork:MAC?"), link.sent());
			// The queried IP and port replace the ones set, while the gateway, whose reply was
			// empty, keeps 10.0.0.1.
			assertArrayEquals(new byte[] { 10, 0, 0, 7 }, sc.getIP());
			assertArrayEquals(new byte[] { 10, 0, 0, 1 }, sc.getGATeway());
			assertEquals(5025, sc.getPort());
		}
	}

	@Test
	public void wifiSettingsAreSentForTheChosenMode() throws Exception {
		try (CommandLink link = new CommandLink()) {
			SysControl sc = new SysControl();
			// SSID, PSK and IP are kept per mode. STA sends its own SSID and an empty PSK but no
			// IP line, and switching back to AP resends the AP values. Port 3000 is sent in both
			// modes without being set.
			sc.setWifiMode(ISysControl.WifiMode.WifiAP);
			sc.setWifiSSID("scope-ap");
			sc.setWifiPSK("secret12");
			sc.setWifiIP(new byte[] { 10, 1, 1, 1 });
			sc.setWifiMode(ISysControl.WifiMode.WifiSTA);
			sc.setWifiSSID("office");
			sc.c_wifi();
			sc.setWifiMode(ISysControl.WifiMode.WifiAP);
			sc.c_wifi();
			assertEquals(Arrays.asList(":WIFI:MODE STA", ":WIFI:SSID office", ":WIFI:PSK ", ":WIFI:PORT 3000",
					":WIFI:MODE AP", ":WIFI:SSID scope-ap", ":WIFI:PSK secret12", ":WIFI:IPADdress 10.1.1.1",
					":WIFI:PORT 3000"), link.sent());
		}
	}

	@Test
	public void settingsSurvivePersistAndLoadAndBadValuesAreRefused() {
		SysControl a = new SysControl();
		a.setIP(new byte[] { 10, 0, 0, 9 });
		// 70000 is out of port range and refused, so 3000 is kept and loaded.
		a.setPort(70000);
		// The first MAC has non-hex characters and is refused; the second is kept and read back in
		// upper case.
		a.saveMac("00a0c9zz0000");
		a.saveMac("00a0c914c829");
		a.setWifiMode(ISysControl.WifiMode.WifiAP);
		a.setWifiSSID("ap");
		a.setSyncOutput(7);
		Pref p = new Pref();
		a.persist(p);
		SysControl b = new SysControl();
		b.load(p, true);
		assertArrayEquals(new byte[] { 10, 0, 0, 9 }, b.getIP());
		assertEquals(3000, b.getPort());
		assertEquals("00A0C914C829", b.getMac());
		assertEquals(ISysControl.WifiMode.WifiAP, b.getWifiMode());
		assertEquals("ap", b.getWifiSSID());
		assertEquals(0, b.getSyncOutput());
		SysControl c = new SysControl();
		// Loading with false leaves the MAC empty even though one was persisted.
		c.load(p, false);
		assertEquals("", c.getMac());
	}
}
