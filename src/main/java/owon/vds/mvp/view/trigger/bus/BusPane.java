/*
 * Shows the bus-trigger settings. A protocol combo box sets the bus trigger's type and chooses
 * which protocol sub-panel appears in a BorderLayout centre panel below it. Sub-panels are built
 * on first use and cached by protocol ordinal, so switching back reuses the same instance. Channel
 * loads and property events go to the sub-panel that is currently shown. A listening flag keeps
 * selections made by code from being handled as user edits.
 */
package owon.vds.mvp.view.trigger.bus;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.decode.BusProtocol;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.trg.AbsTrigger;
import instr.context.scope.trg.ITriggerSet;
import instr.context.scope.trg.bus.BusTrigger;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.view.trigger.TriggerLoaderPane;
import owon.vds.mvp.view.trigger.TriggerPane;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

public class BusPane extends TriggerLoaderPane implements ItemListener {

    /**
     * Cleared while the combo box is synced from the trigger, so itemStateChanged ignores
     * selections made by code.
     */
    private boolean		     listening = false;

    private CComboBox		 cbbProtocol;

    private CLabel		     protocolLbl;

    private JPanel			 busPane;

    /**
     * Cache of sub-panels indexed by BusProtocol ordinal, sized from BusProtocol.VALUES so each
     * protocol has a slot.
     */
    private BusPaneLoader[] bpls;

    private BusPaneLoader	 selectPane;

    private ExtensionGroup_CM cm;

    public BusPane(TriggerPane trp) {
	super(trp);
	cm = trp.getControlManager();

	nrip();
	protocolLbl = new CLabel();
	ip.add(protocolLbl);

	cbbProtocol = new CComboBox();
	ip.add(cbbProtocol);
	cbbProtocol.setModel(new DefaultComboBoxModel<BusProtocol>(BusProtocol.values()));

	busPane = new JPanel();
	busPane.setOpaque(false);
	busPane.setLayout(new BorderLayout());
	add(busPane);

	bpls = new BusPaneLoader[BusProtocol.VALUES.length];

	loadBusPane();

	localizeSelf();

	// The item listener is registered only after the initial selection, so the constructor's
	// setSelectedIndex never reaches itemStateChanged.
	addListeners();
    }

    private void loadBusPane() {
	listening = false;
	int protocol = getTrigger().getType();
	// The trigger's int type is used directly as the combo index, which matches because the model
	// holds BusProtocol.values() in ordinal order.
	cbbProtocol.setSelectedIndex(protocol);

	BusProtocol idx = BusProtocol.fromInt(protocol);
	switchBusPane(idx);

	listening = true;
    }

    /** Switch BusPane by idx of list and return new selected BusPaneLoader */
    public BusPaneLoader switchBusPane(BusProtocol idx) {
	// The old sub-panel is removed first so the centre slot holds only one panel at a time.
	if (selectPane != null)
	    busPane.remove(selectPane);

	selectPane = getBusPaneLoader(idx);

	// The pane is refreshed from the current channel before it is shown, because cached panes may
	// hold values from an earlier channel.
	selectPane.loadTrigger(getChannel());
	selectPane.updatePane();
	selectPane.localizeSelf();

	busPane.add(selectPane, BorderLayout.CENTER);
	// Triggers a re-layout so the swapped child is painted.
	updateUI();
	return selectPane;
    }

    private BusPaneLoader getBusPaneLoader(BusProtocol bp) {
	int idx = bp.ordinal();
	BusPaneLoader blp = bpls[idx];
	if (blp == null) {
	    switch (bp) {
	    case CAN:
		blp = new BusPaneCAN(this);
		break;
	    case LIN:
		blp = new BusPaneLIN(this);
		break;
	    default:
		break;
	    }
	    bpls[idx] = blp;
	}
	return blp;
    }

    @Override
    public void loadTrigger(int chl) {
	setChannel(chl);
	// Only the visible sub-panel is reloaded here; a hidden cached one is reloaded by
	// switchBusPane when it is shown again.
	selectPane.loadTrigger(chl);
    }

    @Override
    public AbsTrigger submitTrigger() {
	return getTrigger();
    }

    @Override
    public BusTrigger getTrigger() {
	return getTriggerSet().getBus();
    }

    @Override
    protected void addListeners() {
	cbbProtocol.addItemListener(this);

	listening = true;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
	if (!listening) {
	    return;
	}
	if (e.getStateChange() != ItemEvent.SELECTED) {
	    return;
	}

	if (e.getSource() == cbbProtocol) {
	    // The new index is written as the trigger type first, then loadBusPane reads it back and
	    // swaps in the matching sub-panel.
	    getTrigger().setType(cbbProtocol.getSelectedIndex());
	    loadBusPane();
	    return;
	}

    }

    @Override
    public void localize(ResourceBundle rb) {
	protocolLbl.setText(rb.getString("M.Decode.Protocol") + ": ");
    }

    @Override
    public void bodySend() {
	getTriggerPane().bodySend();

    }

    @Override
    public void fireProperty(PropertyChangeEvent evt) {
	String n = evt.getPropertyName();
	IScopeTrigger tc = getTriggerControl();
	if (n.equals("UpdateVoltsense") || n
			.equals("NextSingleChannel")) {
	}
	// Every property event is passed on to the shown sub-panel, which decides what to act on.
	selectPane.fireProperty(evt);

    }

    @Override
    protected void onSweepChange(TriggerChangeEvent event) {
    }

    public ExtensionGroup_CM getControlManager() {
	return cm;
    }

    @Override
    public ITriggerSet getTriggerSet() {
	return super.getTriggerSet();
    }

    @Override
    public IScopeTrigger getTriggerControl() {
	return super.getTriggerControl();
    }

}
