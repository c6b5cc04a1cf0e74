package owon.vds.model.dm;

import java.nio.IntBuffer;

/**
 * 深存储的一段显示单元: 由深存储数据生成屏幕上的点.
 */
public interface InfoUnit {

	/**
	 * 生成当前视图的屏幕点
	 * 
	 * @param dst 输出, 有效点在 position..limit
	 * @param reverse 反相显示
	 * @param pos0 反相的轴(零点位置)
	 * @return 每点之间的像素数
	 */
	double loadScreen(IntBuffer dst, boolean reverse, int pos0);

	/**
	 * 视图水平移动 del 像素(正数向右移动波形)
	 */
	void addXloc(int del);
}
