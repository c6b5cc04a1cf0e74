package owon.vds.mvp.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.uibase.update.IUpdateAction;
import owon.vds.uibase.update.IUpdateReference;
import owon.vds.uibase.update.UpdateDetection;

/**
 * The software update check at start: when the configuration folder holds "update.properties" with the address of
 * an update server ("UpdateURL"), the version published there is compared with the running one, and a newer one
 * is offered for download into the folder IUpdateReference.TempDir. Without the setting nothing is checked.
 */
public class UpdateAction implements IUpdateAction {
	public static final String SETTING_FILE = "update.properties";
	public static final String KEY_URL = "UpdateURL";
	static final String VERSION_RESOURCE = "/owon/vds/mvp/update/version.properties";

	private ExtensionGroup_CM cm;
	private JFrame frame;
	private UpdateDetection ud;

	public UpdateAction(ExtensionGroup_CM cm, JFrame frame, String url) {
		this.cm = cm;
		this.frame = frame;
		this.ud = new UpdateDetection(url);
	}

	/**
	 * checks for a newer version if the configuration folder names an update server. The check runs on the calling
	 * thread (at most the HTTP time out), or on its own thread when called on the event dispatch thread.
	 */
	public static void handleUpdateAction(ExtensionGroup_CM cm, JFrame frame, String confDir) {
		String url = getUpdateURL(confDir);
		if (url == null)
			return;
		UpdateAction ua = new UpdateAction(cm, frame, url);
		if (SwingUtilities.isEventDispatchThread())
			new Thread(ua::updateAction, "update check").start();
		else
			ua.updateAction();
	}

	/** @return the update server named in the configuration folder, or null */
	static String getUpdateURL(String confDir) {
		File f = new File(confDir, SETTING_FILE);
		if (!f.isFile())
			return null;
		Properties p = new Properties();
		try (InputStream is = new FileInputStream(f)) {
			p.load(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String url = p.getProperty(KEY_URL, "").trim();
		return url.isEmpty() ? null : url;
	}

	/** @return the version of the running program */
	public static String getRunningVersion() {
		Properties p = new Properties();
		try (InputStream is = UpdateAction.class.getResourceAsStream(VERSION_RESOURCE)) {
			if (is != null)
				p.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p.getProperty(UpdateDetection.KEY_VERSION, "0");
	}

	@Override
	public void updateAction() {
		Properties latest;
		try {
			latest = ud.fetchLatest();
		} catch (IOException e) {
			System.err.println("update check: " + e.getMessage());
			return;
		}
		String running = getRunningVersion();
		String version = latest.getProperty(UpdateDetection.KEY_VERSION).trim();
		if (UpdateDetection.compareVersion(version, running) <= 0)
			return;
		String pkg = latest.getProperty(UpdateDetection.KEY_PACKAGE);
		SwingUtilities.invokeLater(() -> offer(running, version, pkg));
	}

	private void offer(String running, String version, String pkg) {
		String msg = String.format(text("Info.UpdateAvailable",
				"A newer version %s is available (this is %s). Download it now?"), version, running);
		int r = JOptionPane.showConfirmDialog(frame, msg, text("Info.UpdateTitle", "Software update"),
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, getIcon());
		if (r != JOptionPane.YES_OPTION || pkg == null || pkg.trim().isEmpty())
			return;
		ProgressMonitor pm = new ProgressMonitor(frame, text("Info.UpdateDownloading", "Downloading") + " " + pkg,
				null, 0, 100);
		pm.setMillisToDecideToPopup(0);
		pm.setMillisToPopup(0);
		new Thread(() -> {
			try {
				File f = ud.download(pkg.trim(), new File(IUpdateReference.TempDir),
						p -> SwingUtilities.invokeLater(() -> pm.setProgress(p)));
				SwingUtilities.invokeLater(() -> {
					pm.close();
					JOptionPane.showMessageDialog(frame, text("Info.UpdateDownloaded", "Downloaded to:") + "\n"
							+ f.getAbsolutePath(), text("Info.UpdateTitle", "Software update"),
							JOptionPane.INFORMATION_MESSAGE);
				});
			} catch (IOException e) {
				SwingUtilities.invokeLater(() -> {
					pm.close();
					JOptionPane.showMessageDialog(frame, e.getMessage(), text("Info.UpdateTitle", "Software update"),
							JOptionPane.ERROR_MESSAGE);
				});
			}
		}, "update download").start();
	}

	private Icon getIcon() {
		if (cm == null || cm.getConfig() == null || cm.getConfig().getStaticPref() == null)
			return null;
		return cm.getConfig().getStaticPref().getLogoIcon();
	}

	private static String text(String key, String def) {
		try {
			ResourceBundle rb = I18nProvider.bundle();
			return rb.containsKey(key) ? rb.getString(key) : def;
		} catch (MissingResourceException e) {
			return def;
		}
	}
}
