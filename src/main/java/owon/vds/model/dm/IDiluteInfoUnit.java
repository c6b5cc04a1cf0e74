/*
 * Contract for an InfoUnit that is loaded from DMDataInfo, reinitialised, fed single index-value
 * pairs and adjusted through tbTranslate2C.
 */
package owon.vds.model.dm;

import java.math.BigDecimal;

import owon.vds.scope.wf.dm.DMDataInfo;

import vds.impl.device.MachineType;

public interface IDiluteInfoUnit extends InfoUnit {

    void tbTranslate2C(BigDecimal tb0Chg, BigDecimal startTB, CompressInfoUnit compress, int mainChOffset);

    void fakeIn(int index, int value);

    void setPlug(boolean plug);

    void reinit();


    void initLoad(DMDataInfo info, int index, MachineType model);
}
