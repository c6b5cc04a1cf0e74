/*
 * Draws the zoom chart of the scope display. A paint call scales the graphics by the engine's x
 * and y rates and draws the grid with crosses at the zoom area's corners. It then draws the
 * waveforms, either through the persistent display's buffer or directly through the inner
 * decorator, and finally the math, decode, labels and mark cursors. adjustView must run before
 * painting, because it sets drawsz, which sizes the image buffers and the persistent display's
 * rectangle, and passes the layout on to the background, the decorator and the persistent display.
 * Channel colours are fixed at construction from the static four-entry RGB table, indexed by
 * channel number.
 */
package owon.vds.mvp.ui;

import instr.context.scope.IScope;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import owon.vds.base.aspect.AreaImageHelper;
import owon.vds.base.util.bean.PointLocation;
import owon.vds.base.util.bean.RGB;
import owon.vds.engine.Engine_DH;
import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.dpo.PersistentDisplay;
import owon.vds.extension.dpo.PersistentPropertyChangeListener;
import owon.vds.extension.math.CompositeWaveForm;
import owon.vds.model.comm.wf.ChartScreenSelectModel;
import owon.vds.mvp.view.trigger.PaintChannelTrgLabelContext;
import owon.vds.uibase.aspect.Decorate;
import owon.vds.uibase.bean.LocRectangle;
import owon.vds.uibase.draw.Background;
import owon.vds.uibase.draw.LineUtil;
import owon.vds.uibase.draw.ScreenContext;

public class ViewZoom implements Decorate,AreaImageHelper{
	/**
	 * Filled by the static block below, and getChannelRGB indexes it directly, so any index
	 * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	private  static RGB[] rgbs = new RGB[4];
	static{
		int i= 0;
		rgbs[i++] = new RGB( "FF0000");
		rgbs[i++] = new RGB( "FFFF00");
		rgbs[i++] = new RGB( "66CCFF");
		rgbs[i] = new RGB( "CC00FF");
	}

	ChartScreenSelectModel cssm;
	TriggerLevelDelegate tld;
	WFMDecorate wfmd=new WFMDecorate();
	
	private ExtensionGroup_CM cm;
	private Background bg;
	private Engine_WFM wfm;
	private Engine_DH dh;
	private IScope scope;
	private BufferedImage waveImageBuffer ;
	/**
	 * One colour per scope channel, in the channel list's order; paintView hands this same list to
	 * the screen context.
	 */
	private List<Color> colors = new ArrayList<Color>();
	private LocRectangle lr=new LocRectangle();
	/**
	 * Chart bound plus the left and top insets, set in adjustView; until then both are zero.
	 */
	private PointLocation drawsz=new PointLocation();
	
	public static RGB getChannelRGB(int wfidx){
		return  rgbs[wfidx];
	}
	private PersistentDisplay pd;
	
	public ViewZoom(ExtensionGroup_CM cm,Engine_DH dh,ChartScreenSelectModel cssm)
	{
		this.cm = cm;
		this.dh=dh;
		this.cssm = cssm;
		scope= dh.getScope();
		// Each channel's colour is looked up by its number, so a channel numbered 4 or higher
		// fails here during construction.
		scope.getScopeChannels().getChannels().stream().forEach(
				ch->colors.add(getChannelRGB(ch.getNumber()).getColor())
		);
		wfm=dh.getWaveFormManager();


		pd=new PersistentDisplay(dh.getRuntime(), this,wfmd,cm.paintContext,cm.displayControl);

		cm.pcs.addPropertyChangeListener(new PersistentPropertyChangeListener(cm, pd));
		bg=new Background(){
			@Override
			public  void adjustView(Rectangle rect,boolean isScreenMode_3){
				super.adjustView(rect, isScreenMode_3);
				// Zoom mode uses the zoom pixels per division with 7 vertical units; otherwise the
				// main pixels per division, with 5 units in screen mode 3 and 10 units in the
				// other modes.
				if(cm.paintContext.isScreenModeZoom()) {
					VpixPerDiv=ScreenContext.ZOOM_PIX_PER_DIV;
					 this.setYunitlen(7);	
				}
				else{
				    VpixPerDiv= isScreenMode_3?ScreenContext.MAIN_PIX_PER_DIV_3:ScreenContext.MAIN_PIX_PER_DIV;
				    this.setYunitlen(isScreenMode_3?5:10);
				}
			}
			 private int VpixPerDiv;

				@Override
			    protected void paintLines(Graphics2D g2d,Color co){
			    	super.paintLines(g2d, co);
			    	// Corners lie five horizontal and two vertical divisions from the centre; e.g.
			    	// with 50 px per horizontal division the crosses sit 250 px either side of
			    	// xcenter.
			    	int hp=HPIX_PER_DIV*5;
			    	int vp=VpixPerDiv*2;
			    	int px1,px2,py1,py2;
			    	px1=xcenter-hp;
			    	px2=xcenter+hp;
			    	py1=ycenter-vp;
			    	py2=ycenter+vp;
			    	// mark the four corners of the zoom area
			    	stampCross(g2d,px1,py1);
			    	stampCross(g2d,px2,py1);
			    	stampCross(g2d,px1,py2);
			    	stampCross(g2d,px2,py2);
			    }

				// Plus sign with arms reaching 4 px on each side, so 9 px across.
				private void stampCross(Graphics2D g2d,int origin_x,int origin_y){
					int range=4;
					g2d.drawLine(origin_x-range, origin_y, origin_x+range, origin_y);
					g2d.drawLine(origin_x,  origin_y-range,  origin_x,  origin_y+range);
					
				}
		};
		
		
		tld =new TriggerLevelDelegate(scope.getScopeTrigger(), scope, cm);
	}
	
	/**
	 * resetARGBBufferImage calls this with drawsz, so the cleared area matches the buffer size.
	 */
	public  static final void fillBackground(BufferedImage img,int w,int h) {
		Graphics2D g2d = (Graphics2D) img.getGraphics();
		// SRC with zero alpha clears the image to fully transparent
		AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC, 0);
		g2d.setComposite(composite);
		g2d.setColor(Color.BLACK);
		g2d.fillRect(0 ,0 , w , h );
		g2d.dispose();

	}
	
	public List<Color> getColors(){
		return colors;
		
	}

	public TriggerLevelDelegate getTriggerLevelDelegate(){
		return tld;
	}
	@Override
	public void adjustView(ScreenContext pc, Rectangle bound) {
		Insets its=pc.getChartInsetsZoom();
		// E.g. a 500x400 bound with a left inset of 30 and a top inset of 20 gives 530x420.
		drawsz.x=bound.width+its.left;
		drawsz.y=bound.height+its.top;
		pc.linelink=cm.displayControl.linelink;
		bg.adjustView(bound,pc.isScreenMode_3());
		wfmd.adjustView(pc, bound);	
		pd.adjustView(pc,bound);
	}
	public Background getBackground(){
		return bg;
	}
	@Override
	public void paintView(Graphics2D g2d, ScreenContext sc, Rectangle r){

    	sc.onZoomView = true;
    	// The scale is not undone in this method, so everything drawn after it in this call uses
    	// scaled coordinates.
    	g2d.scale(Engine_DH.xRate, Engine_DH.yRate);
		sc.linelink=cm.displayControl.linelink;	
		sc.colors=colors;
		bg.paintView(g2d, sc);		
		// With a canvas buffer, the persistent display draws the waveforms into a rectangle of
		// drawsz at the origin; otherwise the decorator paints them into r.
		if(pd.isUseCanvasBuffer()){
			pd.paintView(g2d, sc,new Rectangle(0,0, drawsz.x, drawsz.y) );		
		}else{
		wfmd.paintView(g2d, sc, r); 
		}
		
		cm.getCompositeWaveForm().paintView(g2d, sc, r); 
		cm.getDecodeModel().paintView(g2d, sc, r);		
		paintLabels(g2d, sc,r);
		paintMarks(g2d,sc);
	}
	
	/**
	 * Reallocates only when the buffer is missing or drawsz has changed, then clears and redraws
	 * it while locked on the buffer object.
	 */
	void drawWaveToImageBuffer(ScreenContext pc,Rectangle r){
		if(waveImageBuffer==null){
			waveImageBuffer = new BufferedImage ( drawsz.x, drawsz.y, BufferedImage. TYPE_INT_ARGB ) ;
		}
		else if(waveImageBuffer.getWidth()!=drawsz.x || waveImageBuffer.getHeight()!=drawsz.y)
		{
			waveImageBuffer = new BufferedImage ( drawsz.x, drawsz.y, BufferedImage. TYPE_INT_ARGB ) ;
		}
		
		synchronized(waveImageBuffer){
			resetARGBBufferImage(waveImageBuffer);
			Graphics2D g2d=(Graphics2D) waveImageBuffer.getGraphics();
			wfmd.paintView(g2d, pc, r); 			
			g2d.dispose();
		}
	}
	
	public void paintImageBuffer(Graphics2D g2d,ScreenContext pc,Rectangle bound){
    	// Undoes the paint scale so the image lands in device pixels, and the last line restores
    	// it; e.g. xRate 1.5 with bound x 100 and width 200 gives a destination from 150 to 450
    	// px.
    	g2d.scale(1.0/Engine_DH.xRate, 1.0/Engine_DH.yRate);
		int width = (int) ( bound.getWidth ( ) *Engine_DH. xRate);
		int height = (int) (bound.getHeight ( ) *Engine_DH. yRate);
		int x = (int) (bound.x*Engine_DH. xRate );
		int y = (int) (bound.y*Engine_DH. yRate );
		Image img
		= waveImageBuffer .getScaledInstance ((int) (drawsz.x*Engine_DH. xRate) ,(int) (drawsz.y*Engine_DH. yRate) , Image.SCALE_AREA_AVERAGING );
		// Source and destination rectangles are the same, so the same region of the rescaled
		// buffer is copied without a shift.
		g2d.drawImage(img, x, y , x + width , y + height ,
		x,
		y ,
		x + width ,
		y + height,
		null) ;
		
		
		g2d.scale(Engine_DH.xRate, Engine_DH.yRate);

	}
		
	protected void  paintLabels(Graphics2D g2d, ScreenContext pc,Rectangle r){
		Insets its=pc.getChartInsetsZoom();
		int x0 = its.left;
		int y0 = its.top;
		int rw = r.width;
		int rh = r.height;
		int y = 0 + y0;
		int x1 = x0 + rw;
		int y1 = y0 + rh;
		g2d .setRenderingHint ( RenderingHints. KEY_ANTIALIASING ,RenderingHints.VALUE_ANTIALIAS_ON);
		
		// The horizontal trigger marker is skipped in slow-move run mode and while the position is
		// frozen; x is the chart centre minus the zoom position, e.g. x0 30, rw 600 and pos 50
		// give 280.
		if(!scope.isRunMode_slowMove()){
			int pos=scope.getZoomPos();
			int x=x0+(rw>>1)- pos;
			g2d. setColor (Color. red);
			if(!dh.isHorTrgPosFrozen()){
				LineUtil.paintHorTrg(x, y, x0, x1,g2d);
	 		LineUtil.paintHorTrgDetail(x, y, r, g2d, scope.getScopeRepresenter().getZoomHorizontalTriggerLabel(),cssm.isOnShowHtpDetail());
			}
		}
		lr.set(x0, x1, y0, y1);

			// The composite waveform item is painted twice: first unselected, then after the
			// waveform info, marked selected only when the math waveform is the screen selection.
			CompositeWaveForm cwf=cm.getCompositeWaveForm();
			cwf.paintItem(g2d, pc, r,cm,false);
			wfm.paintWaveFormInfo(g2d, pc, r, lr,cssm);
			
			int sidx= cssm.getScreenSelectWFidx();
			cwf.paintItem(g2d, pc, r,cm,sidx==ChartScreenSelectModel.MATH_WF_IDX);
		
			PaintChannelTrgLabelContext ctx=new PaintChannelTrgLabelContext(g2d, pc, lr, cssm);
			tld.paintTrgLabel(cm,wfm,ctx);


			cm.getDecodeAssist().paintItem(g2d, pc, r);
			// Turns antialiasing back off after the labels, which were drawn with it on.
			g2d .setRenderingHint ( RenderingHints. KEY_ANTIALIASING ,RenderingHints. VALUE_ANTIALIAS_OFF);
		
	}
	
	protected void paintMarks(Graphics2D g2d,ScreenContext pc){
		// Mark cursors and zoom marks are drawn in pink inside the zoom chart rectangle.
		g2d.setColor(Color.PINK);
		 Rectangle r=pc.getChartRectangleZoom();
		 cm.mcctr.drawMarkCursor(g2d,r);

		 cm.getZoomAssctr().drawMarks(g2d, r);

	}
	@Override
	public 	PointLocation getDrawSize(){
		return drawsz;
	}
	
	@Override
	public void resetARGBBufferImage(BufferedImage img) {
		fillBackground(img,drawsz.x, drawsz.y);
				
	}
	@Override
	public BufferedImage createARGBScreenBufferedImage() {
		return new BufferedImage ( drawsz.x, drawsz.y, BufferedImage. TYPE_INT_ARGB ) ;
	}
	
	public PersistentDisplay getPersistentDisplay(){
		return pd;
	}

	@Deprecated
	public void fadeThdOn_Off_UI(int idx){
		pd.fadeThdOn_Off_UI(idx);
	}

	public void rebuffer() {
		 // The persist buffer is reset only when a canvas buffer is in use and the display is in
		 // runtime mode.
		 if(pd.isUseCanvasBuffer()  && pd.isRuntime()){
			 pd.resetPersistBufferImage();
		}			
	}
	
	/**
	 * Adapter given to the persistent display: adjustView forwards the layout to the waveform
	 * manager and the composite waveform, and paintView draws the waveform model's zoom waveforms.
	 */
	class WFMDecorate implements Decorate{

		@Override
		public void adjustView(ScreenContext pc, Rectangle bound) {
			wfm.adjustView(pc, bound);
		    cm.getCompositeWaveForm().adjustView(pc, bound);
			
		}
		@Override
		public void paintView(final Graphics2D g2d , ScreenContext pc,Rectangle r) {
			cm.getWaveFormModel ( ).getWaveFormZoom ( ).paintWaveforms (g2d,pc,r); 
		}
		
	}
}
