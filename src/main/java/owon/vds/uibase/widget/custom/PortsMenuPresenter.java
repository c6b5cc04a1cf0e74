/*
 * Contract for a ports menu: listing devices, connecting over USB, disconnecting, and reacting to
 * status clicks.
 */
package owon.vds.uibase.widget.custom;

import java.util.List;

public interface PortsMenuPresenter {
    List<String> getDeviceList();

    void askConnectUSB(int selectedIndex);

    void runInstallBat();

    void askDisconnect();

    boolean isNoCheck();

    void setNoCheck(boolean noCheck);

    void onClickStatus(int status_icon_xloc, int btn);
}
