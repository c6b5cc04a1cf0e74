package owon.vds.mvp.view.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.bean.TrgTypeDefine;

import java.awt.Cursor;
import java.util.Locale;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.TriggerPage;
import owon.vds.uibase.slider.SymmetrySliderBar;
import owon.vds.uibase.widget.custom.CLabel;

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

		CLabel level = Ui.find(tp.getLoaderPane(), CLabel.class,
				l -> l.getCursor().getType() == Cursor.HAND_CURSOR && l.isShowing());
		Ui.press(level);
		SymmetrySliderBar sb = SymmetrySliderBar.getCurrent();
		assertNotNull("the level slider opens", sb);
		int offset = cm.getScope().getScopeChannels().get(tc.getSingleTrgChannel()).getOffset();
		Ui.onEDT(() -> {
			sb.getSlider().setValue(125 - 50);
			sb.dispose();
			return null;
		});
		String expected = String.format(Locale.ENGLISH, "%.2f", (50 - offset) / 25.0);
		String levelNode = ":TRIGger:SINGle:" + node + ":LEVel";
		RunningApp.waitFor(() -> expected.equals(dev.setting(levelNode)), 10000);
	}
}
