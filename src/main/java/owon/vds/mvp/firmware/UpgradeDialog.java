/*
 * Modal dialog that takes an upgrade file path, by typing or a file chooser, and starts the
 * upgrade through UpgradeAction. Start first clears the tip and requires a connected instrument;
 * only then is the trimmed path handed to UpgradeAction, which reports back through showTipsInfo
 * with codes 1 to 4. The firmware version is read once at construction and passed on only when it
 * has at least five characters. Each tip update is posted to the Swing event thread.
 */
package owon.vds.mvp.firmware;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.Platform;
import owon.vds.model.global.ControlApps;
import owon.vds.model.util.LObject;

/**
 * 固件升级对话框(辅助功能页打开): 选择升级文件, 交给 {@link UpgradeAction} 发送给示波器, 并显示其提示 1~4。
 * 升级文件名须包含固件版本的前 5 个字符(如 "V2.01"); 控件以资源关键字命名。
 */
public class UpgradeDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public static final String Title = "M.Utility.Upgrade";
	/** showTipsInfo 的提示: 1 文件不存在, 2 正在发送, 3 已发送(示波器完成升级), 4 版本不符 */
	private static final String[] TIPS = { null, "M.Utility.Upgrade.Missing", "M.Utility.Upgrade.Sending",
			"M.Utility.Upgrade.Sent", "M.Utility.Upgrade.Version" };

	private JTextField pathtf;
	private JLabel tipslbl;
	private JButton upgradebtn;
	private UpgradeAction ua;

	public UpgradeDialog(JFrame w) {
		// true makes the dialog modal to its owner frame.
		super(w, true);
		ua = new UpgradeAction(this);
		String version = Platform.getMachineSupport().getDeviceProductVersion();
		// Tip 4 cuts the first five characters of the version, so a shorter or missing version is
		// never passed on.
		if (version != null && version.length() >= 5) {
			ua.setFirmwareVersion(version);
		}
		init();
		pack();
		setLocationRelativeTo(w);
	}

	private static String text(String key) {
		return LObject.getText(I18nProvider.bundle(), key);
	}

	/**
	 * Names the component after its resource key and returns it, so it can be created, named and
	 * assigned in one expression.
	 */
	private static <T extends JComponent> T named(T c, String key) {
		c.setName(key);
		return c;
	}

	private void init() {
		setTitle(text(Title));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel base = new JPanel(new BorderLayout(0, 8));
		base.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		setContentPane(base);

		JPanel np = new JPanel(new FlowLayout(FlowLayout.LEADING));
		pathtf = named(new JTextField(30), "M.Utility.Upgrade.File");
		JButton browsebtn = named(new JButton(text("M.Utility.Upgrade.Browse")), "M.Utility.Upgrade.Browse");
		browsebtn.addActionListener(e -> browse());
		np.add(new JLabel(text("M.Utility.Upgrade.File") + ": "));
		np.add(pathtf);
		np.add(browsebtn);

		// A single space rather than an empty string keeps the label's height in the layout before
		// any tip is shown.
		tipslbl = named(new JLabel(" "), "tips");
		JPanel sp = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		upgradebtn = named(new JButton(text("M.Utility.Upgrade.Start")), "M.Utility.Upgrade.Start");
		upgradebtn.addActionListener(e -> upgrade());
		JButton closebtn = named(new JButton(text("Action.Cancel")), "Action.Cancel");
		closebtn.addActionListener(e -> dispose());
		sp.add(upgradebtn);
		sp.add(closebtn);

		base.add(np, BorderLayout.NORTH);
		base.add(tipslbl, BorderLayout.CENTER);
		base.add(sp, BorderLayout.SOUTH);
	}

	/** 选择升级文件, 从输入框中文件所在的目录开始 */
	private void browse() {
		JFileChooser fc = new JFileChooser();
		File cur = new File(pathtf.getText().trim());
		// getParentFile is null for an empty field or a bare file name; the chooser then opens in
		// its default directory.
		if (cur.getParentFile() != null && cur.getParentFile().isDirectory()) {
			fc.setCurrentDirectory(cur.getParentFile());
		}
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			pathtf.setText(fc.getSelectedFile().getPath());
		}
	}

	/** 清除上次的提示; 未连接时只提示先连接示波器, 否则交给 UpgradeAction(检查文件与版本后发送) */
	private void upgrade() {
		tipslbl.setText(" ");
		ControlApps ca = Platform.getControlApps();
		// ControlApps may be null; either case shows the offline text and sends nothing.
		if (ca == null || !ca.sourceManager.isConnected()) {
			tipslbl.setText(text("M.Utility.SelfCal.Offline"));
			return;
		}
		ua.updateAction(pathtf.getText().trim());
	}

	/**
	 * @param tips 1: 文件不存在, 2: 正在发送, 3: 已发送, 4: 文件名与固件版本不符
	 */
	public void showTipsInfo(int tips) {
		ResourceBundle rb = I18nProvider.bundle();
		// Codes 1 to 4 map to resource keys; any other code, such as 0 or 7, is shown as the
		// number itself.
		String text = tips > 0 && tips < TIPS.length ? LObject.getText(rb, TIPS[tips]) : String.valueOf(tips);
		if (tips == 4) {
			// The version-mismatch text is a format string filled with the first five characters
			// of the firmware version.
			text = String.format(text, ua.getFirmwareVersion().substring(0, 5));
		}
		final String t = text;
		// Posted to the event thread, so the label and button change there whichever thread calls
		// showTipsInfo.
		SwingUtilities.invokeLater(() -> {
			tipslbl.setText(t);
			// 较长的提示需要更宽的对话框
			pack();
			// The start button is disabled only while sending; every other tip enables it again.
			upgradebtn.setEnabled(tips != 2);
		});
	}
}
