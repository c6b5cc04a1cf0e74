package owon.vds.engine.wf;

import owon.vds.base.aspect.IWF;

/**
 * 可存为参考波形的波形.
 */
public interface IRefSource extends IWF {

	/** @return 标签, 如 CH1 */
	String getRefLabel();
}
