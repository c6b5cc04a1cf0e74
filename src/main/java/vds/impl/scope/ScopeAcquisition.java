/*
 * Keeps the scope's horizontal acquisition settings (timebase index, main and zoom trigger
 * offsets, sample and precision mode, averaging count, memory depth) on top of the Acquisition
 * bean. It clamps values to limits from IScopeOptions and posts an AcquisitionChangeEvent through
 * EventBusUtil after most changes. Timebase changes run through setTimebaseIdx, which validates
 * the index, refreshes pixel time and sample rate, informs the TimeControlDelegate, rescales the
 * offset and reclamps main and zoom state. The allowed main offset interval lives in horTrgRange
 * and is rebuilt by computeHorTrgRange from the full-screen count the FullScreenQuery returns,
 * which is also kept in rtfls for computeHorTrgIdx.
 */
package vds.impl.scope;

import instr.context.scope.IAcquisition;
import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;
import instr.context.scope.IScopeOptions;
import instr.context.scope.bean.Acquisition;
import instr.context.scope.event.AcquisitionChangeEvent;

import java.math.BigDecimal;

import owon.vds.base.aspect.IOrgan;
import owon.vds.base.util.Pref;
import owon.vds.base.util.bean.MinMax;
import owon.vds.uibase.bean.Range;

class ScopeAcquisition extends Acquisition implements IOrgan, IScopeAcquisition {

	
	public static int Sample_Sampling = 0 ;
	public static int Sample_PKDetect = 1 ;
	public static int Sample_Average = 2 ;

	/**
	 * Full-screen count last stored by computeRTFullScreen; when it is 0, computeHorTrgRange lifts
	 * all clamping and computeHorTrgIdx ignores the offset.
	 */
	private transient int rtfls = 0;
	/**
	 * Allowed main offset interval, with left as the upper bound and right as the lower bound.
	 */
	private transient Range horTrgRange = new Range(20000000, -20000000);

	private transient CoreContract.TimeControlDelegate tcd ;

	private transient CoreContract.FullScreenQuery fsq;

	private transient IScopeOptions scopeOptions;

	/**
	 * Cached main pixel time, refreshed only by updatePixel_mS_Sample_mS, so it reflects the
	 * timebase at the last load or timebase change.
	 */
	private transient double pixelTime_mS;

	private transient IScope scope;

	private transient int horTrgIdx;

	public ScopeAcquisition(IScope scope,
							IScopeOptions scopeOptions,
							CoreContract.TimeControlDelegate tcd,CoreContract.FullScreenQuery fsq) {
		this.scope = scope;
		this.tcd = tcd ;
		this.fsq = fsq ;
		this.scopeOptions = scopeOptions;
	}

	@Override
	public int getRTfullScreenNumber() {
		return rtfls;
	}

	public void setRTfullScreenNumber(int rtfls) {
		this.rtfls = rtfls;
	}

	@Override
	public Range getHorTrgRange() {
		return horTrgRange;
	}

	/**
	 * Copies the bounds into the existing object rather than replacing it, so a Range already
	 * returned by getHorTrgRange sees the new limits.
	 */
	private void setHorTrgRange(Range p){
		horTrgRange.left = p.left ;
		horTrgRange.right = p.right ;
	}

	/**
	 * Reclamps the stored offset and posts a delta event only if the clamp moved it; in slow-move
	 * run mode the offset is then forced to 0 with an HTP event, and 0 is returned.
	 */
	@Override
	public int restrictHorTrgPos() {
		int horTrgPos =  getOffset() ;
		int thtp =  restrictHorTrgPos(horTrgPos) ;
		int del =  thtp -   horTrgPos ;
		if( del != 0 ){
			super.setOffset( thtp ) ;

			AcquisitionChangeEvent e = new AcquisitionChangeEvent( this , del) ;

			EventBusUtil.defaultPost(e);

		}

		if( scope.isRunMode_slowMove() ){
			super.setOffset( 0 ) ;
			sendHorTrgPosChange() ;
			thtp = 0 ;
		}

		return thtp ;
	}

	@Override
	public void sendHorTrgPosChange() {
		AcquisitionChangeEvent e = new AcquisitionChangeEvent(AcquisitionChangeEvent.ChangeType.HTP, this) ;
		EventBusUtil.defaultPost(e);
	}

	private int restrictHorTrgPos( int htp ){
		if( scope.isStop() ){ //暂停时不限制触发位置
			return htp;
		}
		// Example: with left 25000000 and right -2500, an offset of -3000 becomes -2500.
		if( htp > horTrgRange.left){
			htp = horTrgRange.left ;
		}else if( htp < horTrgRange.right){
			htp = horTrgRange.right ;
		}
		
		return htp ;
	}
	
	/**
	 * Unlike the main version, it always notifies the delegate of the zoom offset, even when the
	 * offset did not change.
	 */
	public int restrictHorTrgPosZoom() {
		int horTrgPos =  getOffsetZoom() ;
		int thtp =   restrictHorTrgPosZoom( horTrgPos) ;
		int del =  thtp -   horTrgPos ;
		if( del != 0 ){
			super.setOffsetZoom( thtp ); 

			AcquisitionChangeEvent e = new AcquisitionChangeEvent( this , del) ;
			EventBusUtil.defaultPost(e); 
		}

		tcd.notifyOffsetZoomUpdate() ;
		return thtp ; 
	}
	
	private int restrictHorTrgPosZoom( int htp ){
		if( scope.isStop() ){ //暂停时不限制触发位置
			return htp;
		}
		
		double ratio = getZoomRatio() ;
		// Example: a ratio of 4 gives (int)(1000/4)/2 = 125, so the zoom offset stays within
		// -125..125; a ratio of 0.5 gives 1000.
		int limit = ( (int) (1000 / ratio) ) / 2 ;
		
		if( htp > limit){
			htp = limit ;
		}else if(   htp < -limit  ){
			htp = -limit ;
		}
		
		return htp ;
	}

	private double getZoomRatio() {
		int tdm =  scope.getScopeAcquisition().getScaleIndex();
		int tdz =  scope.getScopeAcquisition().getScaleIndexZoom() ;
		
		return scope.getScopeOptions().ratioOfTimebase( tdz , tdm).doubleValue() ;
	}

	/**
	 * Values go through the base setters, bypassing this class's overrides, so no validation,
	 * offset rescaling or events from those overrides happen here.
	 */
	public void load(Pref p) {
		int tbidx = p.loadInt("Timebase.index");
		if(tbidx < 0 || tbidx >= scopeOptions.getTimebases().size()){
			tbidx = 0 ;
		}
		super.setScaleIndex( tbidx ) ;
	
		int horTrgPos = p.loadInt("HorTrgPos");
		super.setOffset( horTrgPos  ) ;
		int avgTimes = p.loadInt("Sample.avgTimes"); 
		super.setAverageTimes(avgTimes);
		int samplemode = p.loadInt("Sample.mode");
		
		// An ordinal outside the enum throws ArrayIndexOutOfBoundsException; the same holds for
		// the precision mode below.
		super.setSampleMode( IAcquisition.SampleMode.values()[samplemode] );

		int memIndex = p.loadInt("DeepMemory");
		int deepMemoryMax = scope.getScopeOptions().getDeepMemoryMax();
		// Only the upper bound is enforced; a negative stored index passes through.
		if( memIndex > deepMemoryMax ){
			memIndex = deepMemoryMax ;		
			
		}
		super.setMemoryIndex(memIndex) ;
		
		int precmode = p.loadInt("Sample.precision");
		
		super.setPrecisionMode( IAcquisition.PrecisionMode.values()[precmode] );
		
		updatePixel_mS_Sample_mS() ;
		updateSampleRate() ;
	}

	/**
	 * Stores enums by ordinal under the keys load reads, so reordering either enum changes how
	 * saved settings are read back.
	 */
	public void persist(Pref p) {
		p.persistInt("Timebase.index", getScaleIndex());
		int v = getOffset();
		p.persistInt("HorTrgPos", v);
		p.persistInt("Sample.avgTimes", getAverageTimes());
		p.persistInt("Sample.mode", getSampleMode().ordinal());
		p.persistInt("Sample.precision", getPrecisionMode().ordinal());
		p.persistInt("DeepMemory",   getMemoryIndex()  );
	}


	public void internalTimebaseIndex(int newidx) {
		internalTimebaseIndex( newidx , true );
	}
	
	/**
	 * Sets the index without validation, then refreshes derived values before the delegate hears
	 * the old and new index.
	 */
	public void internalTimebaseIndex(int newidx ,boolean effect) {
		int oldidx = getScaleIndex() ;
		
		super.setScaleIndex(newidx);

		updateTimebase() ;
		
		tcd.onTimebaseChange( oldidx,  newidx, effect) ;
	}


	public void updateTimebase() {
		updatePixel_mS_Sample_mS();
		
		tcd.notifyUpdateCurrentSampleRate() ;
		updateSampleRate() ;
	}

	public void updateSampleRate() {
		setSampleRate( scope.getCurrentSampleRateBD_kHz() ) ;
		
	}

	private void updatePixel_mS_Sample_mS() {
		// Example: a timebase value of 0.001 gives 1 ms, and 1/50 = 0.02 ms per pixel.
		double dbv_mS = getBDTimebase().doubleValue() * 1000 ;
		pixelTime_mS = (dbv_mS) / 50;
	}


	@Override
	public double getPixelTime_mS() {
		return pixelTime_mS;
	}

	@Override
	public double getPixelTimeZoom_mS() {
		double dbv_mS = getBDTimebaseZoom().doubleValue() * 1000 ;
		return dbv_mS / 50;
	}


	public boolean isOnSlowMoveTimebase() {
		return scopeOptions.isOnSlowMoveTimebase(  getScaleIndex() ) ;
	}

	@Override
	public BigDecimal getBDTimebase(){
		return   scopeOptions.getTimebases().get(  getScaleIndex() ).value ;
	}

	@Override
	public BigDecimal getBDTimebaseZoom() {
		return   scopeOptions.getTimebases().get(   getScaleIndexZoom() ).value ;
	}

	/**
	 * Example: with 30 timebases and current index 29, idx 35 clamps to 29, matches the current
	 * index and yields -1.
	 */
	public int getValidTimebaseIndex(int idx) {
		int change = idx;
		if(idx<0){
			change = 0;
		}

		int size = scopeOptions.getTimebases().size();
		if (idx >=size) {
			change = size-1;
		}

		return change==getScaleIndex() ? -1 : change ;
	}
	
	
	@Override
	public void setScaleIndex(int tbidx) {
		setTimebaseIdx(tbidx, true);
	}

	@Override
	public void setTimebaseIdx(int tbidx, boolean effect)  {
		// An unchanged index returns early with no event; otherwise the delegate recomputes the
		// range before the offset is rescaled and reclamped.
		int change = getValidTimebaseIndex( tbidx );
		if (change < 0) {
			return;
		}
		else {
			tbidx = change;
		}
		 
		int oldidx = getScaleIndex() ;
		internalTimebaseIndex( tbidx, effect ) ;
	 
		tcd.notifyUpdateHorTrgPosRange() ; 
		
		// Example: if ratioOfTimebase returns 2, offset 100 becomes 50; BigDecimal.divide without
		// a rounding context throws ArithmeticException when the quotient has no exact decimal
		// form, and intValue truncates.
		int v = BigDecimal.valueOf(  getOffset() ).divide(  scopeOptions.ratioOfTimebase(getScaleIndex(), oldidx) ).intValue() ;
		// The base setter is used here, so the rescale itself posts no delta event.
		super.setOffset(v);
	 
		restrictHorTrgPos() ;  
		
		restrictTimeBaseZoom();
		restrictHorTrgPosZoom() ; 
		
		AcquisitionChangeEvent e = new AcquisitionChangeEvent( AcquisitionChangeEvent.ChangeType.TB , this ) ;
	
		
		EventBusUtil.defaultPost( e );
		tcd.onHorTrgPosChangedByTimebase(tbidx, getOffset());
	}
	

	@Override
	public void setTimebaseIdxZoom(int tbidx ){
		int oldidx = getScaleIndexZoom() ;
 		// The zoom offset is rescaled by the new-to-old zoom ratio before the zoom index changes.
 		int v = BigDecimal.valueOf( getOffsetZoom() ).divide(  scopeOptions.ratioOfTimebase (tbidx , oldidx) ).intValue() ; 
		super.setOffsetZoom( v );
		setScaleIndexZoom( tbidx );
		restrictTimeBase() ;
		
		restrictHorTrgPosZoom() ;
		
		AcquisitionChangeEvent ee = new AcquisitionChangeEvent( AcquisitionChangeEvent.ChangeType.ZOOM_SCALE , this ) ;
		EventBusUtil.defaultPost( ee  ); 
	}

	/**
	 * If the zoom index exceeds the main one, the main timebase is raised to match without effect,
	 * so the stored delta (main minus zoom) is never negative.
	 */
	private void restrictTimeBase() {
		int tbm = getScaleIndex() ;
		int tbz = getScaleIndexZoom() ;
		
		if( tbz > tbm ){
			setTimebaseIdx(  tbz, false) ;
			
			tbm = tbz ;
		}
		
		setScaleDelta( tbm - tbz  );
	}
	

	/**
	 * With zoom on, the zoom index keeps the stored distance below main: main 10 and delta 3 give
	 * 7, floored at the options' minimum.
	 */
	private void restrictTimeBaseZoom() {
		if( getZoomOnOff()  ){
			int deltaScale = getScaleDelta() ; 
	
			int tbz =  getScaleIndex() - deltaScale ;
			
			int min = scopeOptions.getTimeBaseMin() ;
			if( tbz < min ){
				tbz = min ;
			}
			
			setTimebaseIdxZoom(tbz) ; 
			tcd.notifyTimeBaseZoomUpdate();
		} 
	}	
	
	/**
	 * Applies the index and reclamps the offset without validating the index, rescaling the
	 * offset, touching zoom or posting a TB event.
	 */
	public void offline_setTimeBaseIdx(int tbidx){
		internalTimebaseIndex( tbidx ) ;
		
		tcd.notifyUpdateHorTrgPosRange() ; 
		
		restrictHorTrgPos() ;  
	}
	


	@Override
	public void setTimebase_HorTrgPos(int tbidx, int htp) {
 
		if( getScaleIndex() != tbidx){
			internalTimebaseIndex( tbidx ) ;
		}
		
		tcd.notifyUpdateHorTrgPosRange() ; 
		
		htp = restrictHorTrgPos( htp );
		 
		super.setOffset(htp);
	
		AcquisitionChangeEvent e = new AcquisitionChangeEvent( AcquisitionChangeEvent.ChangeType.ALL , this ) ;
	
		EventBusUtil.defaultPost( e );
	}

	@Override
	public int getHorTrgIdx() {
		return horTrgIdx;
	}

	private void setHorTrgIdx(int v) {
		this.horTrgIdx = v;
	}


	public void computeHorTrgIdx(int dmidx, int htp) {
		double rate = rtfls / 1000.0d ;
		// Example: rtfls 2000 gives rate 2.0; with depth value 10000 and htp 100 the index is 5000
		// - 200 = 4800.
		double num =  scopeOptions.getDeepMemorys().get( dmidx ). value /2 - htp * rate ;
		int hti = (int) Math.round( num ) ;
		setHorTrgIdx(hti); 
	}

	public void computeDMHorTrgIdx(int init, int screendatalen) {
		int htp = getOffset()  ;
		
		double rate = screendatalen / 1000.0d ;
		// Example: init 0, screendatalen 1000 and offset 100 give 0 + (int)(400 * 1.0) = 400,
		// truncated toward zero.
		int hti = init + (int) ( (500 - htp) * rate ) ;
		setHorTrgIdx(hti);
	}

	public void computeHorTrgRange( int dmidx , int cnf ) {
		Range p = new Range() ;
		
		int rtfls = computeRTFullScreen( dmidx, cnf ) ;
		
		// A zero count opens the range to the full int span so nothing is clamped.
		if( rtfls == 0){
			p.left = Integer.MAX_VALUE ;
			p.right = Integer.MIN_VALUE ;
		}else{
			double rate = rtfls / 1000.0d ;

			// Example: rtfls 2000 and depth 10000 give left 50000000/2 = 25000000 and right
			// -(10000>>1)/2 = -2500.
			p.left =  (int) ( 50000 * 1000 / rate )  ;
			p.right =  -(int) ( ( scopeOptions.getDeepMemorys().get( dmidx ).value >> 1 ) / rate ) ;
		} 

		setHorTrgRange( p );
	
		// Reapplying the current offset clamps it to the new range and posts a delta event.
		setHorizontalTriggerPosition(  getOffset() ,  false );
	}



	/**
	 * Same range computation with the precision mode passed to the query, but the offset is not
	 * reclamped and no event is posted.
	 */
	public void computeHorTrgRange( int dmidx,  int cnf, int prec_mode ) {
		Range p = new Range() ;
		
		int rtfls = computeRTFullScreen( dmidx, cnf, prec_mode ) ;
		
		if( rtfls == 0){
			p.left = Integer.MAX_VALUE ;
			p.right = Integer.MIN_VALUE ;
		}else{
			double rate = rtfls / 1000.0d ;

			p.left =  (int) ( 50000 * 1000 / rate )  ;
			p.right =  -(int) ( ( scopeOptions.getDeepMemorys().get( dmidx ).value >> 1 ) / rate ) ;
		} 

		setHorTrgRange( p );
	}



	private int computeRTFullScreen( int dmidx , int cnf ) {
		int i =  0;
		// A negative cnf skips the query and yields 0; the result is stored in rtfls as well as
		// returned.
		if( cnf < 0 ){ 
			i = 0 ;
		}else{
			i = fsq.getFullScreen(cnf , dmidx, getScaleIndex());
		}
		
		setRTfullScreenNumber( i ); 
		
		return i ;
	}

	private int computeRTFullScreen( int dmidx , int cnf , int prec_mode) {
		int i =  0;
		if( cnf < 0 ){ 
			i = 0 ;
		}else{
			i = fsq.getFullScreen( cnf, dmidx, getScaleIndex(), prec_mode );
		}
		
		setRTfullScreenNumber( i ); 
		
		return i ;
	}





	@Override
	public void setOffset(int nhtp) {
		setHorizontalTriggerPosition( nhtp, true) ;
	}
	

	@Override
	public void addHorizontalTriggerPosition( int del ) {
		addHorizontalTriggerPosition(del, true  ); 
	}
	
	
	@Override
	public void addHorizontalTriggerPositionZoom(int del) {
		addHorizontalTriggerPositionZoom(del, true);
	}
	
	@Override
	public void resetHorizontalTriggerPosition()   {
		setHorizontalTriggerPosition( 0, true) ;  
	}
	@Override
	public void resetHorizontalTriggerPositionZoom() {
		setHorizontalTriggerPositionZoom(0);
	}
	
	public void addHorizontalTriggerPosition( int del , boolean commit  ) {
		int v =  getOffset() ;
		setHorizontalTriggerPosition( v + del, commit  ); 
	}

	public void addHorizontalTriggerPositionZoom(int del , boolean commit  ) {
		int v =  getOffsetZoom() ;
		setHorizontalTriggerPositionZoom( v + del ); 
	}
	
 
	/**
	 * Posts a delta event on every call, even when the clamped value equals the old offset and the
	 * delta is 0.
	 */
	private void setHorizontalTriggerPosition(int nhtp, boolean commit) {
		int horTrgPos =  getOffset() ;
		nhtp = restrictHorTrgPos(nhtp);
		int del =  nhtp -   horTrgPos;
		
			
		super.setOffset(nhtp);
		
		AcquisitionChangeEvent e = new AcquisitionChangeEvent( this  , del) ;
	
		EventBusUtil.defaultPost( e );
		 
	}
	
	
	private void setHorizontalTriggerPositionZoom(int nhtp  ) {
		int horTrgPos =  getOffsetZoom() ;
		nhtp = restrictHorTrgPosZoom(nhtp);
		int del =  nhtp -   horTrgPos;
		
		super.setOffsetZoom(nhtp);
		
		AcquisitionChangeEvent e = new AcquisitionChangeEvent( this  , del) ;
	
		EventBusUtil.defaultPost( e );  
	}
	
	
	@Override
	public void setOffsetZoom(int offset ) {
		 // Clamps like the zoom setter above but posts no event.
		 offset = restrictHorTrgPosZoom( offset );
		 
		 super.setOffsetZoom(offset);
	}
	

	public void selfSubmit() {
		AcquisitionChangeEvent e = new AcquisitionChangeEvent( AcquisitionChangeEvent.ChangeType.ALL , this ) ;
	
		EventBusUtil.defaultPost( e );
	}

	public void applyTB_DM(int dmidx , int cnf) { 
		computeHorTrgRange(dmidx, cnf );
		 
	
	}


	public void setShouldEnableTrgByJudgeIsSlowMove() {
		tcd.notifyInitSlowMove( scopeOptions.isOnSlowMoveTimebase(getScaleIndex())) ;
	}



	@Override
	public void setSampleMode(IAcquisition.SampleMode v) {
		super.setSampleMode(v);
		 
		 
		AcquisitionChangeEvent e = new AcquisitionChangeEvent( AcquisitionChangeEvent.ChangeType.ACQ_MODE , this ) ;
	
		EventBusUtil.defaultPost( e );
	}
	

	@Override
	public void setPrecisionMode(IAcquisition.PrecisionMode v) {
		super.setPrecisionMode(v);
		
		 
		AcquisitionChangeEvent e = new AcquisitionChangeEvent( AcquisitionChangeEvent.ChangeType.PRECISON , this ) ;
	
		EventBusUtil.defaultPost( e );
	}



	@Override
	public void setAverageTimes(int v) {
		// Example: with a range of 2..128, 200 becomes 128 and 1 becomes 2; the event is posted
		// even when the value is unchanged.
		MinMax range =  scopeOptions.getAvgTimesRange() ;
		if( v > range.getMax() ){
			v = range.getMax();
		}else if( v < range.getMin()){
			v = range.getMin() ; 
		}
		super.setAverageTimes(v);

		AcquisitionChangeEvent e = new AcquisitionChangeEvent( AcquisitionChangeEvent.ChangeType.AVERAGETIMES, this ) ;
	
		EventBusUtil.defaultPost( e );  
	}

	@Override
	public int getDeepDataLen() {
		// An index outside the memory list throws IndexOutOfBoundsException.
		return scopeOptions.getDeepMemorys().get( getMemoryIndex() ).value ;
	}
	
	@SuppressWarnings("unused")
	private String getDeepLabel() {
		return scopeOptions.getDeepMemorys().get( getMemoryIndex() ).label ;
	}

	@Override
	public void setMemoryIndex(int deepIdx) {
		// Stores the index without range checks and always posts DEEPMEMORY.
		super.setMemoryIndex(deepIdx);
		
		EventBusUtil.defaultPost(
				new AcquisitionChangeEvent( AcquisitionChangeEvent.ChangeType.DEEPMEMORY , this  )
				);
	}
}
