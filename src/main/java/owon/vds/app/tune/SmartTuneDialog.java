/*
 * Builds and shows the tuning dialog around a SmartTuneFunction. The tab area comes from
 * createTabs, a bottom button asks the instrument to save its debug parameters, and closing the
 * window calls release. The constructor creates, packs and centres the dialog over wnd, then shows
 * it at once.
 */
package owon.vds.app.tune;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.uibase.layout.OneColumnLayout;

import vds.impl.SubmitorFactory;
import vds.impl.command.Submitable;

public class SmartTuneDialog{
    public JDialog frame;
    
    public SmartTuneFunction tf;
    
    public SmartTuneDialog(ITuneFunction tf, Window wnd) {
        // Same cast as the tuning items: the function must be a SmartTuneFunction.
        this.tf = (SmartTuneFunction)tf;
        // frame is created inside initialize, so it must run before setVisible.
        initialize(wnd);
        frame.setVisible(true);
    }
    
    public void close(){
        if(frame != null)
            frame.dispose();
    }

    private void initialize(Window wnd) {
        
        // The locale is set to China before the bundle is fetched, so the button label comes from
        // that locale's bundle.
        I18nProvider.updateLocale(Locale.CHINA);
        ResourceBundle bundle = I18nProvider.bundle();
        boolean for4 = tf.getChannelNumber() == 4 ? true : false;
        frame = new JDialog(wnd);
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        //1.创建中间容器
        JPanel base = new JPanel();
        base.setLayout(new BorderLayout());
        frame.setContentPane(base);
        
        JPanel tabsPane = new JPanel();
        int height = 150;
        if(for4){
            // A 4-channel device gets twice the tab height (300 instead of 150) to fit the extra
            // spinner rows.
            height = 300;
        }
        tabsPane.setPreferredSize(new Dimension(500,height));
        tabsPane.setLayout(new BorderLayout());
        base.add(tabsPane);
        
        // The tabs are filled before pack, so their preferred sizes count in the dialog size.
        tf.createTabs(tabsPane);

        //3.按钮容器
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new OneColumnLayout());
        buttonPane.setPreferredSize(new Dimension(0,40));
        base.add(buttonPane,BorderLayout.SOUTH);
        
        JPanel row_1 = new JPanel();
        row_1.setPreferredSize(new Dimension(500,35));
        buttonPane.add(row_1);

        JButton apply = new JButton(bundle.getString("Internal.SaveTXT"));
        apply.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                //通知仪器保存调试参数
                Submitable sbm = SubmitorFactory.reInit();
                // Each click gets a submitter from reInit and sends the save-parameters command.
                sbm.command(":DEB:SAV:PAR");
            }
        });
        row_1.add(apply);
        
        // windowClosed fires once the dialog is disposed, whether through the close box
        // (DISPOSE_ON_CLOSE) or close(), so release follows either path.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                tf.release();
            };
        });
        // Packing first gives the dialog its real size, which the centring below needs.
        frame.pack();

        // Centres over the owner. For example, an owner at x 100 with width 800 and a dialog 500
        // wide gives x = 100 + 150 = 250.
        int x = wnd.getLocation().x + (wnd.getWidth() - frame.getWidth()) / 2;
        int y = wnd.getLocation().y + (wnd.getHeight() - frame.getHeight()) / 2;
        frame.setLocation(x, y);
    }

   
    
    private ActionListener loadtxtAct = new ActionListener(){

        @Override
        public void actionPerformed(ActionEvent e) {
            tf.contentUpdateWithoutSync();
        }
    };
    
    private ActionListener sendSaveDefaultcmdAct = new ActionListener(){

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    };

    /**
     * Requires the dialog to exist, which the constructor guarantees.
     */
    public void toFront() {
        frame.toFront();
    }
}
