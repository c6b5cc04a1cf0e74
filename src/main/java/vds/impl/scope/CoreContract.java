package vds.impl.scope;

public class CoreContract {

	public interface TimeControlDelegate  {
		void notifyTimeBaseZoomUpdate();
		void notifyOffsetZoomUpdate();
		void notifyInitSlowMove(boolean timeBaseChange);
		void notifyUpdateHorTrgPosRange();
		void notifyUpdateCurrentSampleRate();
		void onHorTrgPosChange();
		void onTimebaseChange(int old_ti,int new_ti,boolean zoom_running);
		void onHorTrgPosChangedByTimebase(int old_TI,int new_TI);
	}
	
	public interface FullScreenQuery {
		public int getFullScreen(final int model1,final int pick1,final int pick2);
		public int getFullScreen(final int model1,final int pick1,final int pick2,final int step);
	}

	public interface Pos0_VBChangeInfluence {
		public Runnable thredshold_voltsense_ByPos0(int pick0,int vb);
		public void thredshold_voltsense_ByVoltBase(int vb,int low_level,int up_level,int pos,int n);
	}
}
