/*
 * Presenter for a title bar that keeps the run/stop button, the single button and a list of USB
 * device ids in step with the scope engine. The constructor wires three listeners: property
 * changes from the control manager for FFT, slow move and autoset; connection events from the
 * engine, which refresh the cached device ids; and acquisition status events, which set the shared
 * run state. setTitlePane, and setChartScreen before any status click, must be called before
 * events arrive or buttons are used, because the listeners and handlers dereference the view and
 * chart screen. switchRS and askSweepOnce drive the scope and write the same run field the
 * listeners write.
 */
package owon.vds.mvp.view.title;

import instr.context.Subscription;
import instr.context.scope.IScope;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.delegate.LifecycleHelper;
import instr.context.scope.event.AcquisitionStatusEvent;
import instr.context.scope.event.TrgStatus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;

import owon.vds.base.aspect.StringProvider;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.comm.AbsInterCommunicator;
import owon.vds.model.global.ControlApps;
import owon.vds.model.pref.StaticPref;
import owon.vds.mvp.pane.function.MachineNetPane;
import owon.vds.mvp.view.chart.ChartScreen;
import owon.vds.uibase.widget.custom.ContextMenuManager;
import owon.vds.uibase.widget.custom.PortsMenuPresenter;

import vds.impl.scope.ConnectEvent;

public class TitlePresenter {
    Engine_DH dh;
    ExtensionGroup_CM cm;
    /**
     * Ids from the last USB scan. Each event replaces the whole list rather than mutating it, and
     * it is emptied after driver errors or going offline.
     */
    List<String> devices = new ArrayList<>();
    ControlApps ca;
    TitlePane view;
    ChartScreen cs;
    AbsInterCommunicator.DialogDirector mw;
    private final IScope scope;
    /**
     * Written by the acquisition listener, the button handlers and setTitlePane, so it reflects
     * whichever of them ran last.
     */
    private Status run;
    /**
     * One-shot subscription made by switchRS, which unsubscribes itself once the requested state
     * is reported.
     */
    Subscription sub;

    public TitlePresenter(Engine_DH dh, ExtensionGroup_CM cm,
                          ControlApps ca) {
        this.cm = cm;
        this.dh = dh;
        this.ca = ca;
        this.sp = cm.getConfig().getStaticPref();

        cm.pcs.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String pn = evt.getPropertyName();
                if (pn.equals("FFT_ON")) {
                    view.updateBtnSingle();
                } else if (pn.equals("FFT_OFF")) {
                    view.updateBtnSingle();
                } else if (pn.equals("SwitchSlowMove")) {
                    view.updateBtnSingle();
                } else if (pn.equals("START_AUTOSET")) {
                    // Autoset start disables every button and turns zoom off in both the zoom
                    // associator and the manager. STOP_AUTOSET re-enables the buttons and redraws.
                    view.setTempStatus(true);
                    view.enableAllButtons(false);
                    cm.getZoomAssctr().setZoomOn(false);
                    cm.update_zoom(false);
                } else if (pn.equals("STOP_AUTOSET")) {
                    view.setTempStatus(false);
                    view.enableAllButtons(true);
                    view.updateView();
                } else if (pn.equals("UPDATE_BUTTON_SINGLE")) {
                    view.updateBtnSingle();
                }
            }
        });

        scope = dh.getScope();
        dh.subscribeConnection(new Consumer<ConnectEvent>() {
            public void accept(ConnectEvent e) {
                // Trigger status is refreshed for every connection event, before the type switch.
                view.updateTrgStatus(e);
                switch (e.type) {
                    case Connect:
                        view.enableRunStopButton(true);
                        view.updateView();
                        break;
                    case USBFound:
                        devices = e.ids;
                        // Null ids become an empty list, so onClickStatus never passes null to the
                        // ports menu.
                        if (devices == null) {
                            devices = new ArrayList<>();
                        }
                        MachineNetPane.updateConbtnState();
                        break;
                    case USBDrvErr:
                    case Offline:
                        devices = new ArrayList<>();
                        MachineNetPane.updateConbtnState();
                        break;
                    default:
                        break;
                }
            }
        });

        scope.subscribeAcquisitionStatus(new Consumer<AcquisitionStatusEvent>() {

            public void accept(AcquisitionStatusEvent t) {
                // Any trigger status other than Stop counts as running.
                if (t.trgStatus == TrgStatus.Stop) {
                    run = Status.Stop;
                    view.updateBtnRS(run);
                } else {
                    run = Status.Run;
                    view.updateBtnRS(run);
                }
            }
        });
    }

    public Engine_DH getDataHouse() {
        return this.dh;
    }

    public ExtensionGroup_CM getControlManager() {
        return this.cm;
    }

    public void setTitlePane(TitlePane tp) {
        this.view = tp;
        // The button starts as Run until the first acquisition event says otherwise.
        run = Status.Run;
    }

    public boolean isRun() {
        return run == Status.Run;
    }

    private StaticPref sp;

    public Icon getLogoIcon() {
        return sp.getLogoIcon();
    }

    public void updateExportbtnEnable(boolean able) {
        getScope().getPropertyChangeSupport().firePropertyChange("Pau_expBtnUpdate", null,
                able);
    }

    public void bufferTitleStatus(StringProvider statuslbl) {
        this.cm.bufferTitleStatus(statuslbl);
    }

    /**
     * Shows Run, calls keepload, asks the trigger for one sweep, then clears the stop flag and
     * notifies horizontal trigger listeners.
     */
    public void askSweepOnce() {
        applyRun();
        ca.keepload();
        IScopeTrigger trgc = getScope().getScopeTrigger();
        trgc.trySweepOnce();
        updateHorTrg();
    }


    private void applyRun() {
        run = Status.Run;
        view.updateBtnRS(run);
    }

    private void updateUIAsStop() {
        run = Status.Stop;
        view.updateBtnRS(run);
    }

    public boolean getBtnSingle() {
        IScope scope = getScope();
        // Only one combination is false. For example, single off, FFT on and slow move on make f
        // true, so the method returns false; changing any one of the three returns true.
        boolean f = !scope.getScopeTrigger().isSingleTrg() &&
                scope.getFFTControl().isFFTon() &&
                scope.isRunMode_slowMove();
        return !f;
    }

    public void switchRS() {
        // The button stays disabled until the scope confirms the new state, and the temporary
        // subscription re-enables it.
        view.enableRunStopButton(false);
        LifecycleHelper helper=getScope().getLifecycleHelper();
        switch (run) {
            case Run:
                run = Status.Stop;
                // Acts only on an event whose trigger status is Stop while run is still Stop;
                // other events leave the subscription in place.
                sub = dh.getScope().subscribeAcquisitionStatus(t -> {
                    if (run == Status.Stop && t.trgStatus == TrgStatus.Stop) {
                        view.enableRunStopButton(true);
                        view.updateBtnRS(run);
                        sub.unsubscribe();
                    }
                });
                helper.stop();
                break;
            case Stop:
                run = Status.Run;
                // Any event while run is Run completes the switch. updateHorTrg runs before
                // helper.run, so the stop flag is cleared before acquisition starts.
                sub = dh.getScope().subscribeAcquisitionStatus(t -> {
                    if (run == Status.Run) {
                        view.enableRunStopButton(true);
                        view.updateBtnRS(run);
                        sub.unsubscribe();
                    }
                });
                updateHorTrg();
                helper.run();
                break;
            default:
                break;
        }
    }

    public void doAutoset() {
        getAbsInterCommunicator().autoset(mw);
    }

    private AbsInterCommunicator getAbsInterCommunicator() {
        return this.ca.interComm;
    }

    private IScope getScope() {
        return dh.getScope();
    }

    public void onClickStatus(int status_icon_xloc, int btn) {
        // A new menu and presenter are built on each click from the current device list, so the
        // menu always sees the latest scan.
        ContextMenuManager titleMenu = new ContextMenuManager(cs.getPopupMenu(), cs);
        PortsMenuPresenter menuPresenter = new DefaultPortsMenuPresenter(ca, devices, titleMenu);
        if (menuPresenter != null) menuPresenter.onClickStatus(status_icon_xloc, btn);
    }

    public void setChartScreen(ChartScreen cs, AbsInterCommunicator.DialogDirector mw) {
        this.cs = cs;
        this.mw = mw;
    }
    private void updateHorTrg() {
        // With both values null, PropertyChangeSupport still delivers the event, so onHTPChanged
        // listeners fire on every call.
        scope.setStatusIsStop(false);
        cm.pcs.firePropertyChange("onHTPChanged",
                null, null);
    }
}
