/*
 * Builds the decode function panel: bus selector, display checkbox, clickable position label,
 * protocol selector, and a slot holding the protocol-specific pane. loadCurrentBus is the central
 * refresh. With listening off, it copies the current bus's display flag and protocol into the
 * widgets, swaps in the matching ProtocolLoaderPane and updates the position text. Protocol panes
 * are created lazily and cached per BusProtocol, so each keeps its widgets across switches. User
 * changes are written to the IDecodeBus and announced by posting a DecodeChangeEvent; property
 * changes are forwarded to the selected protocol pane.
 */
package owon.vds.mvp.page.decode;

import instr.context.scope.IScope;
import instr.context.scope.decode.BusProtocol;
import instr.context.scope.decode.IDecodeBus;
import instr.context.scope.event.DecodeChangeEvent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import owon.vds.base.util.format.SFormatter;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.decode.DecodeControl;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.GDefine;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

import vds.impl.scope.EventBusUtil;

public class DecodePane extends FunctionPanel implements ItemListener, ActionListener {

	final DecodePage dp;

	private boolean listening;

	private CComboBox cbbBus;
	private CComboBox cbbProtocol;
	
	private CLabel posValueLbl;
	
	private JPanel protocolPane;
	
	private ProtocolLoaderPane[] plps;
	private ProtocolLoaderPane selectPane;
	
	private DefaultComboBoxModel protocolModel;
	
	private DecodeControl dc;
	
	private ExtensionGroup_CM cm;
	
	private CCheckBox cbDisplay;
	
	private IDecodeBus currentBus;
	
	private PositionMouseAdapter positionMouseAdapter;

	public DecodePane(DecodePage dp) {

		this.dp=dp;
		this.dc = dp.getDecodeControl();
		this.cm = dp.getControlManager();
		// One cache slot per BusProtocol value, indexed by ordinal.
		this.plps = new ProtocolLoaderPane[BusProtocol.VALUES.length];
		this.setListening(false);

		
		ncgp();
		nrip();
		
		nlbl("M.Decode.Bus");
		List<String> buses = cm.getScope().getDecodeBuses().getBusesName();
		cbbBus= nccb(buses);
		
		nrip();
		cbDisplay = ncb("Label.OnOff");
		nrip();

		nlbl("M.Decode.Position");
		posValueLbl = nlblt("");
		posValueLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		positionMouseAdapter = new PositionMouseAdapter(this, dc, DecodeControl.PositionHalfRange);
		posValueLbl.addMouseListener(positionMouseAdapter);

		nrip();
		nlbl("M.Decode.Protocol");
		protocolModel = new DefaultComboBoxModel(BusProtocol.values());
		cbbProtocol= nccb(protocolModel);
		
		protocolPane = new JPanel();
        protocolPane.setOpaque(false);
        protocolPane.setLayout(new BorderLayout());
        add(protocolPane);

		loadCurrentBus();
		localizeSelf();
		addListeners();
		updatePositionValueLbl();
		this.setListening(true);

	}
	
	protected void addListeners(){
		cbDisplay.addActionListener(this);
		cbbBus.addItemListener(this);
		cbbProtocol.addItemListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(!listening) return;
		if(e.getSource()==cbDisplay){
			boolean b = cbDisplay.isSelected();
			currentBus.setDisplay(b);
			// The event is posted after the bus flag is set, so receivers see the new display
			// state.
			EventBusUtil.defaultPost(new DecodeChangeEvent(currentBus, DecodeChangeEvent.DecodeChangeType.DECODE_DISPLAY));
			return;
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		if(!listening) return;
		if(e.getStateChange() != ItemEvent.SELECTED) return;
		if(e.getSource()==cbbBus){
			int idx = cbbBus.getSelectedIndex();
			// The new index is stored first, because loadCurrentBus reads the current bus back
			// through the page.
			dp.setCurrentBusIndex(idx);
			loadCurrentBus();
			return;
		}else if(e.getSource()==cbbProtocol){
			// The protocol index is stored and DECODE_MODE is posted; loadCurrentBus then swaps in
			// the pane for the new protocol.
			currentBus.setProtocol(cbbProtocol.getSelectedIndex());
			EventBusUtil.defaultPost(new DecodeChangeEvent(currentBus, DecodeChangeEvent.DecodeChangeType.DECODE_MODE));
			loadCurrentBus();
			return;
		}
	}
	
	
	/**
	 * The position in pixels is divided by PIXELS_PER_DIV and shown with two decimals plus the
	 * division units; for example, with 25 pixels per division a position of 50 reads "2.00". It
	 * is underlined as a link for the click handler.
	 */
	public void updatePositionValueLbl(){
		IDecodeBus db = dp.getCurrentBus();
		String txt = SFormatter.UIformat("%.2f", db.getPosition()/(double) GDefine.PIXELS_PER_DIV)+getDivUnits();
		txt = "<html><font><u>"+txt+"</u></font></html>";
		posValueLbl.setText(txt);
	}

	public ExtensionGroup_CM getControlManager() {
		return cm;
	}
	
	/**
	 * Listening is off so that setSelectedIndex on the protocol combo does not loop back into
	 * itemStateChanged, rewrite the bus and post events.
	 */
	private void loadCurrentBus(){
		this.setListening(false);
		this.currentBus = dp.getCurrentBus();
		boolean b = currentBus.isDisplay();
		cbDisplay.setSelected(b);
		int protocol = currentBus.getProtocol();
		cbbProtocol.setSelectedIndex(protocol);
		BusProtocol idx = BusProtocol.fromInt(protocol);
		switchProtocolPane(idx);
		updatePositionValueLbl();
		this.setListening(true);
	}
	
	/**
	 * Only CAN and LIN produce a pane; for any other protocol the slot stays null, null is
	 * returned and creation is retried on the next call.
	 */
	private ProtocolLoaderPane getProtocolLoaderPane(BusProtocol bp){
		int idx = bp.ordinal();
		ProtocolLoaderPane blp = plps[idx];
		if(blp == null){
			switch(bp){
			case CAN:
				blp = new CANPane(this);
				break;
			case LIN:
				blp = new LINPane(this);
				break;
			default:
				break;
			
			}
			plps[idx] = blp;
		}
		return blp;
	}
	
	/**
	 * Detaches the previous pane, refreshes and re-localizes the new one from control state, then
	 * places it in the center and calls updateUI to redo layout.
	 */
	public ProtocolLoaderPane switchProtocolPane(BusProtocol idx){
		if(selectPane!=null){
			protocolPane.remove(selectPane);
		}
		selectPane = getProtocolLoaderPane(idx);
		selectPane.updatePane();
		selectPane.localizeSelf();
		
		protocolPane.add(selectPane, BorderLayout.CENTER);
		updateUI();
		return selectPane;
	}
	
	public ProtocolLoaderPane getSelectPane(){
		return selectPane;
	}
	
	@Override
	public void localize(ResourceBundle rb) {
		super.localize(rb);
		// selectPane is set only by switchProtocolPane, so localize relies on loadCurrentBus
		// having chosen a pane first.
		selectPane.localize(rb);
	}



	public void bodySend() {		
	}

	@SuppressWarnings("hiding")
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		ProtocolLoaderPane blp = getSelectPane();
		// Events are ignored until a protocol pane exists; after the position refresh, every event
		// is passed on to the pane, which handles its own names.
		if(blp == null) return;
		String pn = evt.getPropertyName();
		if(pn.equals("UPDATE_BUS_POSITION")){
			updatePositionValueLbl();
		}
		blp.fireProperty(evt);
	}


	public boolean isListening() {
		return listening;
	}

	public void setListening(boolean listening) {
		this.listening = listening;
	}

	public IScope getScope() {
		return dp.getScope();
	}
	
	public String getDivUnits(){
		return cm.getDivUnits();
	}



}
