/*
 * Connects a slope trigger's two thresholds to the trigger-delegate operations: adjusting a
 * threshold, checking both against a level handler, and painting both as lines on a channel.
 * handleIncr records in thredsholdType which threshold was last adjusted, and both doCheckTrgLevel
 * and paintChannelTrgLabel read that field to choose the check order and the highlighted line.
 * setSlopeTrigger must be called before the other methods, because each of them dereferences st.
 */
package owon.vds.mvp.ui;

import instr.context.scope.IScopeChannel;
import instr.context.scope.trg.SlopeTrigger;
import instr.context.scope.trg.bean.Thredshold;
import instr.context.scope.trg.bean.TrgCheckType;

import java.awt.Color;
import java.awt.Graphics2D;

import owon.vds.model.aspect.TrgLevelCheckHandler;
import owon.vds.mvp.view.trigger.PaintChannelTrgLabelContext;
import owon.vds.uibase.bean.LocRectangle;
import owon.vds.uibase.draw.LineUtil;
import owon.vds.uibase.draw.ScreenContext;

public class  SlopeTrgDelegate  implements TrgDelegate{

    SlopeTrigger st;

    public void setSlopeTrigger(SlopeTrigger st){
        this.st =st;
    }

    /**
     * Starts as NotOver, so until the first adjustment the upper threshold is checked first and
     * neither line is highlighted.
     */
    private TrgCheckType thredsholdType= TrgCheckType.NotOver;

    @Override
    public boolean handleIncr(int del, TrgCheckType type) {

        // Stored before the adjustment call and kept even when that call returns false, so later
        // checks and painting follow the requested type.
        this.thredsholdType = type;
        return st.c_addUppestOrLowest(type, del);
    }



    @Override
    public boolean doCheckTrgLevel(TrgLevelCheckHandler checkHandler) {
        Thredshold ts =st.getThredshold();
        int firstLevel =0;
        int secondLevel =0;

        TrgCheckType firstType;
        TrgCheckType secondType;
        // the threshold last adjusted is checked first
        switch(thredsholdType) {
            case LowOver:
                firstLevel =  ts.c_getLowest();
                secondLevel =  ts.c_getUppest();
                firstType =TrgCheckType.LowOver;
                secondType = TrgCheckType.UppOver;
                break;
            // Covers UppOver, NotOver and any other type, so the upper threshold goes first unless
            // the lower one was last adjusted.
            default:
            firstLevel = ts.c_getUppest();
            secondLevel = ts.c_getLowest();
            firstType = TrgCheckType.UppOver;
            secondType =  TrgCheckType.LowOver;
                break;
        }

        // The second check runs only when the first one handled nothing; unlike the first check,
        // it also passes NotOver as a third argument.
        boolean handled =checkHandler.checkAroundTrgAndHandleOnTrue(firstLevel,firstType);
        if(handled) {
            return handled;
        }else{
            return checkHandler.checkAroundTrgAndHandle(secondLevel,secondType,TrgCheckType.NotOver);
        }
    }

    @Override
    public void paintChannelTrgLabel(PaintChannelTrgLabelContext pctlc) {
        Graphics2D g2d = pctlc.g2d;
        ScreenContext pc = pctlc.pc;
        IScopeChannel ci = pctlc.ci;
        LocRectangle lr = pctlc.lr;
        boolean lineLevel = pctlc.lineLevel;
        boolean inverse =  ci.isInverse();

        double vOff = ci.getOffset();

         Color c = pc.colors.get(ci.getNumber());
        String detailInfo = null;
        // Detail text appears only when levels are drawn as lines and the trigger info control is
        // not active.
        boolean showDetail = lineLevel && !pctlc.cssm.isTrgInfoControlActive();

        int y =0;

        Thredshold ts =st.getThredshold();
        int l =ts.c_getLowest();
        int u =ts.c_getUppest();
        int hcenter ;
        //map the thredshold by check if zoom ;
        if(pc.isScreenModeZoom() ){
            // The zoom-view rates apply only when the screen is in zoom mode and the zoom view is
            // the one being painted; every other case uses the main-view rates and centre.
            if(pc.onZoomView){
                l *= pc.getVrateZoom();
                u *= pc.getVrateZoom();
                hcenter =pc.getHcenterZoom();
            }else{
                l *= pc.getVrateMain();
                u *= pc.getVrateMain();
                hcenter = pc.getHcenterMain();
            }
        }else{
            l *= pc.getVrateMain();
            u *= pc.getVrateMain();
            hcenter = pc.getHcenterMain();
        }
        boolean higtlightTb = false;
        int y1;int y2;
        String txt;
        String txt_operate;
        switch(thredsholdType) {
            case UppOver:
                if(showDetail){
                    detailInfo= st.getUppestLabel(ci);
                }
                // The upper threshold is always labelled T1 and the lower T2; only the assignment
                // to y1 and y2 swaps, so that y2 is the last-adjusted threshold.
                txt= "T2";
                txt_operate= "T1";
                // A scaled level is subtracted from the centre, so higher levels sit nearer the
                // top, e.g. hcenter 200 and a scaled level of 50 give y 150.
                y1 = hcenter -l;
                y2= hcenter -u;
                higtlightTb = true;
                break;
            case LowOver:
                if(showDetail){
                    detailInfo=st.getLowestLabel(ci);
                }
                txt= "T1";
                txt_operate= "T2";
                y1 = hcenter -u;
                y2=hcenter -l;
                higtlightTb = true;
                break;
            // For NotOver, y2 is the lower threshold, no detail text is set and nothing is
            // highlighted.
            default:
                txt= "T1";
                txt_operate= "T2";
                y1 = hcenter -u;
                y2= hcenter -l;
                higtlightTb = false;
                break;
        }

        // Highlighting is dropped whenever thresholds are not drawn as lines.
        higtlightTb = higtlightTb & lineLevel;

        LineUtil.paintThredsholds( y1, lr, g2d, lineLevel,false, c,txt);
        LineUtil.paintThredsholds( y2, lr, g2d, lineLevel, higtlightTb,c,txt_operate );
        // The detail text is anchored to the same y as the second, possibly highlighted, line.
        y= y2;
        if(detailInfo != null &&  showDetail) LineUtil.paintTrgLevelDetail(g2d,lr,y,detailInfo,c);

    }




}
