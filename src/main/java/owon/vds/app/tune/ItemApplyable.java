package owon.vds.app.tune;

/**
 * idx is a tab page index, not a channel index.
 */
public interface ItemApplyable {
    /**
     * 由索引来选择item,应用
     * @param idx 页索引
     */
    void applyItem(int idx);
}
