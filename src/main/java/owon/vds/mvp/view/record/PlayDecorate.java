package owon.vds.mvp.view.record;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import owon.vds.uibase.record.PlayContext;

/**
 * 回放窗口中的绘制部件: 与主图表的 Decorate 同形, 用回放的绘图上下文.
 */
public interface PlayDecorate {

	/** 面板尺寸改变后, 按新的图表区域调整布局 */
	public void adjustView(PlayContext pc, Rectangle bound);

	/** 在图表区域 r 内绘制 */
	public void paintView(Graphics2D g2d, PlayContext pc, Rectangle r);
}
