/*
 * Builds the LIN decode settings panel and keeps it in step with the LINControl taken from the
 * control manager. It has rows for the source channel, the level type, a clickable threshold
 * value, a baud-rate preset with an optional custom-rate row, and the sample point. User changes
 * in these widgets are written straight into LINControl. The listening flag is false during
 * construction and while the pane writes text itself, so programmatic updates are not written
 * back. updatePane and fireProperty redraw widgets from the model after outside changes.
 */
package owon.vds.mvp.page.decode;

import instr.context.scope.IScopeChannel;
import instr.context.scope.decode.BusThreshold;
import instr.context.scope.decode.IBusControl;
import instr.context.scope.decode.IDecodeControl;
import instr.context.scope.decode.LINBaudRate;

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
import owon.vds.extension.decode.LINControl;
import owon.vds.model.util.LObject;
import owon.vds.mvp.page.fgen.DigitDocumentFilter;
import owon.vds.uibase.pane.dock.widget.ItemPane;
import owon.vds.uibase.widget.CTextFieldSpinner;
import owon.vds.uibase.widget.ITextFieldSpinner;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

public class LINPane extends ProtocolLoaderPane implements ItemListener {
	/**
	 * Multipliers indexed by the unit combo's selection. The single entry turns the typed kbp/s
	 * value into bits per second, e.g. "19.2" × 1000 = 19200.
	 */
	public static final int[] BRRates = {1000};
	private ExtensionGroup_CM cm;
	/**
	 * Gates every handler. It stays false until the constructor finishes, and is briefly cleared
	 * while showCustomBaudRate sets the text field.
	 */
	private boolean listening = false;
	private CComboBox cbbSource;
	private CComboBox cbbType;
	private CComboBox cbbBaudrate;
	private CLabel sourceLbl;
	private CLabel typeLbl;
	private CLabel baudrateLbl;
	private LINControl linControl;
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
	 * Filled from LINBaudRate in enum order, with the last slot holding the localized custom
	 * label, so list index equals the value passed to setBaudRateType.
	 */
	private List<String> baudRateList = new ArrayList<>();
	public static final String[] BR_KM = { "kbp/s" };
	private static final int JTEXTFIELD_COLUMNS = 8;

	/**
	 * Items for the type combo; the selected index is what setStype stores.
	 */
	public static final LObject[] LevelHighLow = { new LObject("M.Decode.LIN.Level_H"),
			new LObject("M.Decode.LIN.Level_L") };

	public LINPane(DecodePane dp) {
		super(dp);
		cm = dp.getControlManager();
		dc = cm.getDecodeControl();
		linControl = cm.getDecodeControl().getLinControl();

		// Must run before the baud-rate combo model is built from baudRateList below.
		initBaudRateList();
		
		listening = false;
		{ nrip();
		sourceLbl = new CLabel();
		ip.add(sourceLbl);
		cbbSource = new CComboBox();
		ip.add(cbbSource);
		List<String> channelNames = cm.getScope().getScopeChannels().getChannelNames();
		cbbSource.setModel(new DefaultComboBoxModel<>(channelNames.toArray()));
		// The control's source index is used directly as a list position, so it must match the
		// order of getChannelNames.
		cbbSource.setSelectedIndex(linControl.getSource()); }
		
		{ nrip();
		typeLbl = new CLabel();
		ip.add(typeLbl);
		cbbType = new CComboBox();
		ip.add(cbbType);
		cbbType.setModel(new DefaultComboBoxModel<>(LevelHighLow));
		cbbType.setSelectedIndex(linControl.getStype()); }
		
		{ nrip();
		thresholdLbl = new CLabel();
		thresholdValueLbl = new CLabel();
		ip.add(thresholdLbl);
		ip.add(thresholdValueLbl);
		thresholdValueLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The adapter opens the threshold slider when the label is pressed, using the same half
		// range that updateThresholdValueLbl reads.
		thresholdMouseAdapter = 
				new ThresholdMouseAdapter(this, dc, LINControl.PositionHalfRange);
		thresholdValueLbl.addMouseListener(thresholdMouseAdapter); }

		
		{
			nrip();
			baudrateLbl = new CLabel();
			ip.add(baudrateLbl);
			cbbBaudrate = new CComboBox();
			ip.add(cbbBaudrate);
			cbbBaudrate.setModel(new DefaultComboBoxModel<>(baudRateList.toArray()));
			cbbBaudrate.setSelectedIndex(linControl.getBaudRateType());
			// This row is kept so showCustomBaudRate can hide the text field and unit combo unless
			// the custom rate is chosen.
			baudRatePane = nrip();
			tf_br = new JTextField();
			ip.add(tf_br);
			tf_br.setColumns(JTEXTFIELD_COLUMNS);
			ccb_br = new CComboBox();
			ip.add(ccb_br);
			ccb_br.setModel(new DefaultComboBoxModel<>(BR_KM));
		}
		
		{
			nrip();
			samplePointLbl = new CLabel();
			
			// Each spinner change goes to the model as a float percentage, limited to 10–90 in
			// steps of 10.
			samplePointSpinner = new CTextFieldSpinner(new ITextFieldSpinner() {
				@Override
				public void valueChanged(double value) {
					linControl.setSamplePoint((float) value);
				}
			}, CTextFieldSpinner.TYPE_PRECENT);
			samplePointSpinner.setLimit(10.0, 90.0);
			samplePointSpinner.setMinStep(10.0);
			samplePointSpinner.setDefaultValue("50%");
			samplePointSpinner.setSpinSize(new Dimension(100, 28));
			
			ip.add(samplePointLbl);
			ip.add(samplePointSpinner);
			
		}

		// Text edits reach onCommitBaudRate through the DigitDocumentFilter listener.
		addDigitDocumentFilter(tf_br, this::onCommitBaudRate);

		// Fills the threshold label and custom-rate field from the model before listeners exist
		// and before listening is enabled.
		updateThresholdValueLbl();
		showCustomBaudRate();
		addListeners();
		
		listening = true;
	}
	
	/**
	 * The label text depends on the current source channel, so it must be refreshed whenever the
	 * source or threshold changes. The HTML underline makes it look like a link.
	 */
	public void updateThresholdValueLbl() {
		IScopeChannel ci = dc.getChannel(linControl.getSource());
		BusThreshold bt = linControl.getBusThreshold(LINControl.PositionHalfRange);
		String txt = bt.getLabelText(ci);
		txt = "<html><font><u>"+txt+"</u></font></html>";
		thresholdValueLbl.setText(txt);
	}
	
	private void addDigitDocumentFilter(JTextField tf, final Runnable commiter) {
		tf.getDocument().addDocumentListener(
				new DigitDocumentFilter(tf, commiter));
	}
	
	private void onCommitBaudRate() {
		if(!listening)
			return;
		String text = tf_br.getText();
		// A comma is turned into a dot so locale-formatted input parses, e.g. "19,2" × 1000 =
		// 19200.
		float br = Float.parseFloat(text.replace(",", ".")) * BRRates[ccb_br.getSelectedIndex()];
		linControl.setBaudRateCustom(br);
	}

	/**
	 * Converts the stored rate back to display units: 19200 / 1000 formats as "19.2" with one
	 * decimal for unit index 0.
	 */
	private void showCustomBaudRate() {
		float br = linControl.getBaudRateCustom();
		int idx = ccb_br.getSelectedIndex();
		int rate = BRRates[idx];
		
		String str;
		if (idx == 0) {
			str = SFormatter.UIformat("%.1f", br/rate);
		}
		else {
			str = SFormatter.UIformat("%.2f", br/rate);
		}
		// Saves and restores the flag so the setText call does not trigger onCommitBaudRate and
		// write the rounded value back.
		boolean l = listening;
		listening = false;
		tf_br.setText(str);
		listening = l;
		
		baudRatePane.setVisible(linControl.isCustomBaudRate());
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
		samplePointSpinner.setDefaultValue(linControl.getSamplePoint() + "%");
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if(!listening)
			return;
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		if (e.getSource() == cbbSource) {
			int idx = cbbSource.getSelectedIndex();
			linControl.setSource(idx);
			// The threshold text is per channel, so a new source needs a new label.
			updateThresholdValueLbl();
			return;
		}
		else if (e.getSource() == cbbType) {
			int idx = cbbType.getSelectedIndex();
			linControl.setStype(idx);
			return;
		}
		else if (e.getSource() == cbbBaudrate) {
			int idx = cbbBaudrate.getSelectedIndex();
			linControl.setBaudRateType(idx);
			showCustomBaudRate();
			return;
		}
		else if (e.getSource() == ccb_br) {
			// A unit change only reformats the field; the model value stays the same.
			showCustomBaudRate();
			return;
		}
		
		
	}
	

	@Override
	public IBusControl getBusControl() {
		return linControl;
	}

	@Override
	public void localize(ResourceBundle rb) {
		sourceLbl.setText(rb.getString("M.Decode.Source") + ": ");
		typeLbl.setText(rb.getString("M.Decode.LIN.Type") + ": ");
		
		thresholdLbl.setText(rb.getString("M.Decode.Threshold") + ": ");
		baudrateLbl.setText(rb.getString("M.Decode.BaudRate") + ": ");
		
		samplePointLbl.setText(rb.getString("M.Decode.SamplePoint") + ": ");
		
		localizeBaudRate();
	}
	
	
	private void localizeBaudRate() {
		// Only the last entry is translatable; preset strings come from LINBaudRate as they are.
		baudRateList.set(LINBaudRate.values().length-1, getBaudRateCustom());
		cbbBaudrate.setModel(new DefaultComboBoxModel<>(baudRateList.toArray()));
		// A fresh DefaultComboBoxModel selects its first item, so the model's baud-rate type is
		// selected again.
		cbbBaudrate.setSelectedIndex(linControl.getBaudRateType());
	}
	
	private void initBaudRateList() {
		int len = LINBaudRate.values().length;
		// The last LINBaudRate constant is treated as the custom choice and shown with the
		// localized label instead of its rate string.
		for (int i = 0; i < LINBaudRate.values().length; i++) {
			if (i == len-1)
				baudRateList.add(getBaudRateCustom());
			else
				baudRateList.add(LINBaudRate.values()[i].getBaudRateStr());
		}
	}

	private String getBaudRateCustom() {
		return I18nProvider.bundle().getString("M.Decode.BaudRateCustom");
	}
	
	
	@Override
	public void fireProperty(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		// This event is fired by ThresholdMouseAdapter as the slider moves, so the label follows
		// the drag.
		if (propertyName.equals("UPDATE_BUS_THRESHOLD")) {
			updateThresholdValueLbl();
		}
	}

}
