/*
 * Opens a single non-modal playback dialog with the waveform pane in the centre and the info pane
 * at the bottom. It registers itself for localization and for property events on cm.pcs. A static
 * instance lets showWin create the window only when none is open. A refresh event updates the info
 * pane before the dialog repaints. Closing the dialog runs close(), which fires "PlayPaneClose",
 * removes the listeners, disposes the dialog and clears the instance so that a later showWin opens
 * a new window.
 */
package owon.vds.mvp.view.record;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.base.util.i18n.Localizable;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.record.PlayerControl;
import owon.vds.mvp.MainWindowView;
import owon.vds.uibase.record.PlayContext;

public class PlayWindow implements Localizable, PropertyChangeListener {

    private static PlayWindow instance;

    private final int windowWidth = 1024;
    private final int windowHeight = 600;
    private final int titlePaneHeight = 62;
    /**
     * 600 - 62 leaves 538 px below the title area.
     */
    private final int basePaneHeight = windowHeight - titlePaneHeight;
    private JDialog tipsDlg;

    private PlayContext playContext;
    private PlayInfoPane playInfoPane;
    private PlayWavePane playWavePane;
    private PlayWaveDecorate playWaveDecorate;
    private ExtensionGroup_CM cm;

    /**
     * The constructor already shows the dialog, so registration for localization happens after the
     * window is visible; while an instance exists, further calls do nothing.
     */
    public static void showWin(MainWindowView mw, ExtensionGroup_CM cm) {
        if (instance == null) {
            instance = new PlayWindow(mw, cm);
            cm.getLocalizeCenter().addLocalizable(instance);
        }
    }

    public PlayWindow(MainWindowView mw, ExtensionGroup_CM cm) {
        this.cm = cm;
        prepare();
        creatDlg(mw);
        init();
    }

    private void prepare() {
    }

    // 创建默认弹窗
    private void creatDlg(MainWindowView mw) {
        // Without a main window the dialog has no owner and opens at (300, 350); otherwise it is
        // owned by the main frame, non-modal, and centred on that frame.
        if (mw == null) {
            tipsDlg = new JDialog();
            tipsDlg.setBounds(300, 350, windowWidth, windowHeight);
        } else {
            tipsDlg = new JDialog(mw.getFrame(), false);
            tipsDlg.setSize(windowWidth, windowHeight);
        }
        tipsDlg.setLayout(new BorderLayout());
        if (mw != null) {
            tipsDlg.setLocationRelativeTo(mw.getFrame());
        }
    }

    private void init() {


        playContext = new PlayContext();
        playContext.setGridColor(cm.paintContext.getGridColor());
        //回放波形
        playWaveDecorate = new PlayWaveDecorate(cm);
        // 播放控制信息
        playInfoPane = new PlayInfoPane(cm);

        // 回放波形绘制板
        playWavePane = new PlayWavePane(playWaveDecorate, playContext);
        // center
        tipsDlg.add(playWavePane, BorderLayout.CENTER);
        // south
        tipsDlg.add(playInfoPane, BorderLayout.SOUTH);

        localize(I18nProvider.bundle());
        // Disposing on close fires windowClosed, which is how closing the window by the user
        // reaches close().
        tipsDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tipsDlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                close();
            }
        });
        tipsDlg.setVisible(true);
        // The property listener is added only after the panes exist and the dialog is shown, so
        // refresh events never find the info pane null.
        cm.pcs.addPropertyChangeListener(this);
    }


    public void close() {
        // Once the instance is cleared, any further call does nothing, so the close sequence runs
        // only once.
        if (instance != null) {
            sendPlayClose();
            cm.pcs.removePropertyChangeListener(this);
            cm.getLocalizeCenter().removeLocalizable(this);
            tipsDlg.dispose();
            tipsDlg = null;
            instance = null;
        }
    }


    private void sendPlayClose() {
        cm.pcs.firePropertyChange("PlayPaneClose", null, null);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void localize(ResourceBundle rb) {

    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {


        String pn = evt.getPropertyName();
        // 在repaint之前更新数据
        if (pn.equals(PlayerControl.PROPERTY_REFRESH)) {
            // tipsDlg is null after close, so a refresh that arrives late is ignored.
            if (tipsDlg != null) {
                playInfoPane.updateInfo();
                tipsDlg.repaint();
            }
        }
    }
}
