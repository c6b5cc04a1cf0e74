/*
 * A video-trigger delegate that stores a VideoTrigger through setVideoTrigger but does nothing
 * with it: adjustments and level checks always return false, and painting draws nothing.
 */
package owon.vds.mvp.ui;

import instr.context.scope.trg.VideoTrigger;
import instr.context.scope.trg.bean.TrgCheckType;

import owon.vds.model.aspect.TrgLevelCheckHandler;
import owon.vds.mvp.view.trigger.PaintChannelTrgLabelContext;

public class VideoTrgDelegate implements TrgDelegate {
    VideoTrigger vt;

    public void setVideoTrigger(VideoTrigger vt){
        this.vt =vt;
    }
    @Override
    public boolean handleIncr(int del , TrgCheckType type) {
         return false;
    }

    @Override
    public boolean doCheckTrgLevel(TrgLevelCheckHandler checkHandler) {
         return false;
    }

    @Override
    public void paintChannelTrgLabel(PaintChannelTrgLabelContext pctlc) {

    }
}
