/*
 * Gates header parsing on the protocol edition. The inherited file_version decides whether PK
 * detection and extended fields are read by the superclass or defaulted, and
 * setPlugRatebyFileVersion takes an explicit edition to decide whether one boolean is read from
 * the stream. Each gate uses >=, so a file of a later edition is parsed through every earlier
 * section.
 */
package owon.vds.app.model;

import instr.context.scope.IScopeOptions;

import owon.vds.base.util.io.CByteArrayInputStream;
import owon.vds.scope.wf.dm.DMInfo;

public class DMInfoSmart extends DMInfo {
    
    public DMInfoSmart(IScopeOptions scopeOptions) {
        super(scopeOptions);
    }

    /**
     * Editions ascend from 1 to 4, and each one adds one section to the file; CURRENT equals the
     * highest, PLUG10.
     */
    public static final int FILEPROTOCOL_VDS_INVERSE = 1;
    public static final int FILEPROTOCOL_VDS_EXTEND = 2;
    public static final int FILEPROTOCOL_VDS_PK_PULLTRG = 3;
    public static final int FILEPROTOCOL_VDS_PLUG10 = 4;
    public static final int FILEPROTOCOL_VDS_CURRENT = FILEPROTOCOL_VDS_PLUG10;

    /**
     * Set only by setPlugRatebyFileVersion; it is false for any edition below 4.
     */
    public boolean isPlug10;

    @Override
    public void setPKDetect_DM(CByteArrayInputStream ba) {
        if (file_version >= FILEPROTOCOL_VDS_PK_PULLTRG) {
            super.setPKDetect_DM(ba);
        } else {
            isPKDetect = false;
        }
    }


    @Override
    public boolean setMore_OfflineDM(CByteArrayInputStream ba) {
        if (file_version >= FILEPROTOCOL_VDS_EXTEND) {
            return super.setMore_OfflineDM(ba);
        }
        // Before edition 2 no extended block exists, so extend is zeroed and true is returned
        // without reading ba.
        extend = 0;
        return true;
    }

    public void setPlugRatebyFileVersion(int intEdition,
            CByteArrayInputStream ba) {
        if (intEdition >= FILEPROTOCOL_VDS_PLUG10) {

            // Reading this flag advances ba, so the call must occur at the position where edition
            // 4 files store it.
            boolean is10Plug = ba.nextBoolean();
            if (is10Plug) {
                this.isPlug10 = true;
            } else {
                this.isPlug10 = false;
            }
        } else {
            isPlug10 = false;
        }
    }

}
