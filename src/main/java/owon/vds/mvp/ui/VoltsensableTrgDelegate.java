/*
 * Trigger delegate for voltsense triggers: it steps the voltsense value, checks it through a
 * level-check handler and draws its "T" level marker. setVoltsensableTrigger must be called first,
 * since each method reads vt.
 */
package owon.vds.mvp.ui;

import instr.context.scope.IScopeChannel;
import instr.context.scope.trg.VoltsensableTrigger;
import instr.context.scope.trg.bean.TrgCheckType;

import java.awt.Color;
import java.awt.Graphics2D;

import owon.vds.model.aspect.TrgLevelCheckHandler;
import owon.vds.mvp.view.trigger.PaintChannelTrgLabelContext;
import owon.vds.uibase.bean.LocRectangle;
import owon.vds.uibase.draw.LineUtil;
import owon.vds.uibase.draw.ScreenContext;

public class VoltsensableTrgDelegate implements TrgDelegate{

	VoltsensableTrigger vt;
	public void setVoltsensableTrigger(VoltsensableTrigger vt){
		this.vt=vt;
	}
	@Override
	public boolean handleIncr(int del,TrgCheckType type){
		// A zero step returns false and leaves the trigger untouched; otherwise the result is what
		// the setter reports.
		if(del!=0 ){
			int v=vt.c_getVoltsense();
			v+=del;
			return vt.c_setVoltsense(v);
		}
		return false;
	}

	@Override
	public boolean doCheckTrgLevel(TrgLevelCheckHandler checkHandler) {
		int v=vt.c_getVoltsense();
		return checkHandler.checkAroundTrgAndHandle(v, TrgCheckType.VoltsenseOver, TrgCheckType.NotOver);
	}
	
	protected void paintChannelVoltsenseLabel(PaintChannelTrgLabelContext pctlc){
		Graphics2D g2d=pctlc.g2d;
		ScreenContext pc=pctlc.pc;
		IScopeChannel ci=pctlc.ci;
		LocRectangle lr=pctlc.lr;
		boolean lineLevel=pctlc.lineLevel;

		boolean arrow=pctlc.cssm.isDrawArrow();
		ci. isInverse ( );
		ci. getOffset ( );
		Color c= pc.colors.get( ci.getNumber());
		int vs=vt.c_getVoltsense();
		int offi=0;
		// Detail text is shown only for a line level when the trigger info control is not active.
		boolean showDetail=lineLevel&&!pctlc.cssm.isTrgInfoControlActive();
		int y=0;
		String detailInfo=vt.getLabelText(ci);

		int hcenter;
		// The zoom view of zoom mode uses the zoom rate and centre, and every other case uses the
		// main ones.
		if(pc.isScreenModeZoom() ){
			if(pc.onZoomView){			
				vs = ( int) (vs*pc.getVrateZoom());
				hcenter=pc.getHcenterZoom();
			}
			else{
				vs = ( int) (vs*pc.getVrateMain()); 
				hcenter=pc.getHcenterMain();
			}
		}else{
			vs = ( int) (vs*pc.getVrateMain()); 
			hcenter=pc.getHcenterMain();
		}
		// A higher voltsense moves the marker up; e.g. voltsense 40, rate 0.5 and centre 200 give
		// y 180.
		y=hcenter - vs + offi;
		
		g2d.setColor(c);
		LineUtil.paintTrgLevel(y,lr,g2d,c,lineLevel,arrow,"T");
		if(detailInfo!=null&&showDetail)
			LineUtil.paintTrgLevelDetail(g2d, lr, y, detailInfo, c);

	}
	
	@Override
	public void paintChannelTrgLabel(PaintChannelTrgLabelContext pctlc){
		paintChannelVoltsenseLabel(pctlc);
		}
}
