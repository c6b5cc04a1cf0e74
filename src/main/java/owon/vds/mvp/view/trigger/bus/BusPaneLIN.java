/*
 * Builds the LIN bus trigger panel and keeps its widgets in step with the shared busTriggerLIN
 * settings. Edits flow from the combo boxes, the DLC and sample-point spinners and the hex or
 * digit text fields into busTriggerLIN setters, and each setter is followed by doSubmitLIN with
 * the kind of change. loadTrigger runs the other way: it copies the stored settings into the
 * widgets and then submits everything at once. The listening flag is the shared guard, false while
 * the code fills widgets itself so those changes are not written back or submitted. showWhen and
 * showCustomBaudRate then hide or show rows to match the settings.
 */
package owon.vds.mvp.view.trigger.bus;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.decode.LINBaudRate;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.bus.BusTriggerLIN;
import instr.context.scope.trg.bus.LINWhen;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import owon.vds.base.util.format.SFormatter;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.model.util.LObject;
import owon.vds.mvp.page.fgen.DigitDocumentFilter;
import owon.vds.mvp.view.trigger.VoltLevelMouseAdapter;
import owon.vds.uibase.pane.dock.widget.ItemPane;
import owon.vds.uibase.widget.CNumberSpinner;
import owon.vds.uibase.widget.CTextFieldSpinner;
import owon.vds.uibase.widget.ITextFieldSpinner;
import owon.vds.uibase.widget.JTextRegExp;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;
import owon.vds.uibase.widget.custom.CTextField;

public class BusPaneLIN extends BusPaneLoader implements ItemListener {

    /**
     * Unit multipliers indexed like BR_KM in ccb_br: index 0 (kbp/s) scales by 1000 and index 1
     * (Mbp/s) by 1000000.
     */
    public static final int[] BRRates = new int[]{1000, 1000000};

    private ExtensionGroup_CM cm;
    private boolean listening;
    private CComboBox cbbWhen;
    private CComboBox cbbType;
    private CComboBox cbbBaudrate;
    private CLabel whenLbl;
    private CLabel typeLbl;
    private CLabel baudrateLbl;
    private CLabel samplePointLbl;
    private ItemPane idPane;
    private ItemPane dlcPane;
    private ItemPane dataPane;
    private ItemPane baudRatePane;
    private JTextField tf_br;
    private CLabel idLbl;
    private CLabel dlcLbl;
    private CLabel dataLbl;
    private JTextField tf_id;
    private JTextField tf_data;
    private CComboBox ccb_br;
    private CTextFieldSpinner samplePointSpinner;
    private CLabel trvtLbl;
    private CLabel trvtValueLbl;

    private CNumberSpinner dlcSpinner;
    private SpinnerNumberModel dlcsnm;
    private VoltLevelMouseAdapter voltLevelMouseAdapter;


    private List<String> baudRateList = new ArrayList<>();
    private List<String> whenList = new ArrayList<>();

    /**
     * Item order matters, because cbbType stores its selected index straight into busTriggerLIN as
     * the stype.
     */
    public final static LObject[] LevelHighLow = {
            new LObject("M.Decode.LIN.Level_H"),
            new LObject("M.Decode.LIN.Level_L"),
    };

    public final static String[] BR_KM = {
            "kbp/s", "Mbp/s"
    };


    private static final int JTEXTFIELD_COLUMNS = 8;


    /**
     * Admits hex digits of either case and spaces; the HexDocumentFilter listeners then regroup
     * and uppercase them.
     */
    private static final String HEX_REG = "[0-9 a-fA-F]+";

    /**
     * Each filter is created on first use and reused, so repeated loadTrigger calls don't stack
     * extra document listeners.
     */
    private HexDocumentFilter hexDocumentFilterID = null;
    private HexDocumentFilter hexDocumentFilterData = null;


    public BusPaneLIN(BusPane bp) {
        super(bp);
        cm = bp.getControlManager();

        initBaudRateList();

        // Stays false until the end of construction, so widget setup causes no trigger writes or
        // submits.
        listening = false;

        setBackground(true);
        nrip();

        whenLbl = new CLabel();
        ip.add(whenLbl);
        cbbWhen = new CComboBox();
        ip.add(cbbWhen);
        cbbWhen.setModel(new DefaultComboBoxModel(LINWhen.values()));

        // The ItemPane rows returned by nrip() are kept here because showWhen and
        // showCustomBaudRate must hide or show them.
        idPane = nrip();
        idLbl = new CLabel();
        ip.add(idLbl);
        tf_id = new CTextField();
        tf_id.setDocument(new JTextRegExp(HEX_REG));
        ip.add(tf_id);
        tf_id.setColumns(JTEXTFIELD_COLUMNS);

        dlcPane = nrip();

        dlcLbl = new CLabel();
        ip.add(dlcLbl);

        // The bounds are Long values from 0 to 8 bytes; loadTrigger sets a long to match them, and
        // the change listener reads any Number through intValue.
        dlcsnm = new SpinnerNumberModel();
        dlcsnm.setMaximum(8L);
        dlcsnm.setMinimum(0L);
        dlcsnm.setStepSize(1l);
        dlcSpinner = new CNumberSpinner(dlcsnm);
        dlcSpinner.setPreferredSize(new Dimension(60, 28));
        ip.add(dlcSpinner);


        dataPane = nrip();
        dataLbl = new CLabel();
        ip.add(dataLbl);
        tf_data = new CTextField();
        ip.add(tf_data);
        tf_data.setColumns(13);
        tf_data.setDocument(new JTextRegExp(HEX_REG));

        nrip();
        typeLbl = new CLabel();
        ip.add(typeLbl);
        cbbType = new CComboBox();
        ip.add(cbbType);
        cbbType.setModel(new DefaultComboBoxModel(LevelHighLow));

        nrip();
        trvtLbl = new CLabel();
        trvtValueLbl = new CLabel();
        ip.add(trvtLbl);
        ip.add(trvtValueLbl);
        trvtValueLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        voltLevelMouseAdapter = new VoltLevelMouseAdapter(bp, getTriggerControl(), BusTriggerLIN.VoltSenseHalfRange);
        trvtValueLbl.addMouseListener(voltLevelMouseAdapter);


        nrip();
        baudrateLbl = new CLabel();
        ip.add(baudrateLbl);
        cbbBaudrate = new CComboBox();
        ip.add(cbbBaudrate);
        // Index-aligned with LINBaudRate: the last entry is the localized custom label, and
        // selecting it reveals baudRatePane.
        cbbBaudrate.setModel(new DefaultComboBoxModel(baudRateList.toArray()));

        baudRatePane = nrip();
        tf_br = new JTextField();
        ip.add(tf_br);
        tf_br.setColumns(8);
        ccb_br = new CComboBox();
        ip.add(ccb_br);
        ccb_br.setModel(new DefaultComboBoxModel(BR_KM));

        nrip();
        samplePointLbl = new CLabel();
        samplePointSpinner = new CTextFieldSpinner(new ITextFieldSpinner() {
            @Override
            public void valueChanged(double value) {
                samplePointChange((int) value);
            }
        }, CTextFieldSpinner.TYPE_PRECENT);
        // The sample point runs from 10% to 90% in 10% steps; the callback above truncates the
        // double to an int percentage.
        samplePointSpinner.setLimit(10, 90);
        samplePointSpinner.setMinStep(10);
        samplePointSpinner.setDefaultValue("50%");
        samplePointSpinner.setSpinSize(new Dimension(100, 28));
        ip.add(samplePointLbl);
        ip.add(samplePointSpinner);

        // Syncs row visibility and the custom baud text with the stored settings before any
        // listener is attached.
        showWhen();
        showCustomBaudRate();
        addListeners();
        addBaudFilter();
        addIDFilter();
        addDataFilter();
        listening = true;
    }


    public void loadTrigger(int chl) {
        updateTrVtValueLbl(chl);
        IScopeTrigger tc = getTriggerControl();
        // Disabled while the stored settings are pushed into the widgets; otherwise each setter
        // below would fire a handler that writes back and submits one change.
        listening = false;
        BusTriggerLIN btLIN = bp.getTrigger().busTriggerLIN;

        cbbWhen.setSelectedIndex(btLIN.getWhen());
        cbbType.setSelectedIndex(btLIN.getStype());
        cbbBaudrate.setSelectedIndex(btLIN.getBaud());
        dlcsnm.setValue((long) btLIN.getDlc());
        samplePointSpinner.setDefaultValue(btLIN.getSamplePoint() + "%");
        showWhen();
        showCustomBaudRate();
        addIDFilter();
        addDataFilter();

        // A single ALL submission replaces the per-field submits suppressed above.
        tc.doSubmitLIN(TriggerChangeEvent.TriggerChangeType.ALL);
        listening = true;
    }

    private void addBaudFilter() {
        tf_br.getDocument().addDocumentListener(new DigitDocumentFilter(tf_br, this::onCommitBaudRate));
    }

    private void addIDFilter() {
        if (hexDocumentFilterID == null) {
            // The ID field takes at most 4 space-separated hex bytes.
            hexDocumentFilterID = new HexDocumentFilter(tf_id, this::onCommitID, 4);
            tf_id.getDocument().addDocumentListener(hexDocumentFilterID);
        }

        String text = bp.getTrigger().busTriggerLIN.getIDText();
        // setText fires the document listener, but onCommitID ignores it unless listening is true.
        tf_id.setText(text);
    }

    private void addDataFilter() {
        int dlc = bp.getTrigger().busTriggerLIN.getDlc();
        if (hexDocumentFilterData == null) {
            hexDocumentFilterData = new HexDocumentFilter(tf_data, this::onCommitData, dlc);
            tf_data.getDocument().addDocumentListener(hexDocumentFilterData);
        } else {
            // The data field's byte limit follows the DLC; for example, DLC 2 allows two groups,
            // which is four hex characters.
            hexDocumentFilterData.setMaxBytes(dlc);
        }

        String text = bp.getTrigger().busTriggerLIN.getDataText();
        tf_data.setText(text);

    }


    protected void addListeners() {
        cbbWhen.addItemListener(this);
        cbbBaudrate.addItemListener(this);
        ccb_br.addItemListener(this);
        cbbType.addItemListener(this);

        // Order: store the DLC and submit it, then resize the data field's byte limit and reload
        // its text, and finally enable or disable tf_data through showWhen.
        dlcsnm.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (!listening)
                    return;
                int v = ((Number) dlcsnm.getValue()).intValue();
                bp.getTrigger().busTriggerLIN.setDlc(v);

                IScopeTrigger tc = getTriggerControl();
                tc.doSubmitLIN(TriggerChangeEvent.TriggerChangeType.LIN_DLC);

                addDataFilter();

                showWhen();
            }
        });
    }

    public void itemStateChanged(ItemEvent e) {
        BusTriggerLIN btLIN = bp.getTrigger().busTriggerLIN;

        IScopeTrigger tc = getTriggerControl();

        if (!listening) {
            return;
        }
        // A combo change fires DESELECTED for the old item and SELECTED for the new one; only the
        // latter is handled, so each change submits once.
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        int idx;
        if (e.getSource() == cbbWhen) {
            idx = cbbWhen.getSelectedIndex();
            // Combo indexes are stored as they are, so each combo's item order must match the
            // model's numbering.
            btLIN.setWhen(idx);
            tc.doSubmitLIN(TriggerChangeEvent.TriggerChangeType.LIN_WHEN);

            showWhen();
            return;
        }

        if (e.getSource() == cbbType) {
            idx = cbbType.getSelectedIndex();
            btLIN.setStype(idx);
            tc.doSubmitLIN(TriggerChangeEvent.TriggerChangeType.LIN_STYPE);

            return;
        }


        if (e.getSource() == cbbBaudrate) {
            idx = cbbBaudrate.getSelectedIndex();
            btLIN.setBaud(idx);
            tc.doSubmitLIN(TriggerChangeEvent.TriggerChangeType.LIN_BAUD);
            showCustomBaudRate();
            return;
        }

        // Changing the unit submits with the stored custom rate untouched; showCustomBaudRate then
        // shows it in the new unit, e.g. 19200 appears as 19.2 in kbp/s and as 0.02 in Mbp/s.
        if (e.getSource() == ccb_br) {
            tc.doSubmitLIN(TriggerChangeEvent.TriggerChangeType.LIN_BAUD);
            showCustomBaudRate();
            return;
        }


    }

    private void onCommitBaudRate() {
        if (!listening) {
            return;
        }
        String text = tf_br.getText();
        // Commas become dots so a comma decimal separator parses; e.g. "19,2" in kbp/s gives 19.2
        // * 1000 = 19200. Text that Float.parseFloat can't read throws NumberFormatException.
        float br = Float.parseFloat(text.replace(",", ".")) * BRRates[ccb_br.getSelectedIndex()];

        bp.getTrigger().busTriggerLIN.setBaudCustom(br);

        IScopeTrigger tc = getTriggerControl();
        tc.doSubmitLIN(TriggerChangeEvent.TriggerChangeType.LIN_BAUD);
    }

    private void onCommitID() {
        if (!listening) {
            return;
        }
        // Spaces between byte groups are removed before parsing in base 16, so "1 2A" becomes
        // "12A", which is 298. HexDocumentFilter only commits non-empty text.
        String value = tf_id.getText().replaceAll("\\s+", "");
        int id = Integer.parseInt(value, 16);
        bp.getTrigger().busTriggerLIN.setID(id);
        IScopeTrigger tc = getTriggerControl();
        tc.doSubmitLIN(TriggerChangeEvent.TriggerChangeType.LIN_ID);
    }

    private void onCommitData() {
        if (!listening) {
            return;
        }
        BusTriggerLIN btLIN = bp.getTrigger().busTriggerLIN;

        // Groups are stored in reverse: for "12 34 56", data[2]=0x12, data[1]=0x34, data[0]=0x56,
        // and data[3..7] stay 0. The filter commits only after checking that the group count is at
        // most the DLC, which the spinner caps at 8.
        String[] val = tf_data.getText().split(" ");

        byte[] data = new byte[8];

        int len = val.length;

        for (int i = 0; i < val.length; i++) {
            // An empty group, such as one left by a leading space in the raw text, counts as a
            // zero byte.
            if (val[i].isEmpty()) {
                data[len - i - 1] = 0;
                continue;
            }
            // Values above 7F wrap to negative bytes; FF becomes -1.
            data[len - i - 1] = (byte) Integer.parseInt(val[i], 16);
        }

        btLIN.setData(data);
        IScopeTrigger tc = getTriggerControl();
        tc.doSubmitLIN(TriggerChangeEvent.TriggerChangeType.LIN_DATA);
    }

    public void updateTrVtValueLbl(int chl) {
        // For an external trigger source the level label is hidden. Otherwise it shows the
        // channel's level text underlined like a link, and clicks go to voltLevelMouseAdapter.
        boolean ext = getTriggerControl().isExtTrg(chl);
        trvtValueLbl.setVisible(!ext);

        if (ext) {
            trvtValueLbl.setText("EX");
        } else {
            IScopeChannel ci = bp.getTriggerPane().getChannel(chl);
            String txt = bp.getTrigger().getLabelText(ci);
            txt = "<html><font><u>" + txt + "</u></font></html>";
            trvtValueLbl.setText(txt);
        }
    }


    private void samplePointChange(int sp) {
        bp.getTrigger().busTriggerLIN.setSamplePoint(sp);
        IScopeTrigger tc = getTriggerControl();
        tc.doSubmitLIN(TriggerChangeEvent.TriggerChangeType.LIN_SPOINT);
    }


    private void showWhen() {
        BusTriggerLIN btLIN = bp.getTrigger().busTriggerLIN;

        idPane.setVisible(btLIN.showID());
        dlcPane.setVisible(btLIN.showData());
        dataPane.setVisible(btLIN.showData());

        // With DLC 0 there are no data bytes to enter, so the field is disabled.
        if (btLIN.getDlc() == 0) {
            tf_data.setEnabled(false);
        } else {

            tf_data.setEnabled(true);
        }
    }

    private void showCustomBaudRate() {
        BusTriggerLIN btLIN = bp.getTrigger().busTriggerLIN;

        float br = btLIN.getBaudCustom();
        int idx = ccb_br.getSelectedIndex();
        int rate = BRRates[idx];
        String str;
        if (idx == 0) {
            // kbp/s shows one decimal and Mbp/s shows two; 19200 gives 19.2 or 0.02.
            str = SFormatter.UIformat("%.1f", br / rate);
        } else {
            str = SFormatter.UIformat("%.2f", br / rate);
        }

        // The previous flag is saved and restored rather than set to true, so this works both
        // during construction and from live handlers. While the flag is cleared, the setText below
        // can't reach onCommitBaudRate.
        boolean l = listening;
        listening = false;
        tf_br.setText(str);
        listening = l;
        baudRatePane.setVisible(btLIN.isCustomBaudRate());
    }


    public void updatePane() {
        showCustomBaudRate();
    }

    public void localize(ResourceBundle rb) {
        whenLbl.setText(rb.getString("M.Bus.LIN.When") + ": ");
        idLbl.setText(rb.getString("M.Bus.LIN.ID") + ": ");
        dlcLbl.setText(rb.getString("M.Bus.LIN.DLC") + ": ");
        dataLbl.setText(rb.getString("M.Bus.LIN.Data") + ": ");
        trvtLbl.setText(rb.getString("M.Trg.TrgVolt") + ": ");
        typeLbl.setText(rb.getString("M.Decode.LIN.Type") + ": ");
        baudrateLbl.setText(rb.getString("M.Decode.BaudRate") + ": ");
        samplePointLbl.setText(rb.getString("M.Decode.SamplePoint") + ": ");

        localizeBaudRate();
        localizeWhen();
    }

    /**
     * The last LINBaudRate slot gets the localized custom label instead of its own baud text.
     */
    private void initBaudRateList() {
        int len = LINBaudRate.values().length;

        for (int i = 0; i < LINBaudRate.values().length; i++) {
            if (i == len - 1) {
                baudRateList.add(getBaudRateCustom());
            } else {
                baudRateList.add(LINBaudRate.values()[i].getBaudRateStr());
            }
        }
    }

    private void localizeBaudRate() {
        // Only the custom label depends on the locale. A new DefaultComboBoxModel selects its
        // first item, so the stored baud index is reselected afterwards.
        baudRateList.set(LINBaudRate.values().length - 1, getBaudRateCustom());
        cbbBaudrate.setModel(new DefaultComboBoxModel(baudRateList.toArray()));
        cbbBaudrate.setSelectedIndex(bp.getTrigger().busTriggerLIN.getBaud());
    }

    private String getBaudRateCustom() {
        return I18nProvider.bundle().getString("M.Decode.BaudRateCustom");
    }

    private void initWhenList() {
        whenList.clear();
        for (int i = 0; i < LINWhen.values().length; i++) {
            String text = I18nProvider.bundle().getString(LINWhen.values()[i].key);
            whenList.add(text);
        }
    }

    private void localizeWhen() {
        initWhenList();
        // Replaces the LINWhen items shown at construction with translated text in the same order,
        // then reselects the stored index.
        cbbWhen.setModel(new DefaultComboBoxModel(whenList.toArray()));
        cbbWhen.setSelectedIndex(bp.getTrigger().busTriggerLIN.getWhen());
    }

    @Override
    public void fireProperty(PropertyChangeEvent evt) {
        String n = evt.getPropertyName();
        // Only volt-sense updates for the channel this pane currently triggers on refresh the
        // label; other property names are ignored.
        if (n.equals("UpdateVoltsense")) {
            int chl = (int) evt.getNewValue();
            int idx = bp.getChannel();
            if (chl == idx) {
                updateTrVtValueLbl(idx);
            }
            return;
        }

    }
}
