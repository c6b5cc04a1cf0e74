/*
 * Shows a device-choice pane when USB devices are reported and the app is not in runtime, and
 * drops it on connect, selection or cancel. Connection events from the engine drive it: USBFound
 * either builds one pane or refreshes the list in the pane already shown, and Connect raises the
 * prompt and forgets the pane. noDisturb, set by cancel or by a bus broadcast, suppresses new
 * panes. foundIds holds the list whose indexes the pane's selection refers to.
 */
package owon.vds.mvp.view;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.engine.Engine_DH;
import owon.vds.model.global.ControlApps;
import owon.vds.mvp.MainWindowView;
import owon.vds.transmit.DeviceFoundResultBroadcast;
import owon.vds.transmit.comm.SourceManager;
import owon.vds.uibase.widget.custom.CheckUSBPortsPane;

import vds.impl.scope.ConnectEvent;
import vds.impl.scope.EventBusUtil;

public final class PortsPromptPresenter {

    private MainWindowView mw;
    ControlApps ca;
    CheckUSBPortsPane cup;
    private List<String> foundIds;
    private boolean noDisturb;

    public PortsPromptPresenter(Engine_DH dh, MainWindowView mwv, ControlApps ca) {
        this.mw = mwv;
        this.ca = ca;
        // Registration is what routes DeviceFoundResultBroadcast posts to
        // onDeviceFoundResultBroadcast.
        EventBusUtil.defaultRegister(this);
        dh.subscribeConnection(new Consumer<ConnectEvent>() {
            @Override
            public void accept(ConnectEvent t) {
                switch (t.type) {
                    case Connect:
                        mw.promptUp();
                        // Releasing only clears the reference, so the next USBFound builds a fresh
                        // pane.
                        releasePortsPane();
                        break;
                    case USBFound:
                        log("do sub a found: " + t.ids);
                        onDeviceFoundResult(t.ids);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setNoDisturb(boolean nd) {
        noDisturb = nd;
    }


    @Subscribe
    public void onDeviceFoundResultBroadcast(DeviceFoundResultBroadcast result) {
        setNoDisturb(result.noDistub);
    }


    private void onDeviceFoundResult(List<String> ids) {
        log(1);
        // An empty list, noDisturb, or runtime mode all skip the prompt; for example ids ["a","b"]
        // with noDisturb false outside runtime gets a pane.
        if (!noDisturb && !ca.isRuntime() && ids.size() > 0) {
            log("2 " + cup);
            List<String> items = ids.stream().map(Object::toString).collect(Collectors.toList());
            // foundIds is replaced on every accepted report, even when the pane already exists, so
            // onSelect maps indexes against the newest list.
            foundIds = ids;
            // A null cup means no pane is up; a repeat report only refreshes the list in the
            // existing pane.
            if (cup == null) {
                log("3");
                CheckUSBPortsPane.IPortsPromptPresenter handler = new CheckUSBPortsPane.IPortsPromptPresenter() {
                    @Override
                    public void onSelect(int idx) {
                        try {
                            // An index outside foundIds is printed and the pane is still released.
                            String d = foundIds.get(idx);
                            ca.initLink(d);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        releasePortsPane();
                    }

                    @Override
                    public void onCancel() {
                        // Setting noDisturb stops later USBFound events from reopening the pane
                        // until a broadcast sets it false again.
                        setNoDisturb(true);
                        mw.updateTrgStatus();
                        mw.promptUp();
                        releasePortsPane();
                    }

                    @Override
                    public String getString(String key) {
                        return I18nProvider.bundle().getString(key);
                    }

                    @Override
                    public String stringForIDevice(String device) {
                        // Converts a device id into the name the pane displays.
                        return SourceManager.specificDevNameToAbstract(device);
                    }
                };
                cup = new CheckUSBPortsPane(handler);
                cup.updateList(items);
                log("4");
                // The completion callback passed to the prompt only logs.
                mw.prompt(cup, () -> {
                    log("5");
                });
                log("6");
            } else {
                log("7");
                cup.updateList(items);
            }
        }
    }

    /**
     * log does nothing, so the trace calls have no effect.
     */
    private void log(Object i) {
    }

    private void releasePortsPane() {
        log("release");
        cup = null;
    }
}
