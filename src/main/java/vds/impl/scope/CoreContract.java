/*
 * Groups three callback contracts as nested interfaces with no implementation: time-base and
 * trigger-position notifications, full-screen lookups computed from integer arguments, and hooks
 * reacting to channel position or volt-base changes.
 */
package vds.impl.scope;

public class CoreContract {

	public interface TimeControlDelegate  {
		void notifyTimeBaseZoomUpdate();
		void notifyOffsetZoomUpdate();
		void notifyInitSlowMove(boolean slowMove);
		void notifyUpdateHorTrgPosRange();
		void notifyUpdateCurrentSampleRate();
		void onHorTrgPosChange();
		void onTimebaseChange(int oldidx,int newidx,boolean effect);
		void onHorTrgPosChangedByTimebase(int tbidx,int htp);
	}
	
	public interface FullScreenQuery {
		public int getFullScreen(final int cnf,final int dm,final int tb);
		public int getFullScreen(final int cnf,final int dm,final int tb,final int prec);
	}

	public interface Pos0_VBChangeInfluence {
		public Runnable thredshold_voltsense_ByPos0(int chl,int delta);
		public void thredshold_voltsense_ByVoltBase(int vb,int low_level,int up_level,int pos,int n);
	}
}
