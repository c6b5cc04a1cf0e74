/*
 * Operations that a trigger-type delegate provides: adjusting a level by a delta, checking levels
 * through a handler, and painting channel trigger labels.
 */
package owon.vds.mvp.ui;

import instr.context.scope.trg.bean.TrgCheckType;

import owon.vds.model.aspect.TrgLevelCheckHandler;
import owon.vds.mvp.view.trigger.PaintChannelTrgLabelContext;

public interface TrgDelegate{
    boolean handleIncr(int del ,TrgCheckType type);
    boolean doCheckTrgLevel(TrgLevelCheckHandler checkHandler);
    void paintChannelTrgLabel(PaintChannelTrgLabelContext pctlc);
}
