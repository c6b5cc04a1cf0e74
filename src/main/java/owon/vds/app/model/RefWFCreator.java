/*
 * Static entry points for reference waveforms. Both methods build a RefWaveFromSmart bound to cm
 * and return the result of its load or create method.
 */
package owon.vds.app.model;

import java.io.File;

import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.engine.wf.IRefSource;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.ref.RefWaveForm;

public class RefWFCreator {

    public static final RefWaveForm loadRefWF(File f, ExtensionGroup_CM cm) {
        // A missing file yields null, so callers must check the result; otherwise loadFromFile's
        // result is returned unchanged.
        if (!f.exists()) {
            return null;
        }
        RefWaveFromSmart rwf = new RefWaveFromSmart(cm);
        return rwf.loadFromFile(f, cm);
    }

    public static final RefWaveForm createRefWF(ExtensionGroup_CM cm, IRefSource wf, Engine_WFM wfm) {
        RefWaveFromSmart rwf = new RefWaveFromSmart(cm);
        return rwf.createFromWF(cm, wf, wfm);
    }
}
