/*
 * Results a check reports: proceed, or already at a maximum or minimum limit.
 */
package owon.vds.model.control;

public enum AimStatus {
    Pass,   // 通过，可以执行目标动作
    Max,    // 有可能了，但是已经是最大值。值的改变并不能导致达到目的。
    Min,    // 有可能了，但是已经是最小值。值的改变并不能导致达到目的。
}
