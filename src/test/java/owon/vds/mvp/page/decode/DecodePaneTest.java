/*
 * Tests three things on the decode page. With CAN decode displayed, decoded rows must arrive
 * through a subscription that feeds a one-slot queue. A custom CAN baud rate typed as "1,5" in
 * kbp/s must be taken as 1500, and a letter typed after it must be refused. A custom LIN baud rate
 * must survive switching the baud box away and back. Boxes are found by what their items hold, and
 * the baud text field is the first child of the unit box's parent.
 */
package owon.vds.mvp.page.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import instr.context.Subscription;
import instr.context.scope.IScope;
import instr.context.scope.data.DecodeData;
import instr.context.scope.decode.BusProtocol;
import instr.context.scope.decode.CANBaudRate;
import instr.context.scope.decode.IDecodeBus;
import instr.context.scope.decode.LINBaudRate;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;

import testutil.RunningApp;
import testutil.Ui;

/** The decode page in the running program, connected to the device stand-in (run under Xvfb). */
public class DecodePaneTest {

	@Test
	public void canDecodeSwitchedOnBringsDecodedRows() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		IScope scope = cm.getScope();
		DecodePane dp = (DecodePane) Ui.openPage(DecodePage.Name);
		// The protocol box is the combo whose first item is a BusProtocol.
		CComboBox protocol = Ui.find(dp, CComboBox.class, c -> c.getItemAt(0) instanceof BusProtocol);
		CCheckBox display = Ui.named(dp, CCheckBox.class, "Label.OnOff");

		// Capacity 1: offer returns false once a row is waiting, so the listener never blocks.
		BlockingQueue<DecodeData> rows = new ArrayBlockingQueue<>(1);
		Subscription s = scope.subscribeDecodePackageReceived(e -> {
			// Each bus in the package is extracted; only results with data items are offered.
			for (int i = 0; i < e.bp.countOfBuses(); i++) {
				DecodeData d = e.bp.extract(i);
				if (d != null && !d.dataItems.isEmpty())
					rows.offer(d);
			}
		});
		try {
			Ui.onEDT(() -> {
				protocol.setSelectedItem(BusProtocol.CAN);
				// Clicks only when unselected, so display ends up on whatever its starting state.
				if (!display.isSelected())
					display.doClick();
				return null;
			});
			IDecodeBus bus = cm.getDecodeControl().getCurrentBus();
			assertTrue(bus.isDisplay());
			// Waits up to 20 s for the first decoded row.
			assertTrue("decoded CAN rows arrive", rows.poll(20, TimeUnit.SECONDS) != null);
		} finally {
			// Unsubscribes first so no more rows are queued, then turns display off only if it is
			// on.
			s.unsubscribe();
			Ui.onEDT(() -> {
				if (display.isSelected())
					display.doClick();
				return null;
			});
		}
	}

	@Test
	public void customBaudRateWithACommaIsTakenAndLettersAreNot() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		DecodePane dp = (DecodePane) Ui.openPage(DecodePage.Name);
		CComboBox protocol = Ui.find(dp, CComboBox.class, c -> c.getItemAt(0) instanceof BusProtocol);
		Ui.onEDT(() -> {
			protocol.setSelectedItem(BusProtocol.CAN);
			return null;
		});
		ProtocolLoaderPane can = dp.getSelectPane();
		// The baud box is the one whose item count equals the number of CANBaudRate values.
		CComboBox baud = Ui.find(can, CComboBox.class, c -> c.getItemCount() == CANBaudRate.values().length);
		CComboBox unit = Ui.find(can, CComboBox.class, c -> "kbp/s".equals(c.getItemAt(0)));
		// The text field is found through the unit box's parent, as its first component.
		JTextField br = (JTextField) unit.getParent().getComponent(0);
		IDecodeBus bus = cm.getDecodeControl().getCurrentBus();
		Ui.onEDT(() -> {
			baud.setSelectedIndex(CANBaudRate.BR_custom.ordinal());
			unit.setSelectedIndex(0);
			// With unit index 0 (kbp/s), "1,5" is read with the comma as the decimal point: 1.5 ×
			// 1000 = 1500.
			br.setText("1,5");
			return null;
		});
		// Checked straight after setText, with no Enter or focus change in between.
		assertEquals(1500f, bus.getBaudRateCustom(), 0.01f);
		Ui.onEDT(() -> {
			// replaceSelection at the caret inserts "x" the way typed text is inserted, so the
			// field's input handling applies.
			br.setCaretPosition(br.getText().length());
			br.replaceSelection("x");
			return null;
		});
		// The text must settle back to "1,5", and the value must stay 1500.
		RunningApp.waitFor(() -> "1,5".equals(br.getText()), 5000);
		assertEquals(1500f, bus.getBaudRateCustom(), 0.01f);
	}

	@Test
	public void linCustomBaudRateIsKeptWhenTheBaudRateBoxChanges() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		DecodePane dp = (DecodePane) Ui.openPage(DecodePage.Name);
		CComboBox protocol = Ui.find(dp, CComboBox.class, c -> c.getItemAt(0) instanceof BusProtocol);
		Ui.onEDT(() -> {
			protocol.setSelectedItem(BusProtocol.LIN);
			return null;
		});
		ProtocolLoaderPane lin = dp.getSelectPane();
		CComboBox baud = Ui.find(lin, CComboBox.class,
				c -> LINBaudRate.values()[0].getBaudRateStr().equals(c.getItemAt(0)));
		CComboBox unit = Ui.find(lin, CComboBox.class, c -> "kbp/s".equals(c.getItemAt(0)));
		JTextField br = (JTextField) unit.getParent().getComponent(0);
		IDecodeBus bus = cm.getDecodeControl().getCurrentBus();
		Ui.onEDT(() -> {
			baud.setSelectedIndex(LINBaudRate.BR_custom.ordinal());
			// No unit is chosen here; 19.23 becoming 19230 shows the unit in effect multiplies by
			// 1000.
			br.setText("19.23");
			return null;
		});
		assertEquals(19230f, bus.getBaudRateCustom(), 0.01f);
		Ui.onEDT(() -> {
			// Switching to the first preset and back to custom must not reset the custom value.
			baud.setSelectedIndex(0);
			baud.setSelectedIndex(LINBaudRate.BR_custom.ordinal());
			return null;
		});
		assertEquals(19230f, bus.getBaudRateCustom(), 0.01f);
	}
}
