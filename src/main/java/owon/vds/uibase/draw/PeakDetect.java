/*
 * Lists the peak-detect schemes for reducing samples to screen points. Some constants carry notes
 * pairing a samples-per-point ratio with the resulting point count.
 */
package owon.vds.uibase.draw;

public enum PeakDetect{
    PK_DETECT_TYPE_NO,  
    PK_DETECT_TYPE_1K_MINMAXMINMAX_4PIX,
    PK_DETECT_TYPE_4K_MINMAXMINMAX_1PIX,
    PK_DETECT_TYPE_2K_MINMAX_1PIX,
    PK_DETECT_TYPE_4K_BEGMINMAXEND_1PIX,
    PK_DETECT_TYPE_2500_2_5p,  //4k 2.5点画一个点 2000
    PK_DETECT_TYPE_1250_4_5p,  //4k 4.5点画一个点   1000
    PK_DETECT_TYPE_1K_MINMAX_2PIX,
    ;
    /**
     * Prints the ordinal of PK_DETECT_TYPE_NO, which is 0 because it is the first constant.
     */
    public static void main(String[] args) {
        System.out.println(PK_DETECT_TYPE_NO.ordinal());
    }
}
