/*
 * Links the scope engine to the main Swing window. The constructor registers with the event bus
 * and subscribes to acquisition, channel, trigger and waveform events, and sends a few event types
 * to update or repaint calls on the window view. showWindow builds and shows that view on the
 * Swing event thread and records the thread so join can wait on it. The view field is assigned
 * only in showWindow or setMainWindowView, yet the scope handlers and createKeyAdapter dereference
 * it. Factory methods give sub-presenters the shared engine, extension group and control apps.
 */
package owon.vds.mvp.view;

import instr.context.scope.IScope;
import instr.context.scope.event.AcquisitionChangeEvent;
import instr.context.scope.event.ChannelChangeEvent;
import instr.context.scope.event.TriggerChangeEvent;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.greenrobot.eventbus.Subscribe;

import owon.vds.engine.EngineWaveFormGroupChangeEvent;
import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.WorkBench;
import owon.vds.model.global.ControlApps;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.UIEvent;
import owon.vds.mvp.view.info.InfoPresenter;
import owon.vds.mvp.view.title.TitlePresenter;
import owon.vds.mvp.view.tool.ToolPresenter;
import owon.vds.mvp.view.tool.ValuePresenter;
import owon.vds.uibase.resource.FontCenter;
import owon.vds.uibase.util.UIUtil;

import vds.impl.scope.EventBusUtil;

public class MainWindowPresenter implements MainWindowContract.IMainWindowPresenter {

    private MainWindowView mw;

    private Thread ui;

    private ControlApps ca;
    WorkBench wb;
    ExtensionGroup_CM cm;
    Engine_DH dh;

    public MainWindowPresenter(Engine_DH dh, ExtensionGroup_CM ctrlMgr, ControlApps ca, WorkBench wb) {
        this.ca = ca;
        this.wb = wb;
        this.dh = dh;
        this.cm = ctrlMgr;
        // Registration lets the default event bus deliver UIEvent posts to the @Subscribe method
        // onUIEvent.
        EventBusUtil.defaultRegister(this);


        IScope scope = dh.getScope();
        scope.subscribeAcquisitionChanged(new Consumer<AcquisitionChangeEvent>() {
            @Override
            public void accept(AcquisitionChangeEvent e) {
                // Only HTP and ALL acquisition changes refresh the horizontal and trigger display;
                // every other type falls through to the empty default.
                switch (e.type) {
                    case HTP:
                    case ALL:
                        mw.update_HorTrg();
                        break;
                    default:
                        break;
                }
            }
        });
        scope.subscribeChannelChanged(new Consumer<ChannelChangeEvent>() {
            @Override
            public void accept(ChannelChangeEvent e) {
                // Reversing a channel triggers a full show update, while switching a channel on or
                // off only needs a repaint.
                switch (e.type) {
                    case REVERSE:
                        mw.updateShow();
                        break;
                    case TurnONOFF:
                        mw.re_paint();
                        break;
                    default:
                        break;
                }
            }
        });
        scope.subscribeTriggerChanged(new Consumer<TriggerChangeEvent>() {
            @Override
            public void accept(TriggerChangeEvent e) {
                switch (e.type) {
                    case ENABLE_CHANGE:
                        // The trigger overlay fades only when FFT is off and the control app is in
                        // runtime; scope is the constructor's local, captured by the anonymous
                        // class.
                        if (!scope.getFFTControl().isFFTon() && ca.isRuntime()) UIEvent.fadeBy("M.Trg.Hide");
                        break;
                    default:
                        break;
                }
            }
        });
        dh.subscribeWaveFormChanged(new Consumer<EngineWaveFormGroupChangeEvent>() {
            @Override
            public void accept(EngineWaveFormGroupChangeEvent e) {
            }
        });
    }

    @Subscribe
    public void onUIEvent(UIEvent e) {
        // UPDATE_MACHINE_TYPE is only logged to stderr; other UI event types are ignored.
        switch (e.type) {
            case UPDATE_MACHINE_TYPE:
                System.err.println("MWP UPDATE_MACHINE_TYPE :");
                break;
            default:
                break;
        }
    }

    public void showWindow() {
        try {
            // invokeAndWait blocks until the runnable has finished on the event dispatch thread,
            // so mw is assigned by the time showWindow returns; calling it from that thread itself
            // throws an Error.
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {

                    // UI defaults and fonts are set up before the window is constructed.
                    UIUtil.modifyui();

                    FontCenter.updateFont();

                    mw = new MainWindow(dh, MainWindowPresenter.this, cm);

                    mw.show();
                    // The ports prompt presenter receives mw, so it has to be created after the
                    // window exists.
                    createPortsPromptPresenter();

                    // ui becomes the event dispatch thread, which join later waits on.
                    ui = Thread.currentThread();
                }
            });
        } catch (InterruptedException e) {
            // The interrupt flag is restored before wrapping, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("main window not shown", e);
        } catch (InvocationTargetException e) {
            // The cause is unwrapped so the exception raised while building the window is the one
            // reported.
            throw new IllegalStateException("main window not shown", e.getCause());
        }
    }

    public void join() {
        try {
            // ui is only set by showWindow, so showWindow must complete before join is called.
            ui.join();
            System.out.println("out_ui.join");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createPortsPromptPresenter() {
        // The presenter is not stored; it stays reachable through its event bus registration and
        // its connection subscription on dh.
        new PortsPromptPresenter(dh, mw, ca);

    }

    @Override
    public TitlePresenter createTitlePresenter() {
        return new TitlePresenter(dh,cm, ca);
    }

    @Override
    public ToolPresenter createToolPresenter() {
        return new ToolPresenter();
    }

    @Override
    public ValuePresenter createValuePresenter() {
        return new ValuePresenter(cm);
    }

    @Override
    public InfoPresenter createInfoPresenter() {
        return new InfoPresenter(dh);
    }

    @Override
    public void createDropTarget(Component component) {
    }

    @Override
    public MainWindowView getMainWindowView() {
        return mw;
    }

    @Override
    public void setMainWindowView(MainWindowView mainWindowView) {
        this.mw = mainWindowView;
    }

    @Override
    public ControlApps getControlApps() {
        return ca;
    }

    @Override
    public void onExit() {
        wb.exit();
    }

    @Override
    public CKeyAdapter createKeyAdapter() {
        // The adapter gets the current mw, so it should be created after showWindow.
        return new CKeyAdapter(mw, cm);
    }

}
