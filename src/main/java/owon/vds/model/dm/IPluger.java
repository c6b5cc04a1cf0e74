package owon.vds.model.dm;

import java.nio.IntBuffer;

import owon.vds.base.util.io.CByteArrayInputStream;
import owon.vds.scope.wf.dm.DMDataInfo;
import owon.vds.uibase.draw.DrawMode;

import vds.impl.device.MachineType;

/**
 * 深存储插值器: 屏上点数不足时, 先 sin(x)/x 插值, 再线性插值补满屏幕.
 */
public interface IPluger {

	/** @return 插值后每点之间的像素数 */
	double getGap();

	/**
	 * 从第 iPos 个采样起取 len 个采样并插值, 结果在 handlebuf 的 position..limit
	 */
	void processPlug(int iPos, int len, int datalen, int screendatalen, int filePointer, boolean reverse,
			int loadPos0, IntBuffer handlebuf, CByteArrayInputStream byteStream);

	/**
	 * 按载入时的插值信息做首次插值, 并把触发点定为屏幕中心
	 * 
	 * @return 屏上显示的点数
	 */
	int processPlugForInit(int datalen, int screendatalen, int filePointer, boolean reverse, int loadPos0,
			IntBuffer handlebuf, CByteArrayInputStream byteStream, int halfpixs);

	boolean canPaintSinePlug(int screendatalen);

	boolean isPlug();

	void setPlug(boolean plug);

	/** @return 插值数据的起点, 不插值时为 -1 */
	int initPlugInfo(DMDataInfo dataInfo, MachineType machine);

	DrawMode getDrawModeFromLength(int screenADCLen);
}
