package owon.vds.engine.wf;

import owon.vds.base.aspect.IWF;

/**
 * 可存为参考波形的波形: 其采样, 零点与档位即参考波形的内容.
 */
public interface IRefSource extends IWF {

	/** @return 标签, 如 CH1 */
	String getRefLabel();
}
