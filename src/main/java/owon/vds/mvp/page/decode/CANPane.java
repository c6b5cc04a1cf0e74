/*
 * Builds the CAN decode settings panel (source channel, frame type, threshold, baud rate with an
 * optional custom-rate row, and sample point) and binds every widget to the CANControl taken from
 * the decode pane's control manager. The constructor fills each combo box from the current control
 * state while listening is false, then adds the item listeners and sets listening true. User
 * changes reach itemStateChanged, which writes the selected index into CANControl and refreshes
 * the widgets that depend on it. The custom rate text is committed through a document listener.
 * updatePane and fireProperty re-read control state when the pane is shown or the bus threshold
 * changes.
 */
package owon.vds.mvp.page.decode;

import instr.context.scope.IScopeChannel;
import instr.context.scope.decode.BusThreshold;
import instr.context.scope.decode.CANBaudRate;
import instr.context.scope.decode.CANType;
import instr.context.scope.decode.IBusControl;
import instr.context.scope.decode.IDecodeControl;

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

import owon.vds.base.util.format.SFormatter;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.decode.CANControl;
import owon.vds.mvp.page.fgen.DigitDocumentFilter;
import owon.vds.uibase.pane.dock.widget.ItemPane;
import owon.vds.uibase.widget.CTextFieldSpinner;
import owon.vds.uibase.widget.ITextFieldSpinner;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

public class CANPane extends ProtocolLoaderPane implements ItemListener {

	/**
	 * Unit multipliers indexed by the unit combo ccb_br, paired by position with BR_KM: index 0
	 * scales the typed number by 1000, index 1 by 1000000, so "2.5" with the second unit becomes
	 * 2500000.
	 */
	public static final int[] BRRates = {1000, 1000000};
	
	private ExtensionGroup_CM cm;
	
	/**
	 * Guards onCommitBaudRate and itemStateChanged; while false, events caused by code filling the
	 * widgets are ignored, so they are not written back to CANControl.
	 */
	private boolean listening;
	
	private CComboBox cbbSource;
	private CComboBox cbbType;
	private CComboBox cbbBaudrate;
	
	private CLabel sourceLbl;
	private CLabel typeLbl;
	private CLabel baudrateLbl;
	
	private CANControl canControl;
	
	private CLabel thresholdLbl;
	private CLabel thresholdValueLbl;
	private CLabel samplePointLbl;
	
	private ItemPane baudRatePane;
	private JTextField tf_br;
	private CComboBox ccb_br;
	
	private CTextFieldSpinner samplePointSpinner;
	
	private IDecodeControl dc;
	
	private ThresholdMouseAdapter thresholdMouseAdapter;

	/**
	 * Holds one entry per CANBaudRate value, with the last entry replaced by the localized custom
	 * label; the combo model is built from a copy of it.
	 */
	private List<String> baudRateList = new ArrayList<String>();
	
	public static final String[] BR_KM={"kbp/s","Mbp/s"};
	
	private static final int JTEXTFIELD_COLUMNS = 8;

	public CANPane(DecodePane dp) {
		super(dp);
		this.cm = dp.getControlManager();
		this.dc = cm.getDecodeControl();
		this.canControl = cm.getDecodeControl().getCanControl();
		// Must run before the baud rate combo model is created below, since that model copies this
		// list.
		initBaudRateList();
		this.listening = false;
		
		
		nrip();

		sourceLbl=new CLabel();
		ip.add(sourceLbl);
		cbbSource=new CComboBox();
		ip.add(cbbSource);

		List<String> wfis=cm.getScope().getScopeChannels().getChannelNames();

		cbbSource.setModel(new DefaultComboBoxModel<>(wfis.toArray()));
		// The index comes straight from CANControl, so it must be a valid position in the channel
		// name list.
		cbbSource.setSelectedIndex(canControl.getSource());

		nrip();

		typeLbl=new CLabel();
		ip.add(typeLbl);
		cbbType=new CComboBox();
		ip.add(cbbType);
		cbbType.setModel(new DefaultComboBoxModel<>(CANType.values()));
		cbbType.setSelectedIndex(canControl.getStype());

		nrip();

		thresholdLbl=new CLabel();
		thresholdValueLbl = new CLabel();
		ip.add(thresholdLbl);
		ip.add(thresholdValueLbl);
		thresholdValueLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The same PositionHalfRange key is used in updateThresholdValueLbl to read the
		// BusThreshold shown in this label.
		thresholdMouseAdapter = new ThresholdMouseAdapter(this, dc, CANControl.PositionHalfRange);
		thresholdValueLbl.addMouseListener(thresholdMouseAdapter);

		
		nrip();

		baudrateLbl=new CLabel();
		ip.add(baudrateLbl);
		cbbBaudrate=new CComboBox();
		ip.add(cbbBaudrate);
		cbbBaudrate.setModel(new DefaultComboBoxModel<>(baudRateList.toArray()));
		cbbBaudrate.setSelectedIndex(canControl.getBaudRateType());
		
		// custom baud rate row, only visible when the custom baud rate is selected
		this.baudRatePane = nrip();
		tf_br = new JTextField();
		ip.add(tf_br);
		tf_br.setColumns(JTEXTFIELD_COLUMNS);
		ccb_br = new CComboBox(); 
		ip.add(ccb_br);
		ccb_br.setModel(new DefaultComboBoxModel<>(BR_KM));

		
		nrip();

		samplePointLbl=new CLabel();

		// Every spinner change is written straight to CANControl as a float percentage, limited to
		// 10 to 90 in steps of 10.
		samplePointSpinner=new CTextFieldSpinner(new ITextFieldSpinner() {
			
			@Override
			public void valueChanged(double value) {
				canControl.setSamplePoint((float)value);
				
			}
		}, CTextFieldSpinner.TYPE_PRECENT);
		samplePointSpinner.setLimit(10, 90);
		samplePointSpinner.setMinStep(10);
		samplePointSpinner.setDefaultValue("50%");
		samplePointSpinner.setSpinSize(new Dimension(100, 28));
		
		ip.add(samplePointLbl);
		ip.add(samplePointSpinner);
		// Changes to the custom rate text are routed through DigitDocumentFilter, which is given
		// onCommitBaudRate as its commit callback.
		addDigitDocumentFilter(tf_br,this::onCommitBaudRate);
		updateThresholdValueLbl();
		
		// Runs while listening is still false, so filling the text field here does not commit a
		// rate back to the control.
		showCustomBaudRate();
		addListeners();
		this.listening = true;
	}
	
	/**
	 * Formats the threshold for the channel of the current source and wraps it in underlined HTML
	 * so that, with the hand cursor, it reads as a clickable link.
	 */
	private void updateThresholdValueLbl(){
		IScopeChannel ci = dc.getChannel(canControl.getSource());
		BusThreshold bt = canControl.getBusThreshold(CANControl.PositionHalfRange);
		String txt = bt.getLabelText(ci);
		txt = "<html><font><u>"+txt+"</u></font></html>";
		thresholdValueLbl.setText(txt);
	}
	
	private void addDigitDocumentFilter(JTextField tf, Runnable commiter){
		tf.getDocument().addDocumentListener(new DigitDocumentFilter(tf, commiter));
	}
	
	/**
	 * Replacing a comma with a dot lets a decimal comma parse. For example, "1,5" with kbp/s
	 * selected gives 1.5 × 1000 = 1500. Empty or non-numeric text makes parseFloat throw
	 * NumberFormatException here.
	 */
	private void onCommitBaudRate(){
		if(!listening)return;
		String text = tf_br.getText();
		float br = Float.parseFloat(text.replace(",", "."))*BRRates[ccb_br.getSelectedIndex()];
		canControl.setBaudRateCustom(br);
	}

	/**
	 * Converts the stored custom rate into the selected unit, with one decimal for kbp/s and two
	 * for Mbp/s. For example, 500000 shows as "500.0" in kbp/s and "0.50" in Mbp/s. Listening is
	 * saved and turned off around setText, so the document listener skips the commit and the
	 * rounded text does not overwrite the stored rate.
	 */
	private void showCustomBaudRate() {
        float br =canControl.getBaudRateCustom();
        int idx = ccb_br.getSelectedIndex();
        int rate = BRRates[idx];
        String str;
        if(idx==0){
        	str = SFormatter.UIformat("%.1f", br/rate);
		}else{
			str =  SFormatter.UIformat("%.2f", br/rate);
		}
        boolean l = listening;
        listening = false;
        tf_br.setText(str);
        listening = l;
        baudRatePane.setVisible(canControl.isCustomBaudRate());
	}
	
	protected void addListeners() {
		cbbSource.addItemListener(this);
		cbbBaudrate.addItemListener(this);
		ccb_br.addItemListener(this);
		cbbType.addItemListener(this);
	}
	

	@Override
	public void updatePane() {
		updateThresholdValueLbl();
		showCustomBaudRate();
		samplePointSpinner.setDefaultValue(canControl.getSamplePoint() + "%");
	}
	

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A combo change also fires DESELECTED for the old item; only SELECTED is handled, so each
		// change is applied once.
		if(!listening) return;
		if(e.getStateChange() != ItemEvent.SELECTED) return;
		int idx ;
		if(e.getSource()==cbbSource){
			idx = cbbSource.getSelectedIndex();
			canControl.setSource(idx);
			// The threshold text depends on the source channel, so it must be refreshed after the
			// source changes.
			updateThresholdValueLbl();
			return;
		}else if(e.getSource()==cbbType){
			idx = cbbType.getSelectedIndex();
			canControl.setStype(idx);
			return;
		}else if(e.getSource()==cbbBaudrate){
			idx = cbbBaudrate.getSelectedIndex();
			canControl.setBaudRateType(idx);
			// Shows or hides the custom-rate row to match the newly chosen baud rate type.
			showCustomBaudRate();
			return;
		}else if(e.getSource()==ccb_br){
			// Switching units only reformats the stored rate in the new unit; the stored value
			// stays unchanged.
			showCustomBaudRate();
			return;
		}
		
	}

	@Override
	public IBusControl getBusControl() {
		return canControl;
	}

	@Override
	public void localize(ResourceBundle rb) {
		sourceLbl.setText(rb.getString("M.Decode.Source")+": ");
		typeLbl.setText(rb.getString("M.Decode.CAN.Type")+": ");
		thresholdLbl.setText(rb.getString("M.Decode.Threshold")+": ");
		baudrateLbl.setText(rb.getString("M.Decode.BaudRate")+": ");
		samplePointLbl.setText(rb.getString("M.Decode.SamplePoint")+": ");
		localizeBaudRate();
	}
	
	/**
	 * Puts the custom label in the current language into the last slot, rebuilds the model, then
	 * reselects the control's baud rate type, because a new model loses the selection.
	 */
	private void localizeBaudRate(){
		baudRateList.set(CANBaudRate.values().length-1, getBaudRateCustom());
		cbbBaudrate.setModel(new DefaultComboBoxModel<>(baudRateList.toArray()));
		cbbBaudrate.setSelectedIndex(canControl.getBaudRateType());
	}
	
	private void initBaudRateList(){
		int len = CANBaudRate.values().length;
		for(int i=0; i<CANBaudRate.values().length; ++i){
			// The last CANBaudRate position gets the localized custom label instead of a rate
			// string.
			if(i==len-1){
				baudRateList.add(getBaudRateCustom());
			}else{
				baudRateList.add(CANBaudRate.values()[i].getBaudRateStr());
			}
		}
	}
	
	private String getBaudRateCustom(){
		return I18nProvider.bundle().getString("M.Decode.BaudRateCustom");
	}

	@SuppressWarnings("hiding")
	@Override
	public void fireProperty(PropertyChangeEvent evt) {
		// Only "UPDATE_BUS_THRESHOLD" is acted on; any other property name is ignored. DecodePane
		// forwards its property changes here.
		String n = evt.getPropertyName();
		if(n.equals("UPDATE_BUS_THRESHOLD")){
			updateThresholdValueLbl();
		}
	}


}
