package kscratch;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.bean.TrgTypeDefine;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

import org.junit.Test;

import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.TriggerPage;
import owon.vds.mvp.view.trigger.ChannelSelectionPane;
import owon.vds.mvp.view.trigger.TriggerPane;
import owon.vds.uibase.widget.CTextFieldSpinner;

import testutil.RunningApp;
import testutil.Ui;

public class KScratchTest {
	static void dump(Container c, String ind, StringBuilder sb) {
		for (Component x : c.getComponents()) {
			sb.append(ind).append(x.getClass().getSimpleName()).append(x.isVisible() ? "" : "(hidden)").append(x.getBounds()).append(c.getPreferredSize()).append(c.getMinimumSize());
			if (x instanceof JLabel)
				sb.append(" '").append(((JLabel) x).getText()).append("' cur=").append(x.getCursor().getType())
						.append(" ml=").append(x.getMouseListeners().length);
			sb.append('\n');
			if (x instanceof Container && !(x instanceof JLabel) && !(x instanceof CTextFieldSpinner)
					&& !(x instanceof javax.swing.JComboBox) && !(x instanceof javax.swing.JSpinner))
				dump((Container) x, ind + "  ", sb);
		}
	}

	@Test
	public void dumpPanes() throws Exception {
		ExtensionGroup_CM cm = RunningApp.start();
		IScopeTrigger tc = cm.getTriggerControl();
		TriggerPane tp = (TriggerPane) Ui.openPage(TriggerPage.Name);
		ChannelSelectionPane chlp = tp.getChannelSelectionPane();
		for (TrgTypeDefine type : new TrgTypeDefine[] { TrgTypeDefine.Pulse, TrgTypeDefine.Slope, TrgTypeDefine.Video, TrgTypeDefine.Edge }) {
			if (chlp.getTypes().indexOf(type) < 0) { System.out.println("no " + type); continue; }
			Ui.onEDT(() -> {
				chlp.getTypeComboBox().setSelectedIndex(chlp.getTypes().indexOf(type));
				return null;
			});
			RunningApp.waitFor(() -> tc.getSingleTriggerSet().getTrigger().getTrgType() == type, 10000);
			Thread.sleep(300);
			StringBuilder sb = new StringBuilder("== " + type + " " + tp.getLoaderPane().getClass().getSimpleName() + "\n");
			Ui.onEDT(() -> { dump(tp.getLoaderPane(), "", sb); return null; });
			System.out.println(sb);
			for (owon.vds.uibase.widget.custom.CLabel l : Ui.all(tp.getLoaderPane(), owon.vds.uibase.widget.custom.CLabel.class)) {
				if (l.getCursor().getType() != java.awt.Cursor.HAND_CURSOR || !l.isShowing()) continue;
				Ui.press(l);
				owon.vds.uibase.slider.SymmetrySliderBar bar = owon.vds.uibase.slider.SymmetrySliderBar.getCurrent();
				Ui.onEDT(() -> { bar.getSlider().setValue(100); bar.dispose(); return null; });
				Thread.sleep(800);
				java.util.List<String> cmds = new java.util.ArrayList<>(RunningApp.standIn().commands()); cmds.removeIf(x -> x.contains("WAV") || x.endsWith("?"));
				System.out.println("PRESS " + type + " -> " + cmds.subList(Math.max(0, cmds.size() - 3), cmds.size()) + " label=" + l.getText());
			}
		}
	}
}
