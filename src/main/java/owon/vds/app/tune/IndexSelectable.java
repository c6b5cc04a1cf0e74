/*
 * Receives the index of the selected item; AbstractAdjustCMDType keeps it in selectCHidx.
 */
package owon.vds.app.tune;

public interface IndexSelectable {
    /**
     * 设置选中项索引
     */
    void setSelectIndex(int idx );
}
