/*
 * Drives the trigger page of a started application through its Swing components and checks the
 * effect in the ScopeStandIn's received settings or in the trigger model. Each test starts the app
 * and opens the page, changes components on the event thread through Ui.onEDT, and polls
 * device-side effects with RunningApp.waitFor for up to 10 seconds. showLIN and
 * customBaudRateField locate the LIN bus panel and its custom baud-rate field, and the three LIN
 * tests share them.
 */
package owon.vds.mvp.view.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.decode.BusProtocol;
import instr.context.scope.decode.LINBaudRate;
import instr.context.scope.trg.bean.TrgTypeDefine;
import instr.context.scope.trg.bus.BusTriggerLIN;
import instr.context.scope.trg.bus.LINWhen;

import java.awt.Cursor;
import java.util.Locale;

import javax.swing.JTextField;

import org.junit.Test;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.TriggerPage;
import owon.vds.mvp.view.trigger.bus.BusPane;
import owon.vds.mvp.view.trigger.bus.BusPaneLIN;
import owon.vds.uibase.slider.SymmetrySliderBar;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;
import owon.vds.uibase.widget.custom.CTextField;

import stubs.scope.ScopeStandIn;
import testutil.RunningApp;
import testutil.Ui;

/** The trigger page in the running program, connected to the device stand-in (run under Xvfb). */
public class TriggerPaneTest {

	@Test
	public void typeAndLevelChosenOnThePageReachTheDevice() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		ScopeStandIn dev = RunningApp.standIn();
		IScopeTrigger tc = cm.getTriggerControl();
		TriggerPane tp = (TriggerPane) Ui.openPage(TriggerPage.Name);

		// Picks whichever of Pulse and Edge differs from the current type, so the selection is a
		// real change and must produce a new :TRIGger:SINGle:MODE setting. node is the matching
		// command word that the device is expected to report.
		boolean wasPulse = tc.getSingleTriggerSet().getTrigger().getTrgType() == TrgTypeDefine.Pulse;
		TrgTypeDefine type = wasPulse ? TrgTypeDefine.Edge : TrgTypeDefine.Pulse;
		String node = wasPulse ? "EDGe" : "PULSe";
		ChannelSelectionPane chlp = tp.getChannelSelectionPane();
		Ui.onEDT(() -> {
			chlp.getTypeComboBox().setSelectedIndex(chlp.getTypes().indexOf(type));
			return null;
		});
		RunningApp.waitFor(() -> node.equalsIgnoreCase(dev.setting(":TRIGger:SINGle:MODE")), 10000);
		assertEquals(type, tc.getSingleTriggerSet().getTrigger().getTrgType());

		// The level label is the showing CLabel with a hand cursor. Pressing it opens the slider,
		// which SymmetrySliderBar.getCurrent then returns.
		CLabel level = Ui.find(tp.getLoaderPane(), CLabel.class,
				l -> l.getCursor().getType() == Cursor.HAND_CURSOR && l.isShowing());
		Ui.press(level);
		SymmetrySliderBar sb = SymmetrySliderBar.getCurrent();
		assertNotNull("the level slider opens", sb);
		// The trigger channel's offset is read before the slider moves, because the expected level
		// below depends on it.
		int offset = cm.getScope().getScopeChannels().get(tc.getSingleTrgChannel()).getOffset();
		Ui.onEDT(() -> {
			// Sets the slider to 125 - 50 = 75 and disposes the pop-up in the same event-thread
			// task.
			sb.getSlider().setValue(125 - 50);
			sb.dispose();
			return null;
		});
		// Slider value 75 is expected to give a level of (50 - offset) / 25 with two decimals in
		// English format. For example, offset 0 gives "2.00" and offset 25 gives "1.00".
		String expected = String.format(Locale.ENGLISH, "%.2f", (50 - offset) / 25.0);
		String levelNode = ":TRIGger:SINGle:" + node + ":LEVel";
		RunningApp.waitFor(() -> expected.equals(dev.setting(levelNode)), 10000);
	}

	/** makes the bus trigger the current one on the open trigger page and chooses LIN in its protocol box */
	private static BusPaneLIN showLIN(TriggerPane tp) throws Exception {
		return Ui.onEDT(() -> {
			BusPane bus = (BusPane) tp.switchLoaderPane(TrgTypeDefine.Bus);
			// The bus pane's trigger is stored in the single trigger set before reload, so the
			// reloaded page shows the bus pane.
			tp.getTriggerControl().getSingleTriggerSet().setTrigger(bus.submitTrigger());
			tp.reload();
			CComboBox protocol = Ui.find(bus, CComboBox.class, c -> c.getItemAt(0) instanceof BusProtocol);
			// Selecting CAN first makes LIN a change of selection each time, even when LIN was
			// already chosen.
			protocol.setSelectedItem(BusProtocol.CAN);
			protocol.setSelectedItem(BusProtocol.LIN);
			return (BusPaneLIN) Ui.find(bus, BusPaneLIN.class, l -> true);
		});
	}

	private static JTextField customBaudRateField(BusPaneLIN lin) {
		// The custom baud-rate text field is child 0 of the container that holds the combo whose
		// first item is "kbp/s". The unit test later takes child 1 of the same container as the
		// unit combo.
		return (JTextField) Ui.find(lin, CComboBox.class, c -> "kbp/s".equals(c.getItemAt(0))).getParent().getComponent(0);
	}

	@Test
	public void linWhenBoxKeepsItsEntriesWhenLINIsChosenAgain() throws Exception {
		RunningApp.start();
		TriggerPane tp = (TriggerPane) Ui.openPage(TriggerPage.Name);
		// Calling showLIN twice chooses LIN a second time. The when box must still hold exactly
		// one entry per LINWhen value.
		showLIN(tp);
		BusPaneLIN lin = showLIN(tp);
		String sync = I18nProvider.bundle().getString(LINWhen.SYNC.key);
		// The when box is found by its first item being SYNC's localized text.
		CComboBox when = Ui.find(lin, CComboBox.class, c -> sync.equals(c.getItemAt(0)));
		assertEquals(LINWhen.values().length, when.getItemCount());
	}

	@Test
	public void linBusRowsFollowTheTriggerItLoads() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		IScopeTrigger tc = cm.getTriggerControl();
		BusTriggerLIN btLIN = tc.getSingleTriggerSet().getBus().busTriggerLIN;
		TriggerPane tp = (TriggerPane) Ui.openPage(TriggerPage.Name);
		// SYNC and a preset baud are set before the panel loads, so the ID row and the custom baud
		// row start hidden.
		Ui.onEDT(() -> {
			btLIN.setWhen(LINWhen.SYNC.ordinal());
			btLIN.setBaud(LINBaudRate.BR_9D6kbs.ordinal());
			return null;
		});
		BusPaneLIN lin = showLIN(tp);
		// The first CTextField of the panel is the ID field. Visibility is checked on each field's
		// parent row.
		JTextField id = Ui.all(lin, CTextField.class).get(0);
		JTextField br = customBaudRateField(lin);
		assertFalse(id.getParent().isVisible());
		assertFalse(br.getParent().isVisible());
		Ui.onEDT(() -> {
			btLIN.setWhen(LINWhen.IDData.ordinal());
			btLIN.setBaud(LINBaudRate.BR_custom.ordinal());
			// loadTrigger reads the changed model again, and with IDData and BR_custom both rows
			// must become visible.
			lin.loadTrigger(tc.getSingleTrgChannel());
			return null;
		});
		assertTrue(id.getParent().isVisible());
		assertTrue(br.getParent().isVisible());
	}

	@Test
	public void linBusCustomBaudRateIsKeptWhenItsUnitChanges() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		BusTriggerLIN btLIN = cm.getTriggerControl().getSingleTriggerSet().getBus().busTriggerLIN;
		TriggerPane tp = (TriggerPane) Ui.openPage(TriggerPage.Name);
		BusPaneLIN lin = showLIN(tp);
		CComboBox baud = Ui.find(lin, CComboBox.class,
				c -> LINBaudRate.values()[0].getBaudRateStr().equals(c.getItemAt(0)));
		JTextField br = customBaudRateField(lin);
		CComboBox unit = (CComboBox) br.getParent().getComponent(1);
		Ui.onEDT(() -> {
			// Choosing BR_custom and typing 19.23 with the first unit is expected to store 19230,
			// so that unit scales by 1000.
			baud.setSelectedIndex(LINBaudRate.BR_custom.ordinal());
			br.setText("19.23");
			return null;
		});
		assertEquals(19230f, btLIN.getBaudCustom(), 0.01f);
		Ui.onEDT(() -> {
			// Switching the unit to index 1 and back must leave the stored value at 19230 rather
			// than rescaling it.
			unit.setSelectedIndex(1);
			unit.setSelectedIndex(0);
			return null;
		});
		assertEquals(19230f, btLIN.getBaudCustom(), 0.01f);
	}
}
