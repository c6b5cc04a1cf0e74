/*
 * Modal, undecorated dialog that follows a multi-channel data download through property-change
 * events and shows a progress bar with a channel, percent, size and speed line. ChlNum must arrive
 * before the first DataLen, because that first DataLen sizes the bar as length times channel
 * count; each later DataLen only moves to the next channel. Progress events add byte counts to the
 * bar, channel and speed totals. TransDone disposes after a short pause, and TransFail sets the
 * interrupt flag and disposes at once. Cancel asks for confirmation before running the supplied
 * job.
 */
package owon.vds.mvp.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import owon.vds.base.util.format.SFormatter;
import owon.vds.base.util.format.UnitConversionUtil;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.uibase.layout.OneColumnLayout;
import owon.vds.uibase.window.WindowUtil;

public class StorageDataFectherDialog extends JDialog implements PropertyChangeListener, WindowListener {
    private boolean modal;
    private JFrame mainwindow;
    private JDialog dockDialog;
    private Runnable cancelJob;

    private JProgressBar jpb;


    /**
     * -1 marks unset values; range stays negative until the first DataLen sizes the bar.
     */
    private int num = -1;
    private int len = -1;
    private int range = -1;
    /**
     * vl totals progress over all channels and drives the bar; chlvl is reset for each channel;
     * curv totals bytes for the speed figure.
     */
    private int vl = 0;

    private int chlidx = 0;
    private int chlvl = 0;

    private int curv;

    /**
     * t is the time of the latest Progress event and 0 before the first; delt adds up the
     * milliseconds between Progress events.
     */
    private long t;
    private long delt = -1;

    private String headtitle;
    private String title;

    private JLabel tlbl;
    private JLabel glbl;


    public StorageDataFectherDialog(JFrame w, Runnable cancel) {
        // The dialog is built modal on the owner frame; the separate modal field is left at false
        // here.
        super(w, true);
        this.cancelJob = cancel;
        setSize(500, 105);
        setLocationRelativeTo(w);
        init();
    }

    private void init() {
        JPanel jp = new JPanel();
        jp.setLayout(new BorderLayout());
        jp.setBackground(Color.darkGray);

        setLayout(new BorderLayout());
        // Decoration must be switched off before the dialog becomes displayable, which is why it
        // happens during construction.
        setUndecorated(true);
        jpb = new JProgressBar();
        ResourceBundle rb = I18nProvider.bundle();
        headtitle = rb.getString("Label.dmget");
        // Placeholders: 1-based channel number, channel count, percent of the current channel,
        // channel length and speed.
        title = "ch: %d/%d, [ %s , %s ] %s";
        tlbl = new JLabel(headtitle);
        tlbl.setForeground(Color.lightGray);

        glbl = new JLabel(title);
        glbl.setForeground(Color.lightGray);

        JPanel np = new JPanel();
        np.setLayout(new OneColumnLayout());
        np.setBackground(Color.darkGray);

        np.add(tlbl);
        np.add(glbl);


        JPanel sp = new JPanel();
        sp.setOpaque(false);
        sp.setLayout(new FlowLayout(FlowLayout.TRAILING));

        JButton cancelbtn = new JButton(rb.getString("Action.Cancel"));
        sp.add(cancelbtn);

        cancelbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The job runs only if the confirmation returns true; this listener does not close
                // the dialog itself.
                boolean c = WindowUtil.showCancelDialog(rb.getString("Label.Cancel"), StorageDataFectherDialog.this);
                if (c) {
                    cancelJob.run();
                }
            }
        });
        add(jp, BorderLayout.CENTER);
        jp.add(np, BorderLayout.NORTH);
        jp.add(jpb, BorderLayout.CENTER);
        jp.add(sp, BorderLayout.SOUTH);
    }

    private void updateInfo() {
        String t_len = UnitConversionUtil.getBytesNumber(len);
        // Percent is per channel: with len 1000 and chlvl 250 the current channel shows a quarter
        // done.
        String t_pct = UnitConversionUtil.getPercent(chlvl, len);
        // Speed shows "-" until the first Progress event sets t.
        String spd = t == 0 ? "-" : UnitConversionUtil.getSpeed(curv, delt);
        glbl.setText(SFormatter.UIformat(title, chlidx + 1, num, t_pct, t_len, spd));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String pn = evt.getPropertyName();
        // A failure is handled right away, with no pause.
        if (pn.equals("TransFail")) {
            dealMatters_DMTransFail();
        } else if (pn.equals("DataLen")) {
            int v = (int) evt.getNewValue();
            // First DataLen: with num 2 and v 1000, range is 2000, so the bar maximum covers both
            // channels.
            if (range < 0) {
                len = v;
                range = len * num;
                this.jpb.setMaximum(range);
                this.jpb.setValue(vl = 0);
                chlidx = 0;
                curv = 0;
            } else {
                // Later DataLen values only advance the channel; len keeps the first value.
                chlidx++;
            }
            // Per-channel progress restarts for every channel, including the first.
            chlvl = 0;
            updateInfo();
        } else if (pn.equals("ChlNum")) {
            int v = (int) evt.getNewValue();
            num = v;
        } else if (pn.equals("Progress")) {
            int v = (int) evt.getNewValue();
            // Increments add up: Progress values 100 and 150 against range 2000 leave the bar at
            // 250 of 2000.
            this.jpb.setValue(vl += v);
            chlvl += v;
            curv += v;
            if (t == 0) {
                // The first Progress starts the clock with delt 0; later events add the gap since
                // the previous one.
                t = System.currentTimeMillis();
                delt = 0;
            } else {
                long tt = t;
                t = System.currentTimeMillis();
                delt += (t - tt);
            }
            updateInfo();
        } else if (pn.equals("ChlDone")) {
            // a finished channel needs no action here
        } else if (pn.equals("TransDone") || pn.equals("TransFail")) {
            try {
                // Sleeps 200 ms on the calling thread; an interruption is printed and dispose
                // still runs.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            dispose();
        }
    }

    private void dealMatters_DMTransFail() {
        // Sets the DM interrupt flag on the global control apps' communication object before
        // closing.
        Platform.getControlApps().interComm.setDMInterrupt(true);
        dispose();
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Only when modal is true does closing re-enable the main window and, if present, the dock
        // dialog.
        if (modal) {
            mainwindow.setEnabled(true);
            if (dockDialog != null) {
                dockDialog.setEnabled(true);
            }
        }
    }

    @Override
    public void windowClosing(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        // While modal is true, losing activation asks for focus back.
        if (modal) {
            requestFocus();
        }

    }

    @Override
    public void windowDeiconified(WindowEvent e) {

    }

    @Override
    public void windowIconified(WindowEvent e) {

    }

    @Override
    public void windowOpened(WindowEvent e) {

    }

}
