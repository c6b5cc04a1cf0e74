/*
 * Declares a deprecated, package-private contract for acquisition settings: two integer indices, a
 * signed long start offset and an acquisition type, each exposed as a get/set pair.
 * ScopeAcquisition in this package holds them as plain fields.
 */
package vds.impl.scope.unuse;

@Deprecated
interface IScopeAcquisitionD {
    /**
     * No method of this interface takes or returns this status enum.
     */
    public static enum EScopeAcquisitionStatus {
        Complete,
        InProgress,
        Unknown
    }

    public static enum EScopeAcquisitionType {
        Normal,
        PeakDetect,
        Average
    }

    /**
     * 数值类型为整数
     * 
     * @return 点数组类型下标
     */
    public int getRecordLengthIndex();

    public void setRecordLengthIndex(int value);

    /**
     * 数值类型为整数
     * 
     * @return 时钟标记索引
     */
    public int getTimebaseIndex();

    public void setTimebaseIndex(int value);

    /**
     * 数值类型为长整型
     * 
     * @return 相对采集中心点的起始位置
     */
    public long getStartTimeRelateToCenter();

    /***
     * @see #getStartTimeRelateToCenter()
     */
    public void setStartTimeRelateToCenter(long value);

    /**
     * The type can be null until set, since ScopeAcquisition leaves its field unassigned.
     */
    public EScopeAcquisitionType getType();

    public void setType(EScopeAcquisitionType value);

}
