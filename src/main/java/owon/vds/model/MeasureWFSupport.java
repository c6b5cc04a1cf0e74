package owon.vds.model;

import java.util.Iterator;

import owon.vds.base.aspect.IWF;

/**
 * 测量所需的波形来源.
 */
public interface MeasureWFSupport {

	/** @return 显示中的通道波形 */
	Iterator<IWF> on_IWF_Iterator();

	/** @return 通道 idx 的波形, 没有为 null */
	IWF getWaveForm(int idx);
}
