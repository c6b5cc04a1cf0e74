/*
 * Edits the CAN part of the bus trigger. loadTrigger fills combo boxes, a DLC spinner, hex text
 * fields and the sample-point spinner from BusTriggerCAN. Each user edit writes one field back and
 * calls doSubmitCAN with the matching change type. A listening flag is cleared while fields are
 * set from code, so those updates are not sent back as edits. The When and DLC values decide which
 * ID, DLC and data rows are visible and whether data can be edited, and the baud combo toggles a
 * custom-rate row with its own unit.
 */
package owon.vds.mvp.view.trigger.bus;

import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeTrigger;
import instr.context.scope.decode.CANBaudRate;
import instr.context.scope.decode.CANType;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.bus.BusTriggerCAN;
import instr.context.scope.trg.bus.CANWhen;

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

public class BusPaneCAN extends BusPaneLoader implements ItemListener {

    /**
     * Unit multipliers that line up with BR_KM: index 0 scales a kbp/s entry by 1000, index 1
     * scales an Mbp/s entry by 1000000.
     */
    public static final int[] BRRates = new int[] { 1000, 1000000 };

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

    /**
     * DLC model bounded 0 to 8 with Long bounds, so values are set as long and read back through
     * Number.
     */
    private SpinnerNumberModel dlcsnm;

    private VoltLevelMouseAdapter voltLevelMouseAdapter;

    /**
     * Baud combo entries; the last slot holds the localized custom label instead of a CANBaudRate
     * string.
     */
    private List<String> baudRateList = new ArrayList<String>();

    private List<String> whenList = new ArrayList<String>();

    public static final String[] BR_KM = { "kbp/s", "Mbp/s" };

    private static final int JTEXTFIELD_COLUMNS = 8;

    /**
     * Accepts hex digits and spaces; the spaces separate data bytes.
     */
    private static final String HEX_REG = "[0-9 a-fA-F]+";

    /**
     * Each filter is created once and then reused, so repeated loads do not stack document
     * listeners on the same field.
     */
    private HexDocumentFilter hexDocumentFilterID = null;
    private HexDocumentFilter hexDocumentFilterData = null;

    public BusPaneCAN(BusPane bp) {
	super(bp);
	cm = bp.getControlManager();

	// baud rate list
	initBaudRateList();

	// Stays false for the whole construction so that callbacks fired during setup are ignored
	// until the end.
	listening = false;
	setBackground(true);

	// when
	nrip();
	whenLbl = new CLabel();
	ip.add(whenLbl);
	cbbWhen = new CComboBox();
	ip.add(cbbWhen);
	cbbWhen.setModel(new DefaultComboBoxModel<>(CANWhen.values()));

	// ID
	idPane = nrip();
	idLbl = new CLabel();
	ip.add(idLbl);

	tf_id = new CTextField();
	tf_id.setDocument(new JTextRegExp(HEX_REG));
	ip.add(tf_id);
	tf_id.setColumns(JTEXTFIELD_COLUMNS);

	// dlc

	dlcPane = nrip();
	dlcLbl = new CLabel();
	ip.add(dlcLbl);

	dlcsnm = new SpinnerNumberModel();
	dlcsnm.setMaximum(8L);
	dlcsnm.setMinimum(0L);
	dlcsnm.setStepSize(1L);
	dlcSpinner = new CNumberSpinner(dlcsnm);
	dlcSpinner.setPreferredSize(new Dimension(60, 28));
	ip.add(dlcSpinner);

	// data
	dataPane = nrip();
	dataLbl = new CLabel();
	ip.add(dataLbl);

	tf_data = new CTextField();
	ip.add(tf_data);
	tf_data.setColumns(13);
	tf_data.setDocument(new JTextRegExp(HEX_REG));

	// type
	nrip();
	typeLbl = new CLabel();
	ip.add(typeLbl);
	cbbType = new CComboBox();
	ip.add(cbbType);
	cbbType.setModel(new DefaultComboBoxModel<>(CANType.values()));

	// trigger volt
	nrip();
	trvtLbl = new CLabel();
	trvtValueLbl = new CLabel();
	ip.add(trvtLbl);
	ip.add(trvtValueLbl);
	trvtValueLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	voltLevelMouseAdapter = new VoltLevelMouseAdapter(bp, getTriggerControl(), BusTriggerCAN.VoltSenseHalfRange);
	trvtValueLbl.addMouseListener(voltLevelMouseAdapter);

	// baudrate
	nrip();
	baudrateLbl = new CLabel();
	ip.add(baudrateLbl);
	cbbBaudrate = new CComboBox();
	ip.add(cbbBaudrate);
	cbbBaudrate.setModel(new DefaultComboBoxModel<>(baudRateList.toArray()));

	// custom baud rate
	baudRatePane = nrip();

	tf_br = new JTextField();
	ip.add(tf_br);
	tf_br.setColumns(JTEXTFIELD_COLUMNS);

	ccb_br = new CComboBox();
	ip.add(ccb_br);
	ccb_br.setModel(new DefaultComboBoxModel<>(BR_KM));

	// sample point
	nrip();
	samplePointLbl = new CLabel();

	// The spinner's double value is truncated to int before it is stored as the sample-point
	// percentage.
	samplePointSpinner = new CTextFieldSpinner(new ITextFieldSpinner() {
	    @Override
	    public void valueChanged(double value) {
		samplePointChange((int) value);
	    }
	}, CTextFieldSpinner.TYPE_PRECENT);
	samplePointSpinner.setLimit(10.0, 90.0);
	samplePointSpinner.setMinStep(10.0);
	samplePointSpinner.setDefaultValue("50%");
	samplePointSpinner.setSpinSize(new Dimension(100, 28));

	ip.add(samplePointLbl);
	ip.add(samplePointSpinner);

	showWhen();
	showCustomBaudRate();

	addListeners();
	// Filters are attached while listening is still false. addIDFilter and addDataFilter also load
	// the stored text, and the commits this triggers return early.
	addBaudFilter();
	addIDFilter();
	addDataFilter();

	listening = true;
    }

    @Override
    public void loadTrigger(int chl) {
	updateTrVtValueLbl(chl);
	IScopeTrigger tc = getTriggerControl();

	// Every control is set from the trigger while listening is off, so nothing submits on its own;
	// one ALL submit follows at the end.
	listening = false;
	BusTriggerCAN btCAN = bp.getTrigger().busTriggerCAN;
	cbbWhen.setSelectedIndex(btCAN.getWhen());
	cbbType.setSelectedIndex(btCAN.getStype());
	cbbBaudrate.setSelectedIndex(btCAN.getBaud());
	dlcsnm.setValue((long) (btCAN.getDlc()));

	samplePointSpinner.setDefaultValue(btCAN.getSamplePoint() + "%");
	showWhen();
	showCustomBaudRate();
	// Reloads the ID and data text; for data, this also resets the byte limit to the stored DLC.
	addIDFilter();
	addDataFilter();

	tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.ALL);
	listening = true;
    }

    private void addBaudFilter() {
	tf_br.getDocument().addDocumentListener(new DigitDocumentFilter(tf_br, this::onCommitBaudRate));
    }

    private void addIDFilter() {
	if (hexDocumentFilterID == null) {
	    // The third argument is the byte limit, as setMaxBytes shows for the data filter, so an ID
	    // is capped at 4 bytes.
	    hexDocumentFilterID = new HexDocumentFilter(tf_id, this::onCommitID, 4);
	    tf_id.getDocument().addDocumentListener(hexDocumentFilterID);

	}
	// load the value after adding the listener so the document change is observed
	String text = bp.getTrigger().busTriggerCAN.getIDText();
	tf_id.setText(text);
    }

    private void addDataFilter() {
	// The DLC caps how many data bytes the field accepts; for example, DLC 2 allows two bytes.
	int dlc = bp.getTrigger().busTriggerCAN.getDlc();
	if (hexDocumentFilterData == null) {
	    hexDocumentFilterData = new HexDocumentFilter(tf_data, this::onCommitData, dlc);
	    tf_data.getDocument().addDocumentListener(hexDocumentFilterData);
	}
	else {
	    hexDocumentFilterData.setMaxBytes(dlc);
	}
	// load the value after adding the listener so the document change is observed
	String text = bp.getTrigger().busTriggerCAN.getDataText();
	tf_data.setText(text);
    }

    protected void addListeners() {
	cbbWhen.addItemListener(this);

	cbbBaudrate.addItemListener(this);
	ccb_br.addItemListener(this);

	cbbType.addItemListener(this);

	// A DLC change must be followed by addDataFilter and showWhen, because it changes the data
	// byte limit and whether the data field is enabled.
	dlcsnm.addChangeListener(new ChangeListener() {
	    @Override
	    public void stateChanged(ChangeEvent e) {
		if (!listening) {
		    return;
		}

		int v = ((Number) dlcsnm.getValue()).intValue();
		bp.getTrigger().busTriggerCAN.setDlc(v);
		IScopeTrigger tc = getTriggerControl();
		tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.CAN_DLC);
		addDataFilter();
		showWhen();
	    }
	});
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
	BusTriggerCAN btCAN = bp.getTrigger().busTriggerCAN;
	IScopeTrigger tc = getTriggerControl();
	if (!listening)
	    return;
	// Combo boxes also fire DESELECTED for the old item; handling only SELECTED means each change
	// submits once.
	if (e.getStateChange() != ItemEvent.SELECTED) {
	    return;
	}
	if (e.getSource() == cbbWhen) {
	    int idx = cbbWhen.getSelectedIndex();
	    btCAN.setWhen(idx);
	    tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.CAN_WHEN);
	    showWhen();

	    return;
	}
	if (e.getSource() == cbbType) {
	    int idx = cbbType.getSelectedIndex();
	    btCAN.setStype(idx);
	    tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.CAN_STYPE);
	    return;
	}
	if (e.getSource() == cbbBaudrate) {
	    int idx = cbbBaudrate.getSelectedIndex();
	    btCAN.setBaud(idx);
	    tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.CAN_BAUD);
	    // show customed baud rate
	    showCustomBaudRate();
	    return;
	}
	// The unit combo changes no stored value. showCustomBaudRate re-expresses the stored rate in
	// the new unit, for example 500000 shows as 0.50 under Mbp/s.
	if (e.getSource() == ccb_br) {
	    tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.CAN_BAUD);
	    showCustomBaudRate();
	    return;
	}
    }

    private void onCommitBaudRate() {
	if (!listening) {
	    return;
	}
	String text = tf_br.getText();
	// A comma is read as the decimal point and the number is scaled by the unit: "125" in kbp/s
	// gives 125000, and "1,5" in Mbp/s gives 1500000.
	float br = Float.parseFloat(text.replace(",", ".")) * BRRates[ccb_br.getSelectedIndex()];
	bp.getTrigger().busTriggerCAN.setBaudCustom(br);
	IScopeTrigger tc = getTriggerControl();
	tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.CAN_BAUD);
    }

    private void onCommitID() {
	if (!listening) {
	    return;
	}

	// Spaces are stripped and the rest is parsed as hex, for example "1A 2B" becomes 0x1A2B =
	// 6699.
	String value = tf_id.getText().replaceAll("\\s+", "");
	int id = Integer.parseInt(value, 16);
	bp.getTrigger().busTriggerCAN.setID(id);
	IScopeTrigger tc = getTriggerControl();
	tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.CAN_ID);

    }

    private void onCommitData() {
	if (!listening) {
	    return;
	}
	BusTriggerCAN btCAN = bp.getTrigger().busTriggerCAN;

	// Space-separated hex bytes are stored in reverse order into a fixed 8-byte array. For
	// example, "11 22 33" gives data[2]=0x11, data[1]=0x22 and data[0]=0x33, with the rest zero.
	// An empty token leaves 0 in its slot.
	String[] val = tf_data.getText().split(" ");
	byte[] data = new byte[8];
	int len = val.length;
	for (int i = 0; i < val.length; i++) {
	    if (val[i].isEmpty()) {
		data[len - i - 1] = 0x00;
	    }
	    else {
		data[len - i - 1] = (byte) Integer.parseInt(val[i], 16);
	    }
	}
	btCAN.setData(data);
	IScopeTrigger tc = getTriggerControl();
	tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.CAN_DATA);

    }

    public void updateTrVtValueLbl(int chl) {
	// On an external trigger the value label is hidden and set to EX; otherwise it shows the
	// channel's level text, underlined via HTML to match its hand cursor and mouse listener.
	boolean ext = getTriggerControl().isExtTrg(chl);
	trvtValueLbl.setVisible(!ext);
	if (ext) {
	    trvtValueLbl.setText("EX");
	}
	else {
	    IScopeChannel ci = bp.getTriggerPane().getChannel(chl);
	    String txt = bp.getTrigger().getLabelText(ci);
	    txt = "<html><font><u>" + txt + "</u></font></html>";
	    trvtValueLbl.setText(txt);

	}
    }

    private void samplePointChange(int sp) {
	bp.getTrigger().busTriggerCAN.setSamplePoint(sp);
	IScopeTrigger tc = getTriggerControl();
	tc.doSubmitCAN(TriggerChangeEvent.TriggerChangeType.CAN_SPOINT);

    }

    private void showWhen() {
	BusTriggerCAN btCAN = bp.getTrigger().busTriggerCAN;
	idPane.setVisible(btCAN.showID());
	dlcPane.setVisible(btCAN.showData());
	dataPane.setVisible(btCAN.showData());
	// With DLC 0 there are no data bytes to enter, so the data field stays visible but is
	// disabled.
	if (btCAN.getDlc() == 0) {
	    tf_data.setEnabled(false);
	}
	else {
	    tf_data.setEnabled(true);
	}
    }

    private void showCustomBaudRate() {
	BusTriggerCAN btCAN = bp.getTrigger().busTriggerCAN;
	float br = btCAN.getBaudCustom();
	int idx = ccb_br.getSelectedIndex();
	// The unit picks both the divisor and the precision: kbp/s shows one decimal and Mbp/s shows
	// two, so 250000 shows as 250.0 or 0.25.
	int rate = BRRates[idx];

	String str;
	if (idx == 0) {
	    str = SFormatter.UIformat("%.1f", br / rate);
	}
	else {
	    str = SFormatter.UIformat("%.2f", br / rate);
	}
	// The previous flag value is saved and restored rather than set to true, because this also
	// runs during construction and loadTrigger while listening is off; muting it stops setText
	// from committing the reformatted text.
	boolean l = listening;
	listening = false;
	tf_br.setText(str);
	listening = l;
	baudRatePane.setVisible(btCAN.isCustomBaudRate());
    }

    @Override
    public void updatePane() {
	showCustomBaudRate();
    }

    @Override
    public void localize(ResourceBundle rb) {
	whenLbl.setText(rb.getString("M.Bus.CAN.When") + ": ");
	idLbl.setText(rb.getString("M.Bus.CAN.ID") + ": ");
	dlcLbl.setText(rb.getString("M.Bus.CAN.DLC") + ": ");
	dataLbl.setText(rb.getString("M.Bus.CAN.Data") + ": ");
	trvtLbl.setText(rb.getString("M.Trg.TrgVolt") + ": ");

	typeLbl.setText(rb.getString("M.Decode.CAN.Type") + ": ");
	baudrateLbl.setText(rb.getString("M.Decode.BaudRate") + ": ");
	samplePointLbl.setText(rb.getString("M.Decode.SamplePoint") + ": ");

	localizeBaudRate();
	localizeWhen();
    }

    private void initBaudRateList() {
	int len = CANBaudRate.values().length;
	// The last CANBaudRate constant maps to the localized custom entry instead of its own rate
	// string.
	for (int i = 0; i < CANBaudRate.values().length; i++) {
	    if (i == len - 1) {
		baudRateList.add(getBaudRateCustom());
	    }
	    else {
		baudRateList.add(CANBaudRate.values()[i].getBaudRateStr());
	    }
	}
    }

    private void localizeBaudRate() {

	baudRateList.set(CANBaudRate.values().length - 1, getBaudRateCustom());
	// Replacing the model drops the selection, so it is restored from the stored baud index.
	cbbBaudrate.setModel(new DefaultComboBoxModel<>(baudRateList.toArray()));
	cbbBaudrate.setSelectedIndex(bp.getTrigger().busTriggerCAN.getBaud());
    }

    private String getBaudRateCustom() {
	return I18nProvider.bundle().getString("M.Decode.BaudRateCustom");
    }

    private void initWhenList() {
	whenList.clear();
	for (int i = 0; i < CANWhen.values().length; i++) {
	    // Each CANWhen constant supplies its bundle key, and list order follows the enum, so combo
	    // indices still match getWhen.
	    String text = I18nProvider.bundle().getString(CANWhen.values()[i].key);
	    whenList.add(text);
	}
    }

    private void localizeWhen() {
	initWhenList();
	cbbWhen.setModel(new DefaultComboBoxModel<>(whenList.toArray()));
	cbbWhen.setSelectedIndex(bp.getTrigger().busTriggerCAN.getWhen());
    }

    @Override
    public void fireProperty(PropertyChangeEvent evt) {
	String n = evt.getPropertyName();
	// Only a volts-sense update for the channel this pane is on refreshes the level label; other
	// events are ignored here.
	if (n.equals("UpdateVoltsense")) {
	    int chl = (Integer) evt.getNewValue();
	    int idx = bp.getChannel();
	    if (chl == idx) {
		updateTrVtValueLbl(idx);
	    }
	}

    }

}
