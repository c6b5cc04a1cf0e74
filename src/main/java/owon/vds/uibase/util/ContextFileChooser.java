/*
 * Shows open or save file dialogs with no parent window and remembers the directory the user
 * finished in, so the next dialog from the same instance starts there. The first dialog starts in
 * the canonical form of the empty path, which is the working directory. A cancelled or closed
 * dialog returns null.
 */
package owon.vds.uibase.util;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class ContextFileChooser {
    private File dir;
    private JFileChooser jfc;

    private File show(boolean open) {
        if (dir == null) {
            dir = new File("");
        }
        try {
            jfc = new JFileChooser(dir.getCanonicalFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        int returnVal = open ? jfc.showOpenDialog(null) : jfc.showSaveDialog(null);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        dir = jfc.getCurrentDirectory();
        return jfc.getSelectedFile();
    }

    public File save() {
        return show(false);
    }

    public File open() {
        return show(true);
    }
}
