package owon.vds.uibase.slider;

/**
 * 相对调节滑块的被调对象: 滑块拖动多少就调节多少, 松开后滑块回到中间。
 */
public interface ZBordersSliderView {
	/** 恢复缺省值 */
	void setDefault();

	/** 增加调节量 delta (可为负) */
	void adjustAdd(int delta);
}
