package owon.vds.extension.other;

import java.io.File;

import owon.vds.extension.ExtensionGroup_CM;

/**
 * The folders where the user's documents (images, settings, waveforms,
 * references) are opened from and saved to: the last folder the user chose
 * (ExtensionGroup_CM.openfilePath, kept in the settings) or else
 * "VDS" in the user's documents folder.
 */
public class DocsManager {
	private ExtensionGroup_CM cm;

	public DocsManager(ExtensionGroup_CM cm) {
		this.cm = cm;
	}

	/** the default documents folder, created when missing. */
	public File getDocsDir() {
		File home = new File(System.getProperty("user.home"));
		File docs = new File(home, "Documents");
		File dir = new File(docs.isDirectory() ? docs : home, "VDS");
		dir.mkdirs();
		return dir;
	}

	/** the folder a file chooser starts in: the last one used while it exists, else the documents folder. */
	public File getOpenDir() {
		String p = cm.openfilePath;
		if (p != null && !p.isEmpty()) {
			File f = new File(p);
			if (f.isDirectory()) {
				return f;
			}
			if (f.getParentFile() != null && f.getParentFile().isDirectory()) {
				return f.getParentFile();
			}
		}
		return getDocsDir();
	}

	/** remembers the folder of a file the user opened or saved. */
	public void setLastFile(File f) {
		File dir = f.isDirectory() ? f : f.getAbsoluteFile().getParentFile();
		if (dir != null) {
			cm.openfilePath = dir.getAbsolutePath();
		}
	}
}
