package owon.vds.uibase.draw;

/**
 * Each mode says how many horizontal samples of a 4k record form one drawn point.
 */
public enum DrawMode {
	    DrawModeNone,  
	    DrawMode1p,         //4k 1点（横向）画一个点
	    DrawMode2p ,          //4k 2点（横向）画一个点1k
	    DrawMode2_5p,       //4k 2.5点（横向）画一个点 2000
	    DrawMode4in1,     //4k 4点  合并   画一个点 1k
	    DrawModeExpand,         //4k 0.5点（横向）画一个点  2000
	    DrawMode4_5,            //4k 4.5点（横向）画一个点  1000
	    DrawModeDilute,           //1k !DrawThinCurve 1 点   画一个点 1k
	}
