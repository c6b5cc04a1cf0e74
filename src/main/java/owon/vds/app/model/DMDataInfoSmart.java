/*
 * Adjusts how offline waveform data info is read for older file protocol editions. The
 * pull-trigger and inverse fields are parsed by the superclass only when the edition reaches the
 * matching DMInfoSmart constant. Otherwise fixed defaults are set without reading from ba.
 */
package owon.vds.app.model;

import owon.vds.base.util.io.CByteArrayInputStream;
import owon.vds.scope.wf.dm.DMDataInfo;

public class DMDataInfoSmart extends DMDataInfo {

    @Override
    public void setPullTrg_OfflineDM(CByteArrayInputStream ba, int intEdition) {

        if (intEdition >= DMInfoSmart.FILEPROTOCOL_VDS_PK_PULLTRG) {
            super.setPullTrg_OfflineDM(ba, intEdition);
        } else {
            // Below edition 3 the file carries no pull-trigger data, so the plug length is the
            // screen data length, both rates are 1 and the offset is 0.
            pi.plugDataLength = screendatalen;
            pi.sinePlugRate = 1;
            pi.linearPlugRate = 1.0d;
            pi.pluggedTrgOffset = 0;
        }

    }
    
        @Override
    public void setInverseType_OfflineDM(CByteArrayInputStream ba, int intEdition) {
        if (intEdition >= DMInfoSmart.FILEPROTOCOL_VDS_INVERSE) {
            super.setInverseType_OfflineDM(ba, intEdition);
        }else{
            // Only editions below 1 reach this branch, and the stream is left untouched.
            resetInverseType();
        }
    }
}
