/*
 * Backs the connection-status menu: it holds the names of the USB devices found and turns menu
 * actions into calls on ControlApps and the USB loop checker. A click on the status icon with any
 * button but the right one shows the online or the offline context menu, depending on whether the
 * source manager reports a connection.
 */
package owon.vds.mvp.view.title;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.model.global.ControlApps;
import owon.vds.transmit.USBLoopChecker;
import owon.vds.transmit.comm.SourceManager;
import owon.vds.uibase.widget.custom.ContextMenuManager;
import owon.vds.uibase.widget.custom.PortsMenuPresenter;

public class DefaultPortsMenuPresenter implements PortsMenuPresenter {

    private USBLoopChecker uc;
    private List<String> devices = new ArrayList<>();
    private ContextMenuManager menuMgr;
    private SourceManager sourceManager;
    ControlApps ca;

    public DefaultPortsMenuPresenter(ControlApps ca, List<String> devices, ContextMenuManager menuMgr) {
        this.ca = ca;
        sourceManager = ca.sourceManager;
        uc = ca.getUSBLoopChecker();
        this.menuMgr = menuMgr;
        setDevices(devices);
    }

    public List<String> getDevices() {
        return devices;
    }

    private void setDevices(List<String> d) {
        System.out.println("USBFound: " + d);
        // Keeps the caller's list itself, replacing the empty list from the field initialiser, so
        // later changes the caller makes to it show up here.
        devices = d;
    }

    @Override
    public void askConnectUSB(int index) {
        // index is a position in devices; one out of range throws IndexOutOfBoundsException from
        // List.get.
        ca.askConnectUSB(devices.get(index));
    }

    @Override
    public List<String> getDeviceList() {
        return devices;
    }

    @Override
    public void runInstallBat() {

    }


    @Override
    public void askDisconnect() {
        ca.askDisconnect();
    }

    @Override
    public boolean isNoCheck() {
        return uc.isNoCheck();
    }

    @Override
    public void setNoCheck(boolean b) {
        uc.setNoCheck(b);
    }

    @Override
    public void onClickStatus(int status_icon_xloc, int btn) {
        // The bundle is fetched before the button check, so it is loaded even for an ignored
        // click.
        ResourceBundle rb = I18nProvider.bundle();

        // Right clicks are ignored and no menu is shown.
        if (btn == MouseEvent.BUTTON3) {
            return;
        }

        if (sourceManager.isConnected()) {
            menuMgr.showContextMenu_Online(this, status_icon_xloc, rb);
        } else {
            System.out.println("onClickStatus: " + devices);
            menuMgr.showContextMenu_Offline(this, status_icon_xloc, rb);
        }
    }

}
