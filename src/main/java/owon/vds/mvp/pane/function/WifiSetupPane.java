/*
 * Builds a Swing form for editing the Wi-Fi settings held by the instrument's ISysControl: STA/AP
 * mode, SSID, password, IP and port, plus a read-only MAC field. The constructor lays out rows
 * through inherited helper calls and fills each field from the ISysControl getters. Picking a mode
 * in the combo writes it straight into ISysControl, calls initInfo and reloads the fields. OK
 * copies every field back through saveSetting, calls c_wifi and returns to the machine network
 * page. A "updateMacDisplay" property change reloads the MAC field.
 */
package owon.vds.mvp.pane.function;

import instr.context.scope.ISysControl;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.log.DBG;
import owon.vds.mvp.page.IContentPage;
import owon.vds.mvp.page.function.MachineNetPage;
import owon.vds.mvp.page.function.WifiSetupPage;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.transmit.comm.SourceManager;
import owon.vds.uibase.widget.IPPane;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.NLabel;
import owon.vds.uibase.widget.custom.PortFormattedDocument;

/**
 * Wifi设置面板：模式(STA/AP)、SSID、密码、IP及端口。
 */
public class WifiSetupPane extends FunctionPanel {

    private final WifiSetupPage wsp;
    /**
     * Mode chosen in the combo; it is passed to refreshContent and saveSetting, and is null if
     * ISysControl reports no mode.
     */
    public ISysControl.WifiMode wifi_mode;

    private ISysControl sc;


    private JTextField ptf;//端口
    private JTextField mactf;
    private JTextField pwdtf;// 密码
    private JTextField ssidtf;

    private IPPane iptfs;
    private IPPane smtfs;
    private IPPane gwtfs;
    private NLabel macdiplaylbl;

    private CButton refreshbt;

    public WifiSetupPane(ContentPane cp, final WifiSetupPage wsp) {

        this.wsp = wsp;
        this.sc = wsp.getControlManager().getSysControl();

        ncgp();
        nrip();
        nrip();
        nlbl("M.Utility.Wifi.Type");
        final CComboBox cb = nccb(new String[]{
                I18nProvider.bundle().getString("M.Utility.Wifi.Type.STA"),
                I18nProvider.bundle().getString("M.Utility.Wifi.Type.AP")});

        cb.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {

                // A combo selection change fires a DESELECTED event for the old item and a
                // SELECTED event for the new one, so refreshContent runs once per change.
                if (e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                boolean b = true;

                // Index 0 is STA and index 1 is AP, matching the order of the label array above.
                if (cb.getSelectedIndex() > 0) {
                    wifi_mode = ISysControl.WifiMode.WifiAP;
                } else {
                    wifi_mode = ISysControl.WifiMode.WifiSTA;
                }
                // The new mode reaches ISysControl here, before OK is pressed.
                refreshContent(wifi_mode);
            }
        });
        nrip();
        nlbl("M.Utility.Wifi.SSID").setPreferredSize(new Dimension(82, 0));// SSID: 
        ssidtf = ntf(sc.getWifiSSID());
        ssidtf.setPreferredSize(new Dimension(110, 30));

        nrip();
        nlbl("M.Utility.Wifi.Password").setPreferredSize(new Dimension(82, 0));
        pwdtf = ntf(sc.getWifiPSK());
        pwdtf.setPreferredSize(new Dimension(110, 30));

        nrip();
        iptfs = nip4net("M.Utility.MachineNet.IP", sc.getWifiIP());// IP：
        iptfs.setVisible(true);
  
        //Port: (0~65535)
        nrip();
        nlbl("M.Utility.MachineNet.Port").setPreferredSize(new Dimension(82, 0));
        ptf = ntf(String.valueOf(sc.getPort()));
        PortFormattedDocument pfd = new PortFormattedDocument();
        // Replacing the document discards the text that ntf put in, so the port is written again
        // after the swap.
        ptf.setDocument(pfd);
        ptf.setText(String.valueOf(sc.getPort()));
        ptf.setPreferredSize(new Dimension(60, 30));
        nlblt("(0~65535)");

        nrip();
        macdiplaylbl = new NLabel("MAC:");
        ip.add(macdiplaylbl);
        mactf = ntf(sc.getMac());
        // Only propertyChange writes to this field after construction.
        mactf.setEditable(false);

        nrip().setLayout(new FlowLayout(FlowLayout.RIGHT));
        refreshbt = nbtn("M.Utility.MachineNet.Refresh");// 重扫新的
        refreshbt.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
            	 // Queries the device, then reloads the fields for the current mode; a null mode
            	 // takes the STA branch.
            	 refreshAction();
                 refreshContent(wifi_mode);
            }
        });

        nbtn("M.Utility.MachineNet.OK").addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                     okAction();

                // Runs after okAction, so the settings are stored before the page switches back to
                // MachineNetPage.
                cp.applyContent(wsp.getContentID(), MachineNetPage.Name, IContentPage.Backward);
            }
        });
        localizeSelf();
        updateMacDisplay();

        // The mode is assigned before setSelectedIndex. The listener fires only if the index
        // differs from the current selection, and the enum ordinal must follow the combo's STA/AP
        // order.
        wifi_mode = sc.getWifiMode();
        if(sc.getWifiMode()!=null)
        	cb.setSelectedIndex(sc.getWifiMode().ordinal());
    }

    /**
     * Both branches store the mode, call initInfo and refill the SSID, password and IP. AP makes
     * the IP editable and hides Refresh; any other mode makes the IP read-only and shows Refresh.
     */
    private void refreshContent(ISysControl.WifiMode wifi_mode) {
    	 if (wifi_mode == ISysControl.WifiMode.WifiAP) {
    				sc.setWifiMode(wifi_mode);
    			sc.initInfo();
    			
    			 ssidtf.setText(sc.getWifiSSID());
                 pwdtf.setText(sc.getWifiPSK());// 密码
                 iptfs.setIP(sc.getWifiIP());
                 iptfs.setEditable(true);
                 refreshbt.setVisible(false);
    		 }else{
    			   sc.setWifiMode(wifi_mode);
    		
    				sc.initInfo();
    				 ssidtf.setText(sc.getWifiSSID());
                     pwdtf.setText(sc.getWifiPSK());// 密码
                     iptfs.setIP(sc.getWifiIP());
                     iptfs.setEditable(false);
                 refreshbt.setVisible(true);
    		 }
	}

    /**
     * 验证字符串是否为正确的MAC（12个16进制字符）
     */
    public static final boolean isMacvalid(String mac) {
        // The length is checked first, so "00:1A:2B:3C:4D:5E" fails at 17 characters while
        // "001A2B3C4D5E" can pass; a null argument throws here.
        if (mac.length() != 12) {
            return false;
        }
        int ascii;
        // Upper-casing lets lowercase hex digits such as "a1b2c3d4e5f6" pass the 'A'–'F' test.
        mac = mac.toUpperCase();
        for (int i = 0; i < mac.length(); i++) {
            ascii = mac.charAt(i);
            if ((ascii < '0' || ascii > '9') && (ascii < 'A' || ascii > 'F')) {
                return false;
            }
        }
        return true;
    }

    /**
     * 界面中的Wifi设置存储到ISysControl
     */
    protected void saveSetting() {
        sc.setWifiMode(wifi_mode);
        sc.setWifiSSID(ssidtf.getText());
        sc.setWifiPSK(pwdtf.getText());// 密码
        sc.setWifiIP(iptfs.saveIP2Array());

        // The stored port is the fallback, so an empty or non-numeric field leaves the port
        // unchanged.
        int pt = sc.getPort();
        try {
            pt = Integer.parseInt(ptf.getText());
        } catch (Exception e) {
        }
        sc.setPort(pt);
    }

    @Override
    public void beforeLeave() {
    }
    private void refreshAction(){
    	sc.queryWifiInfo();
    }

    /**
     * OK按钮的功能
     */
    private void okAction() {

            saveSetting();
            // Called after saveSetting, so ISysControl already holds the new values when c_wifi
            // runs.
            wsp.getControlManager().getSysControl().c_wifi();// 触发一次wifi事件
            DBG.outprintln("OK");
            
        
    }

    private void showTips() {
    	 SourceManager sm = wsp.getControlApps().sourceManager;
    	String msg;
    	 // Picks the tip text by whether the source manager reports a network connection rather
    	 // than USB.
    	 if (sm.isNETConnect()) {
             msg = I18nProvider.bundle().getString("M.Utility.MachineNet.ReworkNetTips");
         } else {
             msg = I18nProvider.bundle().getString("M.Utility.MachineNet.ReworkUsbTips");
         }
    	 JOptionPane.showMessageDialog(wsp.getFrame(), msg);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        String pItem = evt.getPropertyName();
        // Only this property name is handled; other events are ignored.
        if (pItem.equals("updateMacDisplay")) {
            mactf.setText(sc.getMac());
        }

    }

    /**
     * Called once at the end of construction; its body is empty, so the MAC field changes only
     * through propertyChange.
     */
    public void updateMacDisplay() {

    }
}
