/*
 * Adds an optional ILazy hook to ScreenContext; with none set, lazy repaint is never allowed.
 */
package owon.vds.uibase.draw;

/**
 * 主图表的绘图上下文, 另知道何时可以延迟重画.
 */
public class PaintContext extends ScreenContext {
	private ILazy lazy;

	public void setLazy(ILazy lazy) {
		this.lazy = lazy;
	}

	/**
	 * @return 界面变化时可以不立即重画(新数据马上会到来并引起重画)
	 */
	public boolean allowLazyRepaint() {
		return lazy != null && lazy.allowLazyRepaint();
	}
}
